/*
 * Builds a three-level expandable list of chapters, their parts and the points within each part by
 * nesting one expandable list inside another. Each chapter is an outer group whose single child
 * row is a MeasuredListView driven by a PartAdapter, in which parts are the groups and points are
 * the children. Row icons depend on each item's type. The listType given to the constructor
 * decides what a click opens: 272 opens the H5 browser for the point, with the course taken from
 * the hosting KnowledgeList, and 273 opens ReSourceList with the Category. Both adapters remember
 * the last view drawn for each group position so that expanding or collapsing a group can swap its
 * arrow image.
 */
package com.selnovia.wxhks.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import core.model.BaseModel;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.model.Category;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.knowledge.ReSourceList;
import com.selnovia.wxhks.ui.question.KnowledgeList;

import java.util.List;

public class ChapterAdapter extends BaseExpandableListAdapter {
    /**
     * Holds the last view returned by getGroupView for each group position. onGroupExpanded and
     * onGroupCollapsed read it to swap the arrow, so a group must have been drawn before it can be
     * expanded or collapsed.
     */
    android.support.v4.util.ArrayMap<Integer, View> groupViews = new android.support.v4.util.ArrayMap<Integer, View>();
    List<Category> chapters;
    Context context;
    /**
     * Decides what a click on a point or on a type 3 part opens, 272 or 273; with any other value
     * those clicks open nothing.
     */
    int listType;

    public ChapterAdapter(List<Category> chapters, Context context, int type) {
        this.chapters = chapters;
        this.context = context;
        this.listType = type;
    }

    public void setChapters(List<Category> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();

    }

    @Override

    public int getGroupCount() {
        return chapters.size();
    }

