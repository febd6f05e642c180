/*
 * Shows Test items in item_test_status rows with one of two sets of text, chosen by status: status
 * 1 gets the start-work label and a summary without a score, and every other status gets its time
 * and a summary with the score.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.Test;
import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

import java.util.List;

public class WorkStatusAdapter extends ItemAdapter<Test, Integer, WorkStatusAdapter.WorkStatusViewHolder> {

    public WorkStatusAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public WorkStatusViewHolder createViewHolder(View convertView) {
        return new WorkStatusViewHolder(convertView);
    }

    @Override
    public View createView(int type) {
        return inflater.inflate(R.layout.item_test_status, null);
    }

    @Override
    public void bindViewHolder(WorkStatusViewHolder viewHolder, int position) {
        Test work = getItem(position);
        // Both branches set both views, so a recycled row never keeps text from its earlier item;
        // for example, status 3 takes this branch and shows the time, while status 1 takes the
        // other.
        if(work.getStatus()!=1) {
            viewHolder.titleView.setText(work.getTime());
            viewHolder.contentView.setText(Html.fromHtml(context.getString(R.string.work_brief_detail, work.getName(), work.getStartTime(), work.getScore(), work.getEndTime())));
        } else {
            viewHolder.titleView.setText(R.string.start_work);
            viewHolder.contentView.setText(Html.fromHtml(context.getString(R.string.work_brief_detail1, work.getName(), work.getStartTime(), work.getEndTime())));
        }
    }

    /**
     * titleView is bound to id describe and contentView to id name, the same item_test_status ids
     * that WorkBriefAdapter uses.
     */
    public class WorkStatusViewHolder extends ItemViewHolder {
        TextView contentView, titleView;

        public WorkStatusViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.name);
            titleView = (TextView) itemView.findViewById(R.id.describe);
        }
    }
}
