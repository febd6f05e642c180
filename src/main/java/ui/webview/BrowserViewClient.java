package ui.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links in the view and drives CustomWebView's progress bar: shown from the start of a
 * page load, hidden when it finishes. Other schemes (tel:, mailto:...) go to the system.
 */
public class BrowserViewClient extends WebViewClient {

    private final Context context;

    public BrowserViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            view.loadUrl(url);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no app handles this scheme; the page stays as it is
            }
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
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
