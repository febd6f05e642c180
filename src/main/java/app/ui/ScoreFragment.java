/*
 * Lists exams in a pull-to-refresh list with paging and a start and end date filter. A refresh
 * resets pageInfo and reloads from the first page, and load-more asks for the rows after those
 * already held. onSuccess merges each WorkListRequest result into items, the list the
 * CourseAdapter shares, and stops the matching indicator. A successful WorkDetailRequest, sent
 * from a row's join button, triggers a reload. Tapping a row opens ScoreDetail with that exam.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.adapter.CourseAdapter;
import app.model.Exam;
import app.net.protocol.Request;
import app.net.request.WorkDetailRequest;
import app.net.request.WorkListRequest;

import com.selnovia.common.model.QueryCondition;
import com.selnovia.teacher.R;
import com.selnovia.teacher.ui.worklist.ScoreDetail;

import widget.picker.DatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class ScoreFragment extends BaseFragment implements RefreshListView.IListViewListener,AdapterView.OnItemClickListener ,View.OnClickListener{

    private PullListView listView;

    private CourseAdapter adapter;

    private List<Exam> items = new ArrayList<>();

    /**
     * Holds the paging state and date filter for every WorkListRequest; isFirstPage decides
     * whether a response replaces items or extends them.
     */
    private QueryCondition pageInfo=new QueryCondition();

    DatePicker startPicker;
    DatePicker endPicker;

    @Override
    public int getLayoutId() {
        return R.layout.course_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        listView = (PullListView) getView().findViewById(R.id.list_layout);

        adapter = new CourseAdapter(getActivity(), items, this);

        listView.setAdapter(adapter);
        listView.setIListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);


        initDatePickers();


        getView().findViewById(R.id.check_box).setOnClickListener(this);
        getView().findViewById(R.id.layout_start).setOnClickListener(this);
        getView().findViewById(R.id.layout_end).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the list for a refresh on every resume, including returns from ScoreDetail.
        listView.startRefresh(1, null);
    }

    @Override
    public void onRefresh() {

        pageInfo.resetPage();

        sendRequest(new WorkListRequest(pageInfo), null, -1);
    }

    @Override
    public void onLoadMore() {

        // The start offset is one-based: with 20 exams held, the next page starts at "21".
        pageInfo.setStart(String.valueOf(items.size() + 1));

        sendRequest(new WorkListRequest(pageInfo), null, -1);
    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);

        if (protocol instanceof WorkListRequest) {

            WorkListRequest resp = (WorkListRequest) protocol;



            if (pageInfo.isFirstPage()) {
                items.clear();
                // Load-more is enabled only when the first page holds at least getSum() rows; for
                // example, with getSum() at 10, a 7-row first page leaves it off.
                listView.setPullLoadEnable(resp.getWorks().size() >= pageInfo.getSum());
            } else if (resp.getWorks().size() == 0) {

                showToast(R.string.msg_load_none);
            }

            // Appends to the same list the adapter was built with, then passes that list to
            // setData.
            items.addAll(resp.getWorks());

            adapter.setData(items);

            if (pageInfo.isFirstPage()) {
                listView.stopRefresh(true,null);
            } else {
                listView.stopLoadMore();
            }
        }

        if(protocol instanceof WorkDetailRequest){

            showToast(R.string.authorize_success);

            // Reloads from the first page so exam statuses are fetched again after the join.
            onRefresh();
        }
    }

    @Override
    public void onFailed(Request protocol, Throwable e) {

        super.onFailed(protocol, e);

        if (protocol instanceof WorkListRequest) {

            // A failure stops only the indicator that belongs to the request, and a first-page
            // failure also passes the error to stopRefresh.
            if (pageInfo.isFirstPage()) {

                listView.stopRefresh(false,e);

            } else {

                listView.stopLoadMore();

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions are offset by one: position 0 maps to no exam, and position 1 opens items[0].
        if (position == 0) {
            return;
        }

        startActivity(new Intent(getActivity(), ScoreDetail.class).putExtra(Exam.class.getName(), items.get(position - 1)));
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.check_box:

                // Copies whatever the two date texts show, in the yyyy-MM-dd form the pickers
                // write, into pageInfo, then starts a list refresh.
                pageInfo.setStartDate(((TextView) getView().findViewById(R.id.title_view)).getText().toString());
                pageInfo.setEndDate(((TextView) getView().findViewById(R.id.subtitle_view)).getText().toString());

                listView.startRefresh(1, null);

                break;

            case R.id.layout_start:

                startPicker.show();

                break;

            case R.id.layout_end:

                endPicker.show();

                break;

            default:

                break;

        }
    }

    void initDatePickers(){

        // Each chained assignment sets both the field and the local, so the same setup lines
        // configure startPicker and then endPicker.
        DatePicker picker=startPicker=new DatePicker(getActivity(), DatePicker.DatePickerMode.YEAR_MONTH_DAY);

        picker.setCyclic(true);
        picker.setTitle(getString(R.string.title_select_date));
        picker.setCancelable(false);

        // Selectable years run from the current year to 100 years later, so earlier years cannot
        // be chosen.
        picker.setRange(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.YEAR)+100);
        picker.setTime(new Date());

        picker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

                ((TextView)getView().findViewById(R.id.title_view)).setText(new SimpleDateFormat("yyyy-MM-dd").format(date));

            }
        });


        picker=endPicker=new DatePicker(getActivity(), DatePicker.DatePickerMode.YEAR_MONTH_DAY);

        picker.setCyclic(true);
        picker.setTitle(getString(R.string.title_select_date));
        picker.setCancelable(false);

        picker.setRange(Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.YEAR)+100);
        picker.setTime(new Date());

        picker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

                ((TextView)getView().findViewById(R.id.subtitle_view)).setText(new SimpleDateFormat("yyyy-MM-dd").format(date));

            }
        });
    }




}
