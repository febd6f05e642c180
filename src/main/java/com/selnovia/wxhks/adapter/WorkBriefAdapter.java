/*
 * Shows Test items as item_test_status rows: the small label holds the test's time, or the
 * start-test prompt when there is none, and the main text is an HTML summary of the name, start
 * time, score and end time.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.Test;
import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

import java.util.List;

public class WorkBriefAdapter extends ItemAdapter<Test, Integer, WorkBriefAdapter.WorkBriefViewHolder> {

    public WorkBriefAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public WorkBriefViewHolder createViewHolder(View convertView) {
        return new WorkBriefViewHolder(convertView);
    }

    @Override
    public View createView(int type) {
        return inflater.inflate(R.layout.item_test_status, null);
    }

    @Override
    public void bindViewHolder(WorkBriefViewHolder viewHolder, int position) {
        Test work = getItem(position);
        // The time is written first and then replaced by the start-test label when the time is null
        // or empty (a test not taken yet), so these two writes must stay in this order.
        viewHolder.titleView.setText(work.getTime());
        if (TextUtils.isEmpty(work.getTime())) {
            viewHolder.titleView.setText(R.string.start_test);
        }
        // The four values fill the placeholders of work_brief_detail in the order given, and
        // Html.fromHtml turns the formatted markup into styled text for the summary view.
        viewHolder.contentView.setText(Html.fromHtml(context.getString(R.string.work_brief_detail, work.getName(), work.getStartTime(), work.getScore(), work.getEndTime())));
    }

    /**
     * Holds the row's two text views; titleView maps to id describe and contentView to id name.
     */
    public class WorkBriefViewHolder extends ItemViewHolder {
        TextView contentView, titleView;

        public WorkBriefViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.name);
            titleView = (TextView) itemView.findViewById(R.id.describe);
        }
    }
}
