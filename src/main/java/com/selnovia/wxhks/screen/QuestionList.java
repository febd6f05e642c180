/*
 * Lists the question courses with pull-to-refresh and opens the question chooser for a tapped
 * course. A refresh started in initView triggers onRefresh, which sends QuestionCourseListRequest.
 * onSuccess or onFailed then closes the refresh. The items list is created once and refilled in
 * place, so the adapter and onItemClick always index the same data.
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
import com.selnovia.wxhks.request.QuestionCourseListRequest;
import com.selnovia.wxhks.ui.question.QuestionsChoose;

import java.util.ArrayList;
import java.util.List;

import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class QuestionList extends BaseFragment implements RefreshListView.IListViewListener, AdapterView.OnItemClickListener {
    private PullListView listView;
    private HomeWorkAdapter adapter;
    private List<HomeWork> items = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.screen_pulllistview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (PullListView) getView().findViewById(R.id.listView);
        // The adapter wraps the same items list that onSuccess refills. The third argument is
        // false here and true in WorkPage.
        adapter = new HomeWorkAdapter(getActivity(), items,false);
        listView.setAdapter(adapter);
        listView.setIListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.startRefresh(1, null);
    }

    @Override
    public void onRefresh() {
        sendRequest(new QuestionCourseListRequest(), null, -1);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        if (protocol instanceof QuestionCourseListRequest) {
            // Clear first so each successful refresh replaces the list rather than appending
            // duplicates.
            items.clear();
            items.addAll(((QuestionCourseListRequest) protocol).getCourses());
            adapter.setData(items);
            listView.stopRefresh(true, null);
        }
    }

    @Override
    public void onFailed(Request protocol, Throwable error) {
        super.onFailed(protocol, error);
        // The type check keeps failures of unrelated requests from closing this list's refresh
        // indicator.
        if (protocol instanceof QuestionCourseListRequest) {
            listView.stopRefresh(false, error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if(position==0) return;
        // Maps the row back past the header: row 1 opens items[0] and row 5 opens items[4]. The
        // course travels under the HomeWork class name as its extra key.
        startActivity(new Intent(getActivity(), QuestionsChoose.class).putExtra(HomeWork.class.getName(),items.get(position-1)));
    }
}
