/*
 * Shows a teacher work-detail web page. Its address is chosen by tabIndex and filled with the
 * session id, client system, class id and work item taken from the launching intent. initView and
 * onNewIntent both read these extras, set the title and load the address from buildUrl, and
 * buildUrl also cancels the work item's notification. Back presses and the page's ReturnBack call
 * step back through web history before leaving the activity. The FullscreenChromeClient receives
 * file-chooser results forwarded from onActivityResult.
 */
package com.selnovia.teacher.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import core.model.BaseModel;
import core.util.log.AppLogger;
import app.model.Exam;
import app.notify.NotificationHelper;

import com.selnovia.common.BaseActivity;
import com.selnovia.common.session.AppSession;
import com.selnovia.teacher.R;

import widget.layout.PullToRefreshLayout;
import ui.webview.BrowserViewClient;
import ui.webview.CustomWebView;
import ui.webview.FullscreenChromeClient;

public class IBrower extends BaseActivity implements PullToRefreshLayout.OnHeaderRefreshListener
{

    private CustomWebView webView;
    private FullscreenChromeClient chromeClient;
    /**
     * Work item from the intent; buildUrl casts it to Exam to read testCount.
     */
    private BaseModel workItem;
    private PullToRefreshLayout refreshLayout;
    /**
     * A value of 1 or 2 selects the page in buildUrl.
     */
    private int tabIndex;
	/**
	 * Class id passed under the "EXTRA" key; only the tab 1 URL uses it.
	 */
	String classId="";
    @Override
    public int getLayoutId()
    {
        return R.layout.ibrower_layout;
    }

    @Override
    protected void onDestroy()
    {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back first walks the page history; for example, a list page followed by a detail page
        // takes two presses to leave.
        if (webView.canGoBack())
        {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finishSelf()
    {
        // Same rule as back, so ReturnBack from the page also steps back one page when there is
        // history.
        if (webView.canGoBack())
        {
            webView.goBack();
            return;
        }
        super.finishSelf();
    }

    @SuppressLint({"SetJavaScriptEnabled", "WrongViewCast"})
    @Override
    public void initView(Bundle savedInstanceState)
    {
        // tabIndex defaults to 1 here, and the title uses tabIndex - 1, so tab 1 maps to the first
        // work_tags entry.
        tabIndex = getIntent().getIntExtra(IBrower.class.getSimpleName(), 1);
        workItem = (BaseModel) getIntent().getSerializableExtra(BaseModel.class.getSimpleName());
        super.initView(savedInstanceState);
        setTitle(getResources().getStringArray(R.array.work_tags)[(tabIndex - 1)]);
        setBackResourceId(R.drawable.icon_back, -1);
		classId=(String) getIntent().getSerializableExtra("EXTRA");
        this.webView = ((CustomWebView) findViewById(R.id.webview));
        this.refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_layout));
        // Both pull directions are turned off; onHeaderRefresh still reloads if the layout calls
        // it.
        this.refreshLayout.setPullLoadMore(false);
        this.refreshLayout.setPullToRefresh(false);
        this.refreshLayout.setOnHeaderRefreshListener(this);
        webView.setWebViewClient(new BrowserViewClient(this));
        webView.setWebChromeClient(chromeClient = new FullscreenChromeClient(this, webView));
        webView.loadUrl(buildUrl());
        // Page script reaches JsBridge under the name JLT.
        webView.addJavascriptInterface(new JsBridge(), "JLT");
        if (workItem != null)
        {
            NotificationHelper.getInstance().cancelNotification(workItem.getId());
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshLayout view)
    {
        // Reloads whatever page is showing rather than buildUrl, so navigation inside the web view
        // is kept.
        webView.loadUrl(webView.getUrl());
        refreshLayout.onHeaderRefreshComplete();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Unlike initView, a missing extra gives 0 here, and the title comes from work_types
        // indexed by tabIndex itself.
        tabIndex = intent.getIntExtra(IBrower.class.getSimpleName(), 0);
        // The work and class are read again, so the page is built from the new intent's item.
        workItem = (BaseModel) intent.getSerializableExtra(BaseModel.class.getSimpleName());
        classId = (String) intent.getSerializableExtra("EXTRA");
        setTitle(getResources().getStringArray(R.array.work_types)[tabIndex]);
        webView.loadUrl(buildUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the page's file chooser.
        if (requestCode == 1)
            chromeClient.onFileChosen(resultCode, data);
    }

    String buildUrl(){
        if (workItem != null)
        {
            NotificationHelper.getInstance().cancelNotification(workItem.getId());
        }
        String url="";
        String sid=AppSession.getInstance().getSid();
        // Tab 1 adds class_id and tab 2 leaves it out. Any other value leaves url empty, so the
        // bare teacher/page/ address is loaded. With tab 2 the result has the form
        // <server>teacher/page/yh_user_work_st_detail_1_0.html?sid=…&c_s=…&id=…&testCount=….
        switch(tabIndex){
            case 1:
                url="yh_user_work_detail_1_0.html"+"?sid="+sid+"&c_s="+AppSession.getInstance().getClientSystem()+"&class_id="+classId+"&testCount="+((Exam)workItem).getTestCount()+"&id="+workItem.getId();
                break;
            case 2:
                url="yh_user_work_st_detail_1_0.html"+"?sid="+sid+"&c_s="+AppSession.getInstance().getClientSystem()+"&id="+workItem.getId()+"&testCount="+((Exam)workItem).getTestCount();
                break;
        }
        // 日志只记录页面地址，不含查询参数
        AppLogger.getInstance().log(AppSession.getInstance().getServerUrl() + "teacher/page/" + url.split("\\?")[0]);
        return AppSession.getInstance().getServerUrl() + "teacher/page/" + url;
    }

    /**
     * Its annotated methods are callable from page JavaScript through the JLT name.
     */
    public class JsBridge
    {
        @JavascriptInterface
        public void ReturnBack()
        {
            // Bridge calls arrive off the main thread; the web view's history is read on it.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    finishSelf();
                }
            });
        }
    }
}
