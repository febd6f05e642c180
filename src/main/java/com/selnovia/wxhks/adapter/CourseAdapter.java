/*
 * Lists CourseResource items by name in item_course rows: each row is inflated, its title view is
 * cached in a CourseViewHolder, and the resource's name is set on bind.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnovia.common.model.CourseResource;
import com.selnovia.wxhks.R;
import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

import java.util.List;

public class CourseAdapter extends ItemAdapter<CourseResource, Boolean, CourseAdapter.CourseViewHolder> {

    /**
     * The list is taken as a raw List and passed on unchecked, so callers must fill it with
     * CourseResource items; the error flag goes to the base adapter unchanged.
     */
    public CourseAdapter(Context context, List list, boolean error) {
        super(context, list, error);
    }

    @Override
    public CourseViewHolder createViewHolder(View convertView) {
        return new CourseViewHolder(convertView);
    }

    @Override
    public View createView(int type) {
        return inflater.inflate(R.layout.item_course, null);
    }

    @Override
    public void bindViewHolder(CourseViewHolder viewHolder, int position) {
        CourseResource resource = getItem(position);
        viewHolder.nameView.setText(resource.getName());
    }

    public class CourseViewHolder extends ItemViewHolder {
        TextView nameView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
