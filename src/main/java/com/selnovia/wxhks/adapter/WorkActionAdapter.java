/*
 * Renders Test items as work rows, each with a status label, an HTML summary and an action button
 * whose text and click handler depend on the status. The hosting context must be a WorkList,
 * because the button handlers cast it to call updateWork or openWork with the item. createView
 * inflates item_work_eye, createViewHolder finds the row's views, and bindViewHolder fills them
 * for each position.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.Test;
import com.selnovia.wxhks.ui.work.WorkList;

import java.util.List;

import v.button.Button;
import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

public class WorkActionAdapter extends ItemAdapter<Test, Integer, WorkActionAdapter.WorkActionViewHolder> {

    public WorkActionAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public WorkActionViewHolder createViewHolder(View convertView) {
        return new WorkActionViewHolder(convertView);
    }

    @Override
    public View createView(int type) {
        return inflater.inflate(R.layout.item_work_eye, null);
    }

    @Override
    public void bindViewHolder(WorkActionViewHolder viewHolder, int position) {
        final Test work = getItem(position);
        // The status is used directly as an index into the work_status string array, so every
        // status must lie within that array's bounds; for example, status 2 shows the array's
        // third entry.
        viewHolder.statusView.setText(context.getResources().getStringArray(R.array.work_status)[work.getStatus()]);
        // This summary, built from the name, start time and end time, is set for every status;
        // status 3 below replaces it with a version that also carries the score.
        viewHolder.contentView.setText(Html.fromHtml(context.getString(R.string.work_brief_detail1, work.getName(), work.getStartTime(), work.getEndTime())));
        // Status 1 updates the work. Status 2 opens it with 7. Status 3 opens it with 8. Any other
        // status clears the button's text and listener, which a recycled row may still hold.
        switch (work.getStatus()) {
            case 1:
                viewHolder.actionButton.setText(R.string.do_to_work);
                // The listener captures this row's Test in a final local, so a click acts on the
                // item bound most recently rather than on whatever the row showed earlier.
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((WorkList) context).updateWork(work);
                    }
                });
                break;
            case 2:
                viewHolder.actionButton.setText(R.string.draft_save);
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((WorkList) context).openWork(work, 7);
                    }
                });
                break;
            case 3:
                viewHolder.contentView.setText(Html.fromHtml(context.getString(R.string.work_brief_detail, work.getName(), work.getStartTime(), work.getScore(), work.getEndTime())));
                viewHolder.actionButton.setText(R.string.check_work);
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((WorkList) context).openWork(work, 8);
                    }
                });
                break;
            default:
                viewHolder.actionButton.setText(null);
                viewHolder.actionButton.setOnClickListener(null);
        }
    }

    /**
     * Holds the row's views; the summary sits in the view with id name and the status in the one
     * with id describe.
     */
    public class WorkActionViewHolder extends ItemViewHolder {
        TextView contentView, statusView;
        Button actionButton;

        public WorkActionViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.name);
            statusView = (TextView) itemView.findViewById(R.id.describe);
            actionButton = (Button) itemView.findViewById(R.id.button_ok);

        }
    }
}
