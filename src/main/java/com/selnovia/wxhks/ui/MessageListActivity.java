/*
 * Shows a paged message list that loads through MessageListRequest and the list's pull-to-refresh
 * and load-more callbacks. pagingParams holds the paging state shared by the requests and by the
 * success and failure handlers, which use isFirstPage to decide whether to replace or append the
 * messages and which loading indicator to stop. An expired login hands control to the
 * application's session-timeout handling instead.
 */
package com.selnovia.wxhks.ui;

import core.error.LoginExpiredException;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.MyApplication;
import app.net.protocol.Request;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.model.QueryCondition;
import com.selnovia.wxhks.R;
import com.selnovia.wxhks.adapter.AdvertAdapter;
import com.selnovia.wxhks.model.Notice;
import com.selnovia.wxhks.request.MessageListRequest;

import java.util.ArrayList;
import java.util.List;

import widget.listview.PullListView;
import widget.listview.RefreshListView;

public class MessageListActivity extends BaseActivity implements RefreshListView.IListViewListener, AdapterView.OnItemClickListener {
    private PullListView messageListView;
    /**
     * The same list object is given to the adapter and updated in place by onSuccess.
     */
    private List<Notice> messages = new ArrayList<>();
    private AdvertAdapter messageAdapter;
    private QueryCondition pagingParams = new QueryCondition();

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public int getTitleResourceId() {
        return R.string.message_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setBackResourceId(R.mipmap.arrow_back_arrow_left, -1);
        messageListView = (PullListView) findViewById(R.id.id_messageList);
        messageListView.setAdapter(messageAdapter=new AdvertAdapter(this,messages));
        messageListView.setIListViewListener(this);
        messageListView.setPullRefreshEnable(true);
        messageListView.setOnItemClickListener(this);
        // Starts a refresh as soon as the screen opens, so the first page loads without a pull;
        // the listener is set before this call.
        messageListView.startRefresh(1, null);
    }


    @Override
    public void onRefresh() {
        // Resets paging so onSuccess treats the reply as the first page and replaces the list.
        pagingParams.resetPage();
        execute(new MessageListRequest(pagingParams), null, -1);
    }

    @Override
    public void onLoadMore() {
        // The start position is one past the loaded count, e.g. with 20 messages shown the next
        // request starts at "21".
        pagingParams.setStart(String.valueOf((messages.size() + 1)));
        execute(new MessageListRequest(pagingParams), null, -1);
    }

    @Override
    public void onSuccess(Request protocol) {
        super.onSuccess(protocol);
        if (protocol instanceof MessageListRequest) {
            MessageListRequest resp = (MessageListRequest) protocol;
            if (pagingParams.isFirstPage()) {
                messages.clear();
            } else {
                // Only pages after the first decide whether more can be loaded: a reply smaller
                // than pagingParams.getSum() turns load-more off.
                messageListView.setPullLoadEnable(!(resp.getMessages().size() < pagingParams.getSum()));
            }
            messages.addAll(resp.getMessages());
            messageAdapter.setData(messages);
            if (!pagingParams.isFirstPage()) {
                messageListView.stopLoadMore();
            } else {
                messageListView.stopRefresh(true, null);
            }
        }
    }

    @Override
    public void onFailed(Request protocol, Throwable e) {
        // On an expired login the application's session-timeout handling takes over and neither
        // loading indicator is stopped here.
        if (e instanceof LoginExpiredException) {
            MyApplication.getInstance().showSessionTimeout();
            return;
        }

        // The same first-page check as in onSuccess picks which indicator to stop; the refresh is
        // stopped with the error.
        if (!pagingParams.isFirstPage()) {
            messageListView.stopLoadMore();
        } else {
            messageListView.stopRefresh(false, e);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }
}
