/*
 * Shows a course's tests in a paged, pull-to-refresh list that can be filtered by a start and end
 * date. The course id and the dates are kept in the QueryCondition pager. onRefresh resets the
 * pager and onLoadMore advances it before each TestListRequest, and onSuccess then replaces or
 * appends items and stops the matching indicator. Two date pickers write yyyy-MM-dd text into the
 * filter fields, and the search button copies that text into the pager and starts a new refresh.
 * Tapping a test that has an id opens it in H5BrowerActivity.
 */
package com.selnovia.wxhks.ui.test;

import core.model.BaseModel;
import core.error.LoginExpiredException;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.MyApplication;
import app.net.protocol.Request;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.WorkBriefAdapter;
import com.selnovia.wxhks.model.HomeWork;
import com.selnovia.wxhks.model.Test;
import com.selnovia.wxhks.request.TestListRequest;
import com.selnovia.wxhks.ui.H5BrowerActivity;

import widget.picker.DatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class TestList extends BaseActivity implements RefreshListView.IListViewListener, AdapterView.OnItemClickListener {
    private PullListView listView;
    private List<Test> items = new ArrayList<>();
    private WorkBriefAdapter adapter;
    private HomeWork course;
    private QueryCondition pager = new QueryCondition();
    /**
     * Built once by initDatePickers; each picker writes its chosen date into its own text field.
     */
    DatePicker startDatePicker, endDatePicker;

    @Override
    public int getLayoutId() {
        return R.layout.test_list_layout;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.test_manager;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        setBackResourceId(R.drawable.back, -1);
        course = (HomeWork) getIntent().getSerializableExtra(HomeWork.class.getName());
        listView = (PullListView) findViewById(R.id.listView);
        adapter = new WorkBriefAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setIListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        pager.setCourseId(course.getId());
        // The first fill goes through the list view's refresh, before the date pickers are
        // created.
        listView.startRefresh(1, getString(R.string.test_null));
        initDatePickers();
    }

    @Override
    public void onRefresh() {
        pager.resetPage();
        execute(new TestListRequest(pager), null, -1);
    }

    @Override
    public void onLoadMore() {
        // One-based start: after 15 tests, the next request starts at "16". Any date filter set by
        // Click stays in the pager.
        pager.setStart(String.valueOf(items.size() + 1));
        execute(new TestListRequest(pager), null, -1);
    }

    @Override
    public void onSuccess(Request request) {
        super.onSuccess(request);
        if (request instanceof TestListRequest) {
            TestListRequest testListRequest = (TestListRequest) request;
            if (pager.isFirstPage()) {
                items.clear();
                // Load-more is decided only on the first page. If getSum() returned 10, a first
                // page of 10 tests would enable it and one of 7 would disable it; later pages
                // leave the setting as it is.
                listView.setPullLoadEnable(testListRequest.getTests().size() >= pager.getSum());
            } else if (testListRequest.getTests().size() == 0)
                showToast(R.string.all_test_loaded);
            items.addAll(testListRequest.getTests());
            adapter.setData(items);
            if (pager.isFirstPage())
                listView.stopRefresh(true, null);
            else
                listView.stopLoadMore();
        }
    }

    @Override
    public void onFailed(Request request, Throwable t) {
        if (t instanceof LoginExpiredException) {
            MyApplication.getInstance().showSessionTimeout();
        } else {
            // Failures other than an expired session only stop the running indicator; the base
            // handler is not called.
            if (pager.isFirstPage())
                listView.stopRefresh(false, t);
            else
                listView.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 maps to no test, so every later row reads items at position minus one.
        if (position == 0) return;
        Test t = items.get(position - 1);
        // A test with an empty or null id cannot be opened, so only a toast is shown.
        if (TextUtils.isEmpty(t.getId())) {
            showToast(R.string.operate_not_support);
            return;
        }
        // Mode 9 passes the whole Test under the BaseModel key, unlike the question lists, which
        // send the course plus an entry id.
        startActivity(new Intent(this, H5BrowerActivity.class)
                .putExtra(H5BrowerActivity.class.getSimpleName(), 9)
                .putExtra(BaseModel.class.getSimpleName(), t));
    }

    public void Click(View view) {
        switch (view.getId()) {
            case R.id.button:
                // The filter takes the text fields as they are. startRefresh then reloads from the
                // first page with these dates.
                pager.setStartDate(((TextView) findViewById(R.id.editText)).getText().toString());
                pager.setEndDate(((TextView) findViewById(R.id.editText2)).getText().toString());
                listView.startRefresh(1, null);
                break;
            case R.id.startTime:
                startDatePicker.show();
                break;
            case R.id.endTime:
                endDatePicker.show();
                break;
        }
    }

    void initDatePickers() {
        startDatePicker = new DatePicker(this, DatePicker.DatePickerMode.YEAR_MONTH_DAY);
        startDatePicker.setCyclic(true);
        startDatePicker.setTitle(getString(R.string.select_day));
        startDatePicker.setCancelable(false);
        // Selectable years run from the current year to 100 years ahead, so earlier years cannot
        // be picked. The picker opens on today's date.
        startDatePicker.setRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 100);
        startDatePicker.setTime(new Date());
        // A new formatter in the default locale is created on each selection.
        startDatePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                ((TextView) findViewById(R.id.editText)).setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            }
        });

        // Set up like the start picker, except that its selection fills editText2, which Click
        // reads as the end date.
        endDatePicker = new DatePicker(this, DatePicker.DatePickerMode.YEAR_MONTH_DAY);
        endDatePicker.setCyclic(true);
        endDatePicker.setTitle(getString(R.string.select_day));
        endDatePicker.setCancelable(false);
        endDatePicker.setRange(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 100);
        endDatePicker.setTime(new Date());
        endDatePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                ((TextView) findViewById(R.id.editText2)).setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            }
        });
    }
}
