/*
 * Screen with one course's works in a pull-to-refresh list. Refresh and load-more both send
 * HomeworkListRequest with the shared pager and differ only in the start position. onSuccess and
 * onFailed tell the two apart by whether pager is on the first page. Taking a new work sends
 * CollectWorkRequest and then opens its page, and a result from that page reloads the list from
 * the top.
 */
package com.selnovia.wxhks.ui.work;

import core.model.BaseModel;
import core.error.LoginExpiredException;

import android.content.Intent;
import android.os.Bundle;

import app.MyApplication;
import app.net.protocol.Request;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.WorkActionAdapter;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.model.Test;
import com.selnovia.wxhks.request.CollectWorkRequest;
import com.selnovia.wxhks.request.HomeworkListRequest;
import com.selnovia.wxhks.ui.H5BrowerActivity;

import java.util.ArrayList;
import java.util.List;

import widget.listview.PullListView;
import widget.listview.RefreshListView;

/**
 * Lists the homework of one course, paged. Each row's button (WorkActionAdapter) takes a new work
 * or opens a saved or checked one in H5BrowerActivity.
 */
public class WorkList extends BaseActivity implements RefreshListView.IListViewListener {
    private PullListView listView;
    /**
     * The adapter gets this same list object, so clearing or adding here changes its data.
     */
    private List<Test> works = new ArrayList<>();
    private WorkActionAdapter adapter;
    private HomeWork course;
    private QueryCondition pager = new QueryCondition();

    @Override
    public int getLayoutId() {
        return R.layout.activity_re_source_list;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.home_work;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBackResourceId(R.drawable.back, -1);
        // A missing extra leaves null, which fails at the setCourseId call below.
        course = (HomeWork) getIntent().getSerializableExtra(HomeWork.class.getName());
        listView = (PullListView) findViewById(R.id.listView);
        adapter = new WorkActionAdapter(this, works);
        listView.setAdapter(adapter);
        listView.setIListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Set before the first load, because each list request reads the course from pager.
        pager.setCourseId(course.getId());
        listView.startRefresh(1, null);
    }

    @Override
    public void onRefresh() {
        pager.resetPage();
        // The list shows its own refresh indicator, so the request goes out with execType -1.
        execute(new HomeworkListRequest(pager), null, -1);
    }

    @Override
    public void onLoadMore() {
        // Start is the 1-based position of the next work.
        pager.setStart(String.valueOf(works.size() + 1));
        // Example: with 20 works loaded, the start is "21".
        execute(new HomeworkListRequest(pager), null, -1);
    }

    /**
     * Takes a new work (status 1) with CollectWorkRequest; onSuccess then opens it.
     */
    public void updateWork(Test work) {
        execute(new CollectWorkRequest(work), null, 0);
    }

    /**
     * Opens the work's page: type 7 to do a saved work, 8 to see a checked one.
     */
    public void openWork(Test work, int type) {
        // Request code 0. The page reads the mode and the work under the class simple names used
        // as keys.
        startActivityForResult(new Intent(this, H5BrowerActivity.class)
                .putExtra(H5BrowerActivity.class.getSimpleName(), type)
                .putExtra(BaseModel.class.getSimpleName(), work), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // H5BrowerActivity answers 573 once a work is submitted or left: reload the statuses.
        if (resultCode == 573)
            listView.startRefresh(1, null);
    }

    @Override
    public void onSuccess(Request request) {
        super.onSuccess(request);
        if (request instanceof HomeworkListRequest) {
            List<Test> page = ((HomeworkListRequest) request).getWorks();
            // Load-more stays on while the first page comes back full.
            if (pager.isFirstPage()) {
                works.clear();
                // Example: a full first page of 20 keeps load-more on, while a page of 7 turns it
                // off.
                listView.setPullLoadEnable(page.size() >= pager.getSum());
            } else if (page.size() == 0)
                showToast(R.string.no_more_data);
            works.addAll(page);
            adapter.setData(works);
            // pager is unchanged since the request went out, so this matches the branch taken
            // above.
            if (pager.isFirstPage())
                listView.stopRefresh(true, null);
            else
                listView.stopLoadMore();
        }
        // The reply has put the test id on the work, which the work page needs; the server now
        // holds the work in progress (status 2), which gives its page the submit menu.
        if (request instanceof CollectWorkRequest) {
            ((CollectWorkRequest) request).getWork().setStatus(2);
            // Mode 7 opens the work to be done.
            openWork(((CollectWorkRequest) request).getWork(), 7);
        }
    }

    @Override
    public void onFailed(Request request, Throwable t) {
        // Checked first, so an expired session from either request type shows the prompt, and no
        // list indicator is stopped.
        if (t instanceof LoginExpiredException) {
            MyApplication.getInstance().showSessionTimeout();
        } else if (request instanceof CollectWorkRequest) {
            // Failures of taking a work go to the base class's handling. List failures only stop
            // the matching indicator.
            super.onFailed(request, t);
        } else {
            if (pager.isFirstPage())
                listView.stopRefresh(false, t);
            else
                listView.stopLoadMore();
        }
    }
}
