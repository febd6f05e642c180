/*
 * Shows a list of Notice items as advert rows: createView inflates item_advert, createViewHolder
 * looks up the three text views once per row, and bindViewHolder writes each notice's title, date
 * and content into them.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.Notice;
import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

import java.util.List;

public class AdvertAdapter extends ItemAdapter<Notice, Integer, AdvertAdapter.AdvertViewHolder> {
    public AdvertAdapter(Context context, List<Notice> list) {
        super(context, list);
    }

    @Override
    public AdvertViewHolder createViewHolder(View convertView) {
        return new AdvertViewHolder(convertView);
    }

    @Override
    public View createView(int type) {
        return inflater.inflate(R.layout.item_advert, null);
    }

    @Override
    public void bindViewHolder(AdvertViewHolder viewHolder, int position) {
        Notice advert = getItem(position);
        viewHolder.titleView.setText(advert.getTitle());
        viewHolder.dateView.setText(advert.getDate());
        viewHolder.summaryView.setText(advert.getContent());
    }

    /**
     * Holds the row's text views; the date goes into the view with id describe and the content
     * into the one with id summary, so the layout ids and the field names do not match.
     */
    class AdvertViewHolder extends ItemViewHolder {
        TextView titleView, dateView, summaryView;

        public AdvertViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
            dateView = (TextView) itemView.findViewById(R.id.describe);
        }
    }
}
