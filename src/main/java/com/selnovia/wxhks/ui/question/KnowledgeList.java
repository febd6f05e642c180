/*
 * Loads a course's chapter tree once with KnowledgeListRequest and shows its top level in an
 * expandable list. The course comes from a HomeWork intent extra. initView sends the single
 * request, and onSuccess replaces groups with the returned first-level list and hands it to
 * ChapterAdapter. onGroupClick reads the same groups list to open H5BrowerActivity for chapters of
 * type 3.
 */
package com.selnovia.wxhks.ui.question;

import core.model.BaseModel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.ChapterAdapter;
import com.selnovia.wxhks.model.Category;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.request.KnowledgeListRequest;
import com.selnovia.wxhks.ui.H5BrowerActivity;

import app.net.protocol.Request;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeList extends BaseActivity implements ExpandableListView.OnGroupClickListener {
    ExpandableListView expandableListView;
    ChapterAdapter adapter;
    HomeWork course;
    /**
     * Starts empty and is replaced as a whole by onSuccess, so it always mirrors what the adapter
     * was last given.
     */
    List<Category> groups = new ArrayList<>();

    @Override
    public int getTitleResourceId() {
        return R.string.knowledge_manager;
    }

    @Override
    public int getLayoutId() {
        return R.layout.expandable_list_layout;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setBackResourceId(R.drawable.back, -1);
        course = (HomeWork) getIntent().getSerializableExtra(HomeWork.class.getName());
        expandableListView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new ChapterAdapter(groups, this, 272);
        expandableListView.setAdapter(adapter);
        // Removes the default expand indicator from each group row.
        expandableListView.setGroupIndicator(null);
        execute(new KnowledgeListRequest(course.getId(), 60), null, 0);
        expandableListView.setOnGroupClickListener(this);
    }

    public HomeWork getCourse() {
        return course;
    }

    @Override
    public void onSuccess(Request request) {
        super.onSuccess(request);
        // The cast relies on KnowledgeListRequest being the only request sent from this screen.
        // groups is reassigned rather than refilled, so the adapter must be handed the new list.
        groups = ((KnowledgeListRequest) request).getLevel1List();
        adapter.setChapters(groups);
    }

    @Override
    public void onFailed(Request request, Throwable t) {
        super.onFailed(request, t);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // groupPosition indexes the list last set by onSuccess.
        Category chapter = groups.get(groupPosition);
        if (chapter.getType() == 3)
            startActivity(new Intent(this, H5BrowerActivity.class).putExtra(BaseModel.class.getSimpleName(), course)
                    .putExtra("EXTRA", chapter.getId())
                    .putExtra(H5BrowerActivity.class.getSimpleName(), 3));
        // Returning false lets ExpandableListView still expand or collapse the group, even after a
        // type 3 chapter has opened the browser.
        return false;
    }

}
