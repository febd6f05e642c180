/*
 * Shows the paged resources of one category in a pull-to-refresh list and opens a tapped resource
 * in the in-app H5 browser. The category id goes into a shared QueryCondition, which onRefresh
 * resets and onLoadMore advances. Each ResourceListRequest result is merged into the resources
 * list that the adapter shows. isFirstPage decides whether the refresh indicator or the load-more
 * indicator is stopped.
 */
package com.selnovia.wxhks.ui.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.MyApplication;
import app.net.protocol.Request;

import core.model.BaseModel;
import core.error.LoginExpiredException;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.CourseResource;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.CourseAdapter;
import com.selnovia.wxhks.model.Category;
import com.selnovia.wxhks.request.ResourceListRequest;
import com.selnovia.wxhks.ui.H5BrowerActivity;

import java.util.ArrayList;
import java.util.List;

import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class ReSourceList extends BaseActivity implements RefreshListView.IListViewListener, AdapterView.OnItemClickListener {
	private PullListView listView;
	private Category category;
	private CourseAdapter adapter;
	private List<CourseResource> resources = new ArrayList<>();
	private QueryCondition pageParams = new QueryCondition();

	@Override
	public int getLayoutId() {
		return R.layout.activity_re_source_list;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.course_content;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setBackResourceId(R.drawable.abc_ic_ab_back_material, -1);
		category = (Category) getIntent().getSerializableExtra(Category.class.getName());
		listView = (PullListView) findViewById(R.id.listView);
		adapter = new CourseAdapter(this, resources, true);
		listView.setAdapter(adapter);
		listView.setIListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		// The category from the intent is required; its id is sent with every page request.
		pageParams.setId(category.getId());
		listView.startRefresh(1, getString(R.string.loading));
	}


	@Override
	public void onRefresh() {
		pageParams.resetPage();
		execute(new ResourceListRequest(pageParams), null, -1);
	}

	@Override
	public void onLoadMore() {
		// The start index is one past the items already loaded; for example, after 20 resources
		// the next request starts at 21.
		pageParams.setStart(String.valueOf(resources.size() + 1));
		execute(new ResourceListRequest(pageParams), null, -1);
	}

	@Override
	public void onSuccess(Request protocol) {
		super.onSuccess(protocol);
		if (protocol instanceof ResourceListRequest) {
			ResourceListRequest resp = (ResourceListRequest) protocol;
			if (pageParams.isFirstPage()) {
				resources.clear();
				// Load-more is enabled only when the first page came back with at least getSum()
				// items.
				listView.setPullLoadEnable(resp.getItems().size() >= pageParams.getSum());
			} else if (resp.getItems().size() == 0)
				showToast(R.string.no_more_data);
			// Items are appended, so an empty later page only shows the no-more-data toast and
			// leaves the list unchanged.
			resources.addAll(resp.getItems());
			adapter.setData(resources);
			if (pageParams.isFirstPage())
				listView.stopRefresh(true, null); //初次加载
			else
				listView.stopLoadMore();
		}
	}

	/**
	 * An expired login always goes to the session-timeout flow. Failures of ResourceListRequest stop
	 * the list indicator of the current page, and other requests go to the base handler.
	 */
	@Override
	public void onFailed(Request protocol, Throwable e) {
		if (e instanceof LoginExpiredException)
			MyApplication.getInstance().showSessionTimeout();
		else {
			if (!(protocol instanceof ResourceListRequest)) {
				super.onFailed(protocol, e);
			} else {
				// The same first-page test as in onSuccess picks the indicator to stop, so a
				// failed refresh passes its error to the list and a failed load-more just ends.
				if (pageParams.isFirstPage())
					listView.stopRefresh(false, e);
				else listView.stopLoadMore();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has one row ahead of the data, so row 0 opens nothing and row n shows
		// resources[n - 1].
		if (position == 0)
			return;
		CourseResource resource = resources.get(position - 1);
		// Opens H5 page 10 with the resource attached under BaseModel's simple class name.
		startActivity(new Intent(this, H5BrowerActivity.class).putExtra(H5BrowerActivity.class.getSimpleName(), 10).putExtra(
				BaseModel.class.getSimpleName(), resource));
	}
}
