/*
 * A chrome client for a CustomWebView that shows page video fullscreen over the activity window,
 * passes load progress to the view's bar and serves file inputs. onShowCustomView puts the video
 * view in a black container that absorbs touches, adds it to the window's decor view and sets the
 * fullscreen flag. onHideCustomView undoes both and then tells WebView the view is gone. A file
 * input is answered later: onShowFileChooser keeps the callback and starts the chooser, and the
 * activity must pass the result to onFileChosen.
 */
package ui.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.Activity.BaseAppCompatFragmentActivity;

import org.cj.R;

/**
 * @describe 全屏视频、加载进度和文件选择
 */
public class FullscreenChromeClient extends WebChromeClient {

    CustomWebView webView;
    BaseAppCompatFragmentActivity activity;

    /**
     * Set only while a custom view is shown. hideCustomView calls it last.
     */
    CustomViewCallback customViewCallback;
    private View customView;
    private FrameLayout customViewContainer;
    /**
     * Inflated on the first request and reused after that.
     */
    private View loadingProgressView = null;


    public FullscreenChromeClient(BaseAppCompatFragmentActivity activity, CustomWebView webView) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingProgressView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            loadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return loadingProgressView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        showCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        hideCustomView();
    }

    /**
     * Casts to CustomWebView, so this client must be set only on that view type. Each progress
     * value moves its bar.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ((CustomWebView) view).setProgress(newProgress);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {

        // No new window is made. The existing CustomWebView is handed back through the transport
        // and the message is sent, so the page's new-window request is served by this same view.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webView);
        resultMsg.sendToTarget();
        return true;
    }

    /**
     * 全屏显示自定义视图
     */
    private void showCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second request while one is showing is refused by telling WebView at once that its
            // view was hidden.
            callback.onCustomViewHidden();
            return;
        }
        // The decor view is the window's root FrameLayout, so the container covers the whole
        // window on top of the activity content.
        FrameLayout parent = (FrameLayout) activity.getWindow().getDecorView();
        customViewContainer = new FullscreenContainer(activity);
        customViewContainer.addView(view, FULLSCREEN_PARAMS);
        parent.addView(customViewContainer, FULLSCREEN_PARAMS);
        customView = view;
        // Passing false means entering fullscreen, so FLAG_FULLSCREEN is set on the window.
        setFullscreenFlag(false);
        customViewCallback = callback;
    }

    protected static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private int getFullscreenFlag(boolean exitFullscreen) {
        // The mask passed to setFlags is always FLAG_FULLSCREEN, so true clears the flag with
        // value 0 and false sets it.
        return exitFullscreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    private void setFullscreenFlag(boolean exitFullscreen) {
        activity.getWindow().setFlags(getFullscreenFlag(exitFullscreen),
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void hideCustomView() {
        // nothing to hide if no custom view is shown
        if (customView == null) return;
        // Hide the custom view.
        setFullscreenFlag(true);
        FrameLayout parent = (FrameLayout) activity.getWindow().getDecorView();
        parent.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        // Called last, after the container is removed from the window, so WebView gets its view
        // back detached.
        customViewCallback.onCustomViewHidden();
    }

    private ValueCallback<Uri[]> filePathCallback;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A chooser still pending from an earlier request is answered with null, so that page
        // input is not left waiting.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
        this.filePathCallback = filePathCallback;
        Intent i = fileChooserParams.createIntent();
        // The chooser is started with request code 1; the activity hands its result to onFileChosen.
        activity.startActivityForResult(i, 1);
        return true;
    }

    /**
     * Answers the page's pending file input with the picked file; a cancelled chooser answers null.
     */
    public void onFileChosen(int resultCode, Intent data) {
        if (filePathCallback != null) {
            // For example, RESULT_OK with data holding one content URI gives a one-element array.
            // A cancel, no intent or no URI gives null.
            filePathCallback.onReceiveValue(resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                    ? null : new Uri[]{data.getData()});
            // Cleared so a later result for the same request is ignored.
            filePathCallback = null;
        }
    }

    class FullscreenContainer extends FrameLayout {
        public FullscreenContainer(Context ctx) {
            super(ctx);
            // The black background fills any area the video does not cover.
            setBackgroundColor(ctx.getResources().getColor(
                    android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch, so taps on the container never reach the page or the activity
            // beneath it.
            return true;
        }
    }
}