    // A chapter with parts has a single child: the nested list of its parts.
    @Override
    public int getChildrenCount(int groupPosition) {
        return chapters.get(groupPosition).getChildren().size() == 0 ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group id and child id is 0, which is why hasStableIds reports false: the ids
        // cannot tell items apart.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        View group = groupViews.get(groupPosition);
        ((ImageView) group.findViewById(R.id.iv_arrows)).setImageResource(R.drawable.arrow_top);
        // Notifying the change makes the list redraw its groups, and the fresh views from
        // getGroupView set the arrow again from isExpanded.
        this.notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        View group = groupViews.get(groupPosition);
        ((ImageView) group.findViewById(R.id.iv_arrows)).setImageResource(R.drawable.arrow_bottom);
        this.notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so groupViews always
        // holds the view most recently returned for each position.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chapter_level1, null);
        Category chapter = (Category) getGroup(groupPosition);
        ((TextView) view.findViewById(R.id.name)).setText(context.getString(R.string.title_number_name, chapter.getName(), chapter.getNumber()));
        groupViews.put(groupPosition, view);
        // Type 1 chapters show an arrow that follows the expanded state, plus a leading icon; type
        // 3 shows a small circle in the arrow slot and no leading icon; any other type keeps
        // whatever the layout declares.
        switch (chapter.getType()) {
            case 1:
                ((ImageView) view.findViewById(R.id.iv_arrows)).setImageResource(isExpanded ? R.drawable.arrow_top : R.drawable.arrow_bottom);
                Drawable drawable = context.getResources().getDrawable(R.drawable.stutter_single);
                // setCompoundDrawables draws a drawable only within its bounds, so the bounds are
                // set to its intrinsic size first; without this the icon would have zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ((TextView) view.findViewById(R.id.name)).setCompoundDrawables(drawable, null, null, null);
                break;
            case 3:
                ((ImageView) view.findViewById(R.id.iv_arrows)).setImageResource(R.drawable.circle_small);
                drawable = context.getResources().getDrawable(R.drawable.circle_small);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ((TextView) view.findViewById(R.id.name)).setCompoundDrawables(null, null, null, null);
                break;
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Category chapter = (Category) getGroup(groupPosition);
        // The chapter's own nested list is reused when handed back, so the parts opened in it stay
        // open when the outer list redraws; otherwise a new one is built for the chapter's parts.
        if (convertView != null && convertView.getTag() == chapter)
            return convertView;
        final MeasuredListView listView = new MeasuredListView(context);
        // Tagging the list with its chapter lets the reuse check above recognise it when it comes
        // back as convertView.
        listView.setTag(chapter);
        // The nested adapter gets the chapter's own parts list, the same list the click listeners
        // below read from, so positions in the nested list index straight into
        // chapter.getChildren().
        PartAdapter partAdapter = new PartAdapter(chapters.get(groupPosition).getChildren());
        listView.setAdapter(partAdapter);
        // The default indicator is removed because each part row draws its own arrow or circle in
        // iv_arrows.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Here groupPosition is the listener's own parameter, the part's index within this
                // nested list and not the outer chapter's index; childPosition then picks the
                // point within that part.
                Category point = chapter.getChildren().get(groupPosition).getChildren().get(childPosition);
                switch (listType) {
                    case 272:
                        // The hosting context must be a KnowledgeList to supply the course; the
                        // point's id goes in EXTRA, and 3 goes under H5BrowerActivity's simple
                        // name.
                        context.startActivity(new Intent(context, H5BrowerActivity.class).putExtra(BaseModel.class.getSimpleName(), ((KnowledgeList) context).getCourse()).putExtra("EXTRA", point.getId()).putExtra(H5BrowerActivity.class.getSimpleName(), 3));
                        break;
                    case 273:
                        context.startActivity(new Intent(context, ReSourceList.class).putExtra(Category.class.getName(), point));
                        break;
                }
                // Returning true marks the click as handled, whether it opened a screen or, for
                // any other listType, opened nothing.
                return true;
            }

        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                Category point = chapter.getChildren().get(groupPosition);
                // Only type 3 parts open a screen when their row is clicked; returning false
                // afterwards still lets the list expand or collapse the part as usual.
                if (point.getType() == 3) {
                    switch (listType) {
                        case 272:
                            context.startActivity(new Intent(context, H5BrowerActivity.class).putExtra(BaseModel.class.getSimpleName(), ((KnowledgeList) context).getCourse()).putExtra("EXTRA", point.getId()).putExtra(H5BrowerActivity.class.getSimpleName(), 3));
                            break;
                        case 273:
                            context.startActivity(new Intent(context, ReSourceList.class).putExtra(Category.class.getName(), point));
                            break;
                    }
                }
                return false;
            }
        });
        return listView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class MeasuredListView extends ExpandableListView {
        public MeasuredListView(Context context) {
            super(context);
        }

        // Measure with an unbounded height so the nested list shows all its rows.
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MeasureSpec keeps the mode in its top two bits, so the size is shifted right by two
            // to fit; Integer.MAX_VALUE >> 2 is 536870911, large enough to act as no limit under
            // AT_MOST.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    /**
     * Adapter for one chapter's nested list: its groups are the chapter's parts and its children
     * are each part's points, and it uses the outer adapter's context.
     */
    class PartAdapter extends BaseExpandableListAdapter {
        /**
         * Each nested list keeps its own map of part rows by position, used like the outer
         * groupViews to swap the arrow.
         */
        android.support.v4.util.ArrayMap<Integer, View> groupViews = new android.support.v4.util.ArrayMap<Integer, View>();
        List<Category> parts;

        public PartAdapter(List<Category> parts) {
            this.parts = parts;
        }

        @Override
        public int getGroupCount() {
            return parts.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return parts.get(groupPosition).getChildren().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parts.get(groupPosition);

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return parts.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            View group = groupViews.get(groupPosition);
            ((ImageView) group.findViewById(R.id.iv_arrows)).setImageResource(R.drawable.arrow_top);
            this.notifyDataSetChanged();
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            View group = groupViews.get(groupPosition);
            ((ImageView) group.findViewById(R.id.iv_arrows)).setImageResource(R.drawable.arrow_bottom);
            this.notifyDataSetChanged();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chapter_level2, null);
            Category part = (Category) getGroup(groupPosition);
            ((TextView) view.findViewById(R.id.name)).setText(context.getString(R.string.title_number_name, part.getName(), part.getNumber()));
            groupViews.put(groupPosition, view);
            // Type 2 parts show an arrow that follows the expanded state, plus a leading icon;
            // type 3 parts show a circle and no icon, which matches the click rule that only type
            // 3 parts open a screen.
            switch (part.getType()) {
                case 2:
                    ((ImageView) view.findViewById(R.id.iv_arrows)).setImageResource(isExpanded ? R.drawable.arrow_top : R.drawable.arrow_bottom);
                    Drawable drawable = context.getResources().getDrawable(R.drawable.stutter_single);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ((TextView) view.findViewById(R.id.name)).setCompoundDrawables(drawable, null, null, null);
                    break;
                case 3:
                    ((ImageView) view.findViewById(R.id.iv_arrows)).setImageResource(R.drawable.circle_small);
                    drawable = context.getResources().getDrawable(R.drawable.circle_small);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ((TextView) view.findViewById(R.id.name)).setCompoundDrawables(null, null, null, null);
                    break;
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder;
            // Point rows are recycled: a new row is inflated, with its holder stored in the tag,
            // only when no row is handed back; otherwise the stored holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter_level3, null);
                viewHolder = new ChildViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            Category part = (Category) getGroup(groupPosition);
            Category point = part.getChildren().get(childPosition);
            viewHolder.title.setText(context.getString(R.string.title_number_name, point.getName(), point.getNumber()));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Caches the name view of a point row so that recycled rows skip findViewById.
     */
    class ChildViewHolder {
        TextView title;

        public ChildViewHolder(View child) {
            this.title = (TextView) child.findViewById(R.id.name);
        }
    }

}
