/*
 * Provides the shared base for the app's activities: a toolbar above a CustomFrameLayout that
 * holds the subclass's content and switches between loading, content and error views, plus a
 * ProtocolHelper that sends this screen's network requests. onCreate picks a theme, installs a
 * CrashHandler, creates the helper with this activity as its callback, builds the views in
 * initView and registers with MyApplication; onDestroy releases the helper and frame and
 * unregisters. Request results return through onSuccess and onFailed, which switch the frame's
 * view or hand errors back to the helper. Subclasses shape the screen through the hooks
 * getLayoutId, getTitleResourceId, isUseCustomeFrameLayout and useDefaultTheme.
 */
package app.Activity;

import core.error.LoginExpiredException;
import core.config.AppConfig;

import app.MyApplication;
import app.ProtocolHelper;
import app.crash.CrashHandler;
import app.notify.NotificationBase;
import app.util.ToastUtil;

import download.upgrade.AppUpdater;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;

import org.cj.R;

import v.layout.CustomFrameLayout;

import app.net.protocol.Request;

/**
 * One object takes the helper's request results, the frame's retry taps and the updater's download
 * events; onRetry and onError are left empty for subclasses to fill.
 */
public abstract class BaseAppCompatFragmentActivity extends AppCompatActivity implements TrackedActivity, AppUpdater.UpdateListener,
        android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, ProtocolHelper.ProtocolCallback, CustomFrameLayout.OnRetryListener {

    /**
     * Created in onCreate before initView, so execute, cancleRequest, onFailed and onException
     * depend on onCreate having run.
     */
    ProtocolHelper mIProtocolHelper;
    CustomFrameLayout mCustomFrameLayout;
    protected Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppConfig.getInstance().onActivityCreate(savedInstanceState);
        // The theme is set before super.onCreate and before any view is inflated; an intent
        // carrying CATEGORY_LAUNCHER gets launch_theme and any other intent gets AppTheme.
        if (useDefaultTheme()) {
            if (getIntent().getCategories() != null && getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER)) {//这是一个应用入口
                setTheme(R.style.launch_theme);
            } else {
                setTheme(R.style.AppTheme);
            }
        }
        super.onCreate(savedInstanceState);
        // Every created activity replaces the process-wide default handler, so the CrashHandler of
        // the most recently created activity is the one in effect.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        mIProtocolHelper = new ProtocolHelper(this, this);
        initView(savedInstanceState);
        MyApplication.getInstance().registerActivity(this);

    }

    public boolean useDefaultTheme() {
        return true;
    }

    @Override
    protected void onPause() {
        AppConfig.getInstance().onActivityPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        AppConfig.getInstance().onActivityPause();
        super.onSaveInstanceState(outState, outPersistentState);
    }

    public ProtocolHelper getIProtocolHelper() {
        return mIProtocolHelper;
    }

    public void initView(Bundle savedInstanceState) {
        View root = LayoutInflater.from(this).inflate(R.layout.activity_parent, null);
        setContentView(root);
        mCustomFrameLayout = (CustomFrameLayout) root.findViewById(R.id.root);
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        // The toolbar's own title is blanked; a title resource, when given, goes into the
        // R.id.title TextView instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mCustomFrameLayout.setListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.diver_Top).setVisibility(View.VISIBLE);
        }
        // -1, the default, means no content layout; otherwise the inflated layout fills the frame.
        if (getLayoutId() != -1)
            mCustomFrameLayout.addContent(LayoutInflater.from(this).inflate(getLayoutId(), null), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (getTitleResourceId() != -1 && getTitleResourceId() != 0) {
            TextView titleView = (TextView) toolbar.findViewById(R.id.title);
            titleView.setText(getTitleResourceId());
        }
        // The frame starts on its loading view, and onSuccess swaps in the content once a request
        // succeeds.
        if (isUseCustomeFrameLayout()) {
            mCustomFrameLayout.showLoading();
        }
    }

    @LayoutRes
    public int getLayoutId() {
        return -1;
    }

    @StringRes
    public int getTitleResourceId() {
        return -1;
    }

    /**
     * -1 leaves the icon or the title unchanged; when both are -1 no click listener is set,
     * otherwise the navigation button calls onBackPressed.
     */
    public void setBackResourceId(int resId, @StringRes int title) {
        if (resId != -1) {
            toolbar.setNavigationIcon(resId);
        }
        if (title != -1) {
            toolbar.setTitle(title);
        }
        if (resId == -1 && title == -1) {
            return;
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mIProtocolHelper != null) {
            mIProtocolHelper.release();
        }
        if (mCustomFrameLayout != null)
            mCustomFrameLayout.release();
        super.onDestroy();
        MyApplication.getInstance().unregisterActivity(this);
    }

    public void cancleRequest() {
        mIProtocolHelper.cancelRequest();
    }


    public void showToast(String str) {
        ToastUtil.getInstance().showShort(this, str);
    }

    public void dimissToast() {
        ToastUtil.getInstance().cancelToast();
    }

    public void showToast(@StringRes int id) {
        ToastUtil.getInstance().showShortRes(getApplicationContext(), id);
    }

    public void onDialogCancled() {

    }

    /**
     * execType becomes the request's mode and option its option; the three-argument form passes
     * option 0.
     */
    public void execute(Request request, ResponseHandlerInterface handler, int execType, int option) {
        mIProtocolHelper.execute(request, handler, execType, option);
    }

    public void execute(Request request, ResponseHandlerInterface handler, int execType) {
        mIProtocolHelper.execute(request, handler, execType, 0);
    }

    public boolean isUseCustomeFrameLayout() {
        return true;
    }

    @Override
    public void onSuccess(Request protocol) {
        // A subclass that overrides onSuccess must call super, or the frame stays on its loading
        // view.
        if (mCustomFrameLayout != null && isUseCustomeFrameLayout()) {
            mCustomFrameLayout.showContent();
        }
    }

    @Override
    public void onFailed(Request protocol, Throwable e) {
        // A LoginExpiredException always goes to handleError and on to onRelogin and the
        // session-timeout dialog; other errors go to the frame's error view when the frame is
        // used, else to a toast. Errors arrive already converted: a SocketTimeoutException, for
        // example, comes as a plain Throwable with the socket_timeout text.
        if (mCustomFrameLayout != null && isUseCustomeFrameLayout() && !(e instanceof LoginExpiredException)) {
            mCustomFrameLayout.showError(e);
        } else {
            mIProtocolHelper.handleError(e);
        }
    }

    public void onException(Throwable e) {
        mIProtocolHelper.handleError(e);
    }

    public void onCancle(int model) {

    }

    @Override
    public void onComplete(int state, String path) {
        // Receives the downloaded file's path and opens it as an APK in a new task; killApp then
        // finishes every tracked activity and ends the process 100 ms later.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        startActivity(intent);
        MyApplication.getInstance().killApp();
    }

    @Override
    public void onError(Object msg) {

    }

    public void notifyNetwork(boolean hasNetwork) {
        if (mCustomFrameLayout != null) {
            mCustomFrameLayout.onNetworkChanged(hasNetwork);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only gets touches that no view consumed, so a tap on empty space
        // hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void dispatchIMessage(NotificationBase iMessage) {
    }

    public void finishSelf() {
        finish();

    }

    @Override
    public void onRelogin(Throwable e) {
        MyApplication.getInstance().showSessionTimeout();
    }

    @Override
    public void onRetry() {

    }
}
