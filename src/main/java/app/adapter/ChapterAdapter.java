/*
 * Feeds an ExpandableListView with chapters as groups and each chapter's ScoreItem sections as
 * children. Group rows are built fresh on every getGroupView call and remembered by position in
 * viewCache. The expand and collapse callbacks use that cache to swap the arrow icon before asking
 * the list to redraw. Child rows reuse convertView through a ChildHolder kept in the view's tag.
 * updateChapters swaps in a new list and redraws; otherwise the adapter reads the list it holds
 * directly, so it sees later changes made to that same list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Chapter;
import app.model.ScoreItem;

import com.selnovia.teacher.R;
import com.selnovia.teacher.ui.publish.PublishInfo;

import java.util.List;

public class ChapterAdapter extends BaseExpandableListAdapter {

    List<Chapter> chapters;
    Context context;

    /**
     * Maps a group position to the row built last for it; entries are overwritten on each
     * getGroupView call and never removed.
     */
    android.support.v4.util.ArrayMap<Integer,View> viewCache=new android.support.v4.util.ArrayMap<>();

    public ChapterAdapter(List<Chapter> chapters,Context context) {

        this.chapters = chapters;
        this.context=context;
    }

    public void updateChapters(List<Chapter> chapters){
        this.chapters=chapters;
        notifyDataSetChanged();

    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapters.get(groupPosition).getSections().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getSections().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, and hasStableIds returns false, so the list cannot
        // tell rows apart by id.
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
        ((ImageView) viewCache.get(groupPosition).findViewById(R.id.image_view)).setImageResource(R.drawable.down);
        notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        ((ImageView)viewCache.get(groupPosition).findViewById(R.id.image_view)).setImageResource(R.drawable.up);
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new row is inflated on every call instead of reusing convertView, so viewCache holds
        // the row built last for this position.
        View groupView= LayoutInflater.from(context).inflate(R.layout.score_chapter_list, null);

        final Chapter chapter=(Chapter) getGroup(groupPosition);

        ((TextView)groupView.findViewById(R.id.title_view)).setText(Html.fromHtml(context.getString(R.string.str_format_blue_grey_color,chapter.getName(),chapter.getNumber())));

        viewCache.put(groupPosition,groupView);

        ((ImageView)groupView.findViewById(R.id.image_view)).setImageResource(isExpanded?R.drawable.down:R.drawable.up);

        // setCompoundDrawables draws nothing for a drawable without bounds, unlike the
        // WithIntrinsicBounds variant, so the bounds are set here to the drawable's own size.
        Drawable drawable =context.getResources().getDrawable(R.drawable.ic_ic_status_down);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());

        ((TextView)groupView.findViewById(R.id.title_view)).setCompoundDrawables(drawable,null,null,null);

        // chapter is final so the listener can capture it. PublishInfo receives the whole Chapter
        // under the key "EXTRA".
        groupView.findViewById(R.id.check_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, PublishInfo.class).putExtra("EXTRA",chapter));


            }
        });


        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        ChildHolder  childHolder=null;

        // Recycled child rows already carry their ChildHolder in the tag, so findViewById runs
        // only once per inflated row.
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.score_child_list,null);
            childHolder=new ChildHolder(convertView);
            convertView.setTag(childHolder);
        }else{
            childHolder=(ChildHolder)convertView.getTag();
        }


        ScoreItem section=((Chapter)getGroup(groupPosition)).getSections().get(childPosition);
        // Section name and score fill the same colour format string used for chapter titles, and
        // the result is rendered as HTML.
        childHolder.titleView.setText(Html.fromHtml(context.getString(R.string.str_format_blue_grey_color,section.getName(),section.getScore())));


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildHolder{

        TextView titleView;

        public ChildHolder(View view) {
            titleView=(TextView) view.findViewById(R.id.title_view);
        }
    }
}
