/*
 * Lists the chapters of a course, passed in the intent, as an expandable list. initView requests
 * the knowledge list for that course. onSuccess swaps the returned top-level categories into both
 * the field and the adapter. A click on a group of type 3 opens that category's resource list.
 */
package com.selnovia.wxhks.ui.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import app.net.protocol.Request;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.ChapterAdapter;
import com.selnovia.wxhks.model.Category;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.request.KnowledgeListRequest;

import java.util.ArrayList;
import java.util.List;

public class Knowledges extends BaseActivity implements ExpandableListView.OnGroupClickListener {
	HomeWork course;
	ExpandableListView listView;
	ChapterAdapter adapter;
	List<Category> groups = new ArrayList<>();

	@Override
	public int getTitleResourceId() {
		return R.string.title_activity_knowledges;
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_knowledge;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setBackResourceId(R.drawable.abc_ic_ab_back_material, -1);
		// The intent must carry a HomeWork under its class name; its id is used for the request
		// below.
		course = (HomeWork) getIntent().getSerializableExtra(HomeWork.class.getName());
		listView = (ExpandableListView) findViewById(R.id.listView);
		adapter = new ChapterAdapter(groups, this, 273);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		execute(new KnowledgeListRequest(course.getId(), 61),null, 0);
		listView.setOnGroupClickListener(this);
	}

	@Override
	public void onSuccess(Request protocol) {
		super.onSuccess(protocol);
		// groups is replaced, not filled, so it has to be handed to the adapter again;
		// onGroupClick indexes this same list, which keeps its positions in line with what the
		// adapter shows.
		groups = ((KnowledgeListRequest) protocol).getLevel1List();
		adapter.setChapters(groups);
	}

	@Override
	public void onFailed(Request protocol, Throwable e) {
		super.onFailed(protocol, e);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		Category chapter =groups.get(groupPosition);
		if(chapter.getType()==3)
			startActivity(new Intent(this, ReSourceList.class).putExtra(Category.class.getName(),chapter));
		// Returning false lets the list still expand or collapse the group after the type check.
		return false;
	}
}
