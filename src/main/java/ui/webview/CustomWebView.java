/*
 * A WebView that enables JavaScript and DOM storage, turns off caching and cross access from file
 * URLs, and lays a thin horizontal progress bar over its top edge. A chrome client feeds page
 * progress in through setProgress. showProgress reveals the bar, and resetState hides it again and
 * takes focus. Zoom is switched on only while more than one pointer is down, by toggling the zoom
 * settings on each touch. A long press on an image offers to download it into the cache folder and
 * reports the outcome with a toast.
 */
package ui.webview;

import app.util.FileUtil;
import app.util.ToastUtil;

import download.DownloadListener;
import download.DownloadManager;
import download.DownloadResult;
import download.info.DownloadInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import org.cj.R;

/**
 * @describe WebView
 */
public class CustomWebView extends WebView implements View.OnLongClickListener {

    private Context hostContext;
    /**
     * Static and shared by all instances, so checkReflectionMethods does its lookups only for the
     * first view created in the process.
     */
    private static boolean methodsLoaded = false;
    /**
     * Value reported by getProgress. 100 means idle, and resetState puts it back to 100.
     */
    private int progressValue = 100;
    private String loadedUrl;
    ProgressBar progressBar;


    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for building the save dialog and the toasts in onLongClick.
        this.hostContext = context;
        configureSettings();
        initProgressBar();
        checkReflectionMethods();
    }


    /**
     * 的设置WebView的属性，让它更适合我们应用。
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureSettings() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        // File URLs may not read other file URLs or any other origin. These setters exist from
        // Jelly Bean on, so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 开启硬件加速，渲染页面
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later also allow http content in https pages in compatibility mode.
            // From KitKat on the view is hardware layered, while Honeycomb up to KitKat is forced
            // onto a software layer. Below Honeycomb no layer type is set.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB
                && currentApiVersion < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Pages are always loaded from the network and never from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 长按保存图片
        this.setOnLongClickListener(this);

    }

    /* progressBar */
    void initProgressBar() {
        // Uses the horizontal style, so the values from setProgress fill a bar from left to right.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params place the bar at x 0, y 0, full width and 3 pixels high, on top of
        // the page content.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3, 0, 0);
        progressBar.setLayoutParams(params);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.horizontal_progress));
        // The bar is added as a child of the WebView itself and stays visible until resetState
        // hides it.
        addView(progressBar);
    }

    /**
     * 根据当前手势加载网页的时候 设置可以缩放或者不可以缩放
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The raw action is compared without masking, so it still carries the pointer index, which
        // is why the pointer-numbered constants are listed. Actions from pointers those constants
        // don't cover fall through and leave the zoom settings as they are.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_1_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN:
                int pointCount = ev.getPointerCount();
                // Zoom is allowed only while two or more fingers are down. A pinch can zoom, but a
                // one-finger touch turns zoom and its controls off.
                if (pointCount > 1) {
                    getSettings().setBuiltInZoomControls(true);
                    getSettings().setSupportZoom(true);
                } else {
                    getSettings().setBuiltInZoomControls(false);
                    getSettings().setSupportZoom(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_1_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
                // Any finger lift turns zoom off again, even while other fingers stay down.
                getSettings().setBuiltInZoomControls(false);
                getSettings().setSupportZoom(false);
                break;
        }
        // The settings are changed before WebView sees the event, so it handles this touch with
        // them already in place.
        return super.onTouchEvent(ev);
    }

    @Override
    public void loadUrl(String url) {
        // Remembered for getLoadedUrl. Other load methods such as loadData are not overridden and
        // do not update it.
        this.loadedUrl = url;
        super.loadUrl(url);
    }

    @Override
    public int getProgress() {
        // Returns the stored value, not WebView's own progress, so it reads 100 after resetState
        // until the next setProgress.
        return this.progressValue;
    }

    public void setProgress(int value) {
        this.progressValue = value;
        progressBar.setProgress(value);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Marks progress as complete, hides the bar, and requests focus both normally and from touch
     * mode so the page gets input again.
     */
    public void resetState() {
        this.progressValue = 100;
        progressBar.setVisibility(GONE);
        this.requestFocus();
        this.requestFocusFromTouch();
    }

    public String getLoadedUrl() {
        return loadedUrl;
    }

    public void clearLoadedUrl() {
        loadedUrl = null;
    }


    /**
     * Looks up optional WebView methods once by reflection and logs those that are missing.
     */
    private void checkReflectionMethods() {
        // Each lookup only checks that a method exists, and the Method objects are discarded. The
        // two pairs are tried separately, so a failure in the first pair is logged without
        // skipping the second. Within a pair, a missing first method means the second is not
        // looked up.
        if (!methodsLoaded) {
            try {
                WebView.class.getMethod("onPause");
                WebView.class.getMethod("onResume");
            } catch (SecurityException e) {
                Log.e(CustomWebView.class.getSimpleName(),
                        "loadMethods(): " + e.getMessage());

            } catch (NoSuchMethodException e) {
                Log.e(CustomWebView.class.getSimpleName(),
                        "loadMethods(): " + e.getMessage());
            }

            try {
                WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
                WebView.class.getMethod("notifyFindDialogDismissed");
            } catch (SecurityException e) {
                Log.e(CustomWebView.class.getSimpleName(),
                        "loadMethods(): " + e.getMessage());

            } catch (NoSuchMethodException e) {
                Log.e(CustomWebView.class.getSimpleName(),
                        "loadMethods(): " + e.getMessage());
            }

            // Set after both pairs even when lookups failed, so each failure is logged only once
            // per process.
            methodsLoaded = true;
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    @Override
    public boolean onLongClick(View view) {
        // The hit test describes the page element under the last touch. The cast holds because
        // this listener is registered only on this view.
        WebView.HitTestResult result = ((WebView) view).getHitTestResult();
        if (null == result) return false;
        int type = result.getType();
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) return false; // 用户点击的类型

        if (type == WebView.HitTestResult.IMAGE_TYPE) { // 长按展示保存图片
            // For an image hit, getExtra holds the image URL that is captured by the dialog's
            // button handler.
            String imgurl = result.getExtra();
            final AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
            builder.setTitle(R.string.save_pic_local);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty or null URL just closes the dialog without downloading anything.
                    if (!TextUtils.isEmpty(imgurl)) {
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.setUrl(imgurl);
                        // The image is stored under DCIM/Camera inside FileUtil.cachePath.
                        downloadInfo.setPath(FileUtil.cachePath
                                + "/DCIM/Camera/");
                        DownloadManager.getInstance(hostContext).download(
                                downloadInfo, new DownloadListener() {

                                    @Override
                                    public void onResult(DownloadResult downloadResult) {
                                        // STATUS_COMPLETE shows the success toast and STATUS_ERROR
                                        // the failure toast. Any other status shows nothing.
                                        switch (downloadResult.getStatus()) {
                                            case DownloadInfo.STATUS_COMPLETE:
                                                ToastUtil.getInstance().showShort(
                                                        hostContext.getApplicationContext(),
                                                        getContext().getString(
                                                                R.string.save_success));
                                                break;
                                            case DownloadInfo.STATUS_ERROR:
                                                ToastUtil.getInstance().showShort(
                                                        hostContext.getApplicationContext(),
                                                        getContext().getString(
                                                                R.string.save_failed));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    }
                    // The dialog closes right after download is called, and the outcome arrives
                    // later through the listener.
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        // Returns false in every case, so the long press is never consumed and WebView's default
        // long-press handling still runs.
        return false;
    }
}
