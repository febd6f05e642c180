/*
 * Bridges screens and the shared HTTP client for one context. execute stamps an option and a mode
 * on a Request; sendRequest then hides the keyboard, shows a progress dialog, checks connectivity
 * and sends the request as POST or GET, tagged with the context so release and cancelRequest can
 * cancel it. Responses reach ResponseHandler, which dismisses the progress dialog, decrypts the
 * body when the request has a body string, lets the request parse it and reports onSuccess. Every
 * failure path runs through handleFailure, notifyFailed and convertError to onFailed, and
 * handleError then either asks for a re-login or shows a toast.
 */
package app;

import core.error.ApiException;
import core.error.DataException;
import core.error.LocalizedException;
import core.error.LoginExpiredException;
import core.error.NetworkException;

import app.net.protocol.BaseRequest;
import app.net.protocol.Request;
import app.util.Base64Util;
import core.util.CryptoUtil;
import app.util.ProgressHelper;
import app.util.ToastUtil;
import core.util.log.AppLogger;

import http.HttpClientHolder;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.cj.R;
import org.xmlpull.v1.XmlPullParserException;

public class ProtocolHelper {
    /**
     * Also cast to Activity in hideKeyboard.
     */
    Context context;
    ProtocolCallback callback;

    public ProtocolHelper(Context context, ProtocolCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * release.
     */
    public void release() {
        // Cancels, with interruption, all requests sent with this context as their tag;
        // cancelRequest does the same.
        HttpClientHolder.getInstance().getClient().cancelRequests(context, true);
    }

    /**
     * cancel Request.
     */
    public void cancelRequest() {
        HttpClientHolder.getInstance().getClient().cancelRequests(context, true);
    }

    public void hideKeyboard() {
        try {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, or the context is not an Activity, the call throws and the
            // empty catch absorbs it.
            im.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
        }

    }

    /**
     * create protocol handler for request.
     */
    public ResponseHandlerInterface createResponseHandler(Request protocol) {
        // Used in place of a null handler passed to sendRequest.
        return new ResponseHandler(protocol);
    }

    /**
     * execute the protocol.
     *
     * @param request
     * @param responseHandler
     * @param execType
     * @param flag
     */
    public void execute(Request request, ResponseHandlerInterface responseHandler, int execType, int flag) {
        // Both are set before sendRequest, which reads request.isCancelable() and isDefaultMode().
        request.withOption(flag);
        request.setMode(execType);
        sendRequest(request, responseHandler);
    }

    /**
     * send the protocol request, and show in the process dialog.
     *
     * @param request
     * @param responseHandler
     */
    void sendRequest(final Request request, final ResponseHandlerInterface responseHandler) {
        hideKeyboard();
        // The progress dialog is shown before the connectivity check, so both the offline branch
        // and the catch branch dismiss it.
        ProgressHelper.getInstance().setCancelable(request.isCancelable()).showIfNeeded(context, request.isDefaultMode());
        AppLogger.getInstance().debug("\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7HTTP REQUEST\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
        if (isNetworkAvailable(context)) {
            AppLogger.getInstance().debug("URL " + request.getUrl());
            try {
                // the cast rejects requests that are not a BaseRequest
                switch (((BaseRequest) request).defaultMethod) {
                    case POST:
                        HttpClientHolder.getInstance().getClient().sendRequest(context, request, responseHandler == null ? createResponseHandler(request) : responseHandler);
                        break;
                    case GET:
                        HttpClientHolder.getInstance().getClient().sendWithParams(context, request, responseHandler == null ? createResponseHandler(request) : responseHandler);
                        break;
                }
            } catch (Exception e) {
                // Exceptions raised while starting the send, including a failed cast, reach
                // callback.onFailed as a failed reply would.
                new ResponseHandler(request).handleFailure(e);
                // Dismissed after the failure is reported.
                ProgressHelper.getInstance().dismiss();
            }
        } else {
            ProgressHelper.getInstance().dismiss();
            ResponseHandlerInterface handler = responseHandler == null ? createResponseHandler(request) : responseHandler;
            // Only a ResponseHandler reports the offline failure; a caller's handler of another
            // type gets no call.
            if (handler instanceof ResponseHandler) {
                ((ResponseHandler) handler).handleFailure(new NetworkException(context.getString(R.string.no_internet)));
            }
        }
    }

    /**
     * LoginExpiredException comes back unchanged, for the callback's onFailed to show the timeout
     * once. The listed timeout, connection, encoding and URL errors become a Throwable carrying a
     * localized message. Anything else passes through unchanged.
     */
    public Throwable convertError(Throwable e) {
        if (!(e instanceof LoginExpiredException)) {
            // The original exception type is lost here, so later instanceof checks see a plain
            // Throwable; keeping LoginExpiredException unchanged is what lets onFailed and
            // handleError still detect it.
            if (e instanceof cz.msebera.android.httpclient.conn.ConnectTimeoutException) {
                return new Throwable(context.getString(R.string.connect_server_timeout));
            } else if (e instanceof cz.msebera.android.httpclient.client.HttpResponseException) {
                return new Throwable(context.getString(R.string.connect_server_error));
            } else if (e instanceof SocketTimeoutException) {
                return new Throwable(context.getString(R.string.socket_timeout));
            } else if (e instanceof cz.msebera.android.httpclient.client.ClientProtocolException) {
                return new Throwable(context.getString(R.string.server_not_response));
            } else if (e instanceof UnsupportedEncodingException || e instanceof LocalizedException) {
                return new Throwable(context.getString(R.string.UnsupportedEncodingException));
            } else if (e instanceof MalformedURLException) {
                return new Throwable(context.getString(R.string.http_host_error));
            }
        }
        return e;
    }

    /**
     * show the error.
     *
     * @param e
     */
    public void handleError(Throwable e) {
        // A LoginExpiredException goes to the callback's onRelogin; any other error becomes an
        // error toast.
        if (e instanceof LoginExpiredException) {
            notifyRelogin(e);
        } else {
            ToastUtil.getInstance().showError(context, e);
        }
    }


    /**
     * default response handler.
     */
    public class ResponseHandler extends AsyncHttpResponseHandler {

        /**
         * May be null, in which case handleContent and handleFailure do nothing and the callback
         * never hears of the reply.
         */
        Request protocol;

        public ResponseHandler(Request protocol) {
            this.protocol = protocol;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // The progress dialog is dismissed first on both the success and the failure path.
            ProgressHelper.getInstance().dismiss();
            try {
                // responseBody can be null on failure; new String(null) then throws, and the empty
                // catch skips that log line.
                AppLogger.getInstance().log(statusCode + "-" + new String(responseBody));
            } catch (Exception e) {
            }
            AppLogger.getInstance().log(error);

            handleFailure(error);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            ProgressHelper.getInstance().dismiss();
            try {
                // Decodes with the platform default charset; decrypted content is decoded as UTF-8
                // instead.
                String content = new String(responseBody);
                handleContent(content);

            } catch (Exception e) {
                AppLogger.getInstance().error(e);
                // processResponse calls callback.onSuccess inside this try, so a parse or decrypt
                // error, or an exception thrown by the callback itself, also ends in onFailed,
                // even after onSuccess has run.
                handleFailure(e);
            }
        }

        public void handleContent(String content) throws DataException, ApiException, IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, XmlPullParserException {
            if (protocol != null) {
                processResponse(protocol, content);
            }
        }

        public void handleFailure(Throwable e) {
            if (protocol != null) {
                notifyFailed(protocol, e);
            }
        }

        public void processResponse(Request protocol, String responseContent) throws DataException,
                ApiException, IOException, InvalidKeyException, NoSuchAlgorithmException,
                InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
                NoSuchPaddingException, XmlPullParserException {
            AppLogger.getInstance().debug("\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7HTTP RESPONSE\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7");
            AppLogger.getInstance().debug(protocol);
            String content = responseContent;
            // A non-null body string means the reply is Base64 text; it is decoded, then decrypted
            // with the body string passed as CryptoUtil.decrypt's second argument.
            if (protocol.getBodyString() != null) {
                byte[] encrypted = Base64Util.decodeBase64(responseContent);
                content = new String(CryptoUtil.decrypt(encrypted, protocol.getBodyString()), "utf-8");
            }
            AppLogger.getInstance().debug(content);
            // Parsing comes before onSuccess, so the callback receives the already parsed request.
            protocol.parse(content);
            if (callback != null) {
                callback.onSuccess(protocol);
            }
        }

        public void notifyFailed(Request request, Throwable error) {
            if (callback != null) {
                // A LoginExpiredException is passed to onFailed unchanged; handleError routes it
                // to onRelogin.
                callback.onFailed(request, convertError(error));
            }
        }

    }

    /**
     * Does nothing when no callback was given.
     */
    public void notifyRelogin(Throwable e) {
        if (callback != null) {
            callback.onRelogin(e);
        }
    }

    /**
     * Implemented by BaseAppCompatFragmentActivity, which passes itself as the callback.
     */
    public interface ProtocolCallback {
        void onSuccess(Request request);

        void onFailed(Request request, Throwable e);

        void onRelogin(Throwable e);
    }

    /**
     * 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // ignore this exception.
            return false;
        }
        return false;
    }

}
