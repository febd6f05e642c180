/*
 * Shows a paged, pull-to-refresh list of a course's entries fetched with ErrCollectListRequest
 * using kind 2, and lets the user clear them all. The course arrives as a HomeWork intent extra,
 * and its id is stored in the shared pager. onRefresh resets the pager and onLoadMore advances it
 * before each request. Results and failures return through onSuccess and onFailed, which replace
 * or append items, stop the matching list indicator and show or hide the clear button. Tapping a
 * row opens H5BrowerActivity for that entry.
 */
package com.selnovia.wxhks.ui.question;

import core.model.BaseModel;
import core.error.LoginExpiredException;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.MyApplication;
import app.net.protocol.Request;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.QuestionAdapter;
import com.selnovia.wxhks.model.Category;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.request.ClearErrCollectRequest;
import com.selnovia.wxhks.request.ErrCollectListRequest;
import com.selnovia.wxhks.ui.H5BrowerActivity;

import java.util.ArrayList;
import java.util.List;

import v.button.Button;
import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class CollectList extends BaseActivity implements RefreshListView.IListViewListener, AdapterView.OnItemClickListener {
    private PullListView listView;
    private QuestionAdapter adapter;
    /**
     * Backing list given to the adapter; onSuccess rebuilds it in place and onItemClick reads it
     * with a one-row offset.
     */
    private List<Category> items = new ArrayList<>();
    private HomeWork course;
    /**
     * Paging state shared by every list request; onSuccess checks its first-page state to choose
     * between replacing and appending items.
     */
    private QueryCondition pager = new QueryCondition();

    @Override
    public int getLayoutId() {
        return R.layout.list_layout;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.collect_manager;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setBackResourceId(R.drawable.back, -1);
        // The activity must be started with a HomeWork extra under this key, as QuestionsChoose
        // does; without it the course.getId() call below fails.
        course = (HomeWork) getIntent().getSerializableExtra(HomeWork.class.getName());
        listView = (PullListView) findViewById(R.id.listView);
        adapter = new QuestionAdapter(this, items, false);
        listView.setAdapter(adapter);
        listView.setIListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        pager.setCourseId(course.getId());
        // The first load is started through the list view with the empty-list message, rather than
        // by executing a request here.
        listView.startRefresh(1, getString(R.string.collect_null));
        // The clear button stays hidden until a list result contains items. Its label is set here
        // because list_layout is also used by ErrorList, which keeps the layout's own text.
        findViewById(R.id.btn_clear).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_clear)).setText(R.string.clear_collect);
    }

    public void Click(View view) {
        execute(new ClearErrCollectRequest(course.getId(), 2), null, 0);
    }

    @Override
    public void onRefresh() {
        pager.resetPage();
        // Kind 2 is the only argument that differs from ErrorList, which sends the same request
        // with 1.
        execute(new ErrCollectListRequest(pager, 2), null, -1);
    }

    @Override
    public void onLoadMore() {
        // Start is one-based: with 20 items loaded, the next request asks from "21".
        pager.setStart(String.valueOf(items.size() + 1));
        execute(new ErrCollectListRequest(pager, 2), null, -1);
    }

    @Override
    public void onSuccess(Request request) {
        super.onSuccess(request);
        if (request instanceof ErrCollectListRequest) {
            ErrCollectListRequest errCollectListRequest = (ErrCollectListRequest) request;
            // An empty later page adds nothing, so only a toast tells the user that everything has
            // been loaded.
            if (pager.isFirstPage())
                items.clear();
            else if (errCollectListRequest.getPoints().size() == 0)
                showToast(R.string.all_data_loaded);
            items.addAll(errCollectListRequest.getPoints());
            adapter.setData(items);
            if (pager.isFirstPage())
                listView.stopRefresh(true, null);
            else
                listView.stopLoadMore();
            findViewById(R.id.btn_clear).setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
        }
        // After a successful clear, the local list is emptied at once and a reload is started, so
        // the view matches the server again.
        if (request instanceof ClearErrCollectRequest) {
            items.clear();
            adapter.setData(items);
            findViewById(R.id.btn_clear).setVisibility(View.GONE);
            listView.startRefresh(2, getString(R.string.collect_null));
        }
    }

    @Override
    public void onFailed(Request request, Throwable t) {
        if (t instanceof LoginExpiredException) {
            MyApplication.getInstance().showSessionTimeout();
        } else if (request instanceof ClearErrCollectRequest) {
            super.onFailed(request, t);
        } else {
            if (pager.isFirstPage())
                listView.stopRefresh(false, t);
            else
                listView.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 maps to no item; row 3, for example, opens items.get(2).
        if (position == 0) return;
        startActivity(new Intent(this, H5BrowerActivity.class)
                .putExtra(H5BrowerActivity.class.getSimpleName(), 5)
                .putExtra(BaseModel.class.getSimpleName(), course)
                .putExtra("EXTRA", items.get(position - 1).getId()));
    }
}
