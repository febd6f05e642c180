/*
 * Handles page events for any WebView; for a CustomWebView it also resets and shows the progress
 * when a page starts and calls resetState when it finishes.
 */
package ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links in the view and drives CustomWebView's progress bar: shown from the start of a
 * page load, hidden when it finishes.
 */
public class BrowserViewClient extends WebViewClient {

    public BrowserViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the url here and returning true keeps every clicked link inside this view
        // instead of handing it to an outside browser.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Other WebView types get only the link handling.
        if (view instanceof CustomWebView) {
            ((CustomWebView) view).setProgress(0);
            ((CustomWebView) view).showProgress();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof CustomWebView) {
            ((CustomWebView) view).resetState();
        }
    }
}
