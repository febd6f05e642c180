/*
 * Same paged list screen as CollectList, but it requests kind 1 and opens entries in
 * H5BrowerActivity with mode 4. The HomeWork extra supplies the course id for the pager. onRefresh
 * and onLoadMore prepare the pager before each ErrCollectListRequest, and onSuccess then replaces
 * or appends items. A clear request empties the list and triggers a fresh load. Failures stop the
 * running indicator, or show the session timeout when the login has expired.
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

import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class ErrorList extends BaseActivity implements RefreshListView.IListViewListener, AdapterView.OnItemClickListener {
    private PullListView listView;
    private QuestionAdapter adapter;
    /**
     * Holds every loaded entry in server order; row positions in the list view are offset by one
     * from these indices.
     */
    private List<Category> items = new ArrayList<>();
    private HomeWork course;
    /**
     * Carries the course id and the paging start for every list request.
     */
    private QueryCondition pager = new QueryCondition();

    @Override
    public int getLayoutId() {
        return R.layout.list_layout;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.error_manager;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setBackResourceId(R.drawable.back, -1);
        // Requires the HomeWork extra; a screen started without it fails at course.getId() below.
        course = (HomeWork) getIntent().getSerializableExtra(HomeWork.class.getName());
        listView = (PullListView) findViewById(R.id.listView);
        // The third argument is true here and false in CollectList, which is the only adapter
        // difference between the two screens.
        adapter = new QuestionAdapter(this, items, true);
        listView.setAdapter(adapter);
        listView.setIListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        pager.setCourseId(course.getId());
        listView.startRefresh(1, getString(R.string.error_null));
        // Hidden until a loaded page yields at least one entry.
        findViewById(R.id.btn_clear).setVisibility(View.GONE);
    }

    public void Click(View view) {
        // Kind 1 matches the list requests below, so the clear targets the same kind of entry this
        // screen shows.
        execute(new ClearErrCollectRequest(course.getId(), 1), null, 0);
    }

    @Override
    public void onRefresh() {
        pager.resetPage();
        execute(new ErrCollectListRequest(pager, 1), null, -1);
    }

    @Override
    public void onLoadMore() {
        // With 12 entries already shown, start becomes "13", so the next page begins right after
        // the last loaded one.
        pager.setStart(String.valueOf(items.size() + 1));
        execute(new ErrCollectListRequest(pager, 1), null, -1);
    }

    @Override
    public void onSuccess(Request request) {
        super.onSuccess(request);
        if (request instanceof ErrCollectListRequest) {
            ErrCollectListRequest errCollectListRequest = (ErrCollectListRequest) request;
            // A first page replaces everything. A later empty page leaves items unchanged and only
            // shows a toast.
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
            // The clear button is shown only when at least one entry is loaded.
            findViewById(R.id.btn_clear).setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
        }
        if (request instanceof ClearErrCollectRequest) {
            items.clear();
            adapter.setData(items);
            findViewById(R.id.btn_clear).setVisibility(View.GONE);
            // Clearing triggers a new refresh with the empty-list message, instead of relying only
            // on the local clear.
            listView.startRefresh(2, getString(R.string.error_null));
        }
    }

    @Override
    public void onFailed(Request request, Throwable t) {
        if (t instanceof LoginExpiredException) {
            MyApplication.getInstance().showSessionTimeout();
        } else if (request instanceof ClearErrCollectRequest) {
            super.onFailed(request, t);
        } else {
            // Only the indicator of the request that failed is stopped; stopRefresh also receives
            // the error.
            if (pager.isFirstPage())
                listView.stopRefresh(false, t);
            else
                listView.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped, and later rows read items at position minus one.
        if (position == 0) return;
        startActivity(new Intent(this, H5BrowerActivity.class)
                .putExtra(H5BrowerActivity.class.getSimpleName(), 4)
                .putExtra(BaseModel.class.getSimpleName(), course)
                .putExtra("EXTRA", items.get(position - 1).getId()));
    }
}
