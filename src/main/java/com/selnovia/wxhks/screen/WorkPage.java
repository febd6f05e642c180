/*
 * Shows the homework course list loaded by CourseListRequest and opens the work list for a tapped
 * course. Unlike the other course lists, it reloads whenever the page becomes visible. On success
 * it swaps in the response's list instead of refilling its own.
 */
package com.selnovia.wxhks.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.net.protocol.Request;
import app.ui.BaseFragment;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.HomeWorkAdapter;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.request.CourseListRequest;
import com.selnovia.wxhks.ui.work.WorkList;

import java.util.ArrayList;
import java.util.List;

import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class WorkPage extends BaseFragment implements RefreshListView.IListViewListener, AdapterView.OnItemClickListener {
    PullListView listView;
    HomeWorkAdapter adapter;
    List<HomeWork> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.screen_pulllistview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (PullListView) getView().findViewById(R.id.listView);
        // The third argument is true here and false in the other course-list fragments.
        adapter = new HomeWorkAdapter(getActivity(), items, true);
        listView.setAdapter(adapter);
        listView.setIListViewListener(this);
        listView.setPullRefreshEnable(true);
        // No refresh is started here. Loading starts from onResume, and again from onHiddenChanged
        // whenever hidden is false.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        sendRequest(new CourseListRequest(), null, -1);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to the page always reloads instead of reusing
        // the last result.
        listView.startRefresh(1, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listView.startRefresh(1, null);
        }
    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        if (protocol instanceof CourseListRequest) {
            // The field now points at the response's list, and setData gives the adapter that same
            // list. This keeps click positions aligned with the adapter's rows.
            items = ((CourseListRequest) protocol).getCourses();
            adapter.setData(items);
            listView.stopRefresh(true, null);
        }
    }

    @Override
    public void onFailed(Request protocol, Throwable error) {
        super.onFailed(protocol, error);
        // There is no type check here, so any failed request sent from this fragment ends the
        // refresh state with its error.
        listView.stopRefresh(false, error);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if(position==0) return;
        // Skipping the header, tapped row n opens items[n-1]: row 1 opens items[0]. The index
        // refers to the latest list from onSuccess.
        startActivity(new Intent(getActivity(), WorkList.class).putExtra(HomeWork.class.getName(),items.get(position-1)));
    }
}
