package http;

import android.content.Context;

import core.error.LocalizedException;

import config.AppInfo;

import app.net.protocol.Request;

import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

/**
 * One holder and one shared client serve the whole process, and getClient hands back that same
 * client rather than a new one.
 */
public class HttpClientHolder {

    static HttpClientHolder instance = new HttpClientHolder();

    DownloadHttpClient client = new DownloadHttpClient();

    private HttpClientHolder() {

    }

    public static HttpClientHolder getInstance() {
        return instance;
    }

    public DownloadHttpClient getClient() {
        // These settings are reapplied on every getClient call and affect every user of the shared
        // client.
        client.setTimeout(5000);
        client.setMaxConnections(20);
        client.setMaxRetriesAndTimeout(0, 5000);
        client.setUserAgent(AppInfo.getUserAgent());
        return client;

    }

    public class DownloadHttpClient extends com.loopj.android.http.AsyncHttpClient {
        Request request;

        /**
         * Returns null when the bytes cannot be wrapped.
         */
        public HttpEntity toEntity(byte[] data) {
            try {
                return new cz.msebera.android.httpclient.entity.ByteArrayEntity(data);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * The request is kept in a field so that sendRequest below tags the handle. The shared
         * client holds only the latest request.
         */
        public void sendRequest(Context context, Request request, ResponseHandlerInterface handler) throws LocalizedException {
            byte[] data = request.buildPayload();
            this.request = request;
            // A non-null payload is sent as an entity body, and otherwise the request's params are
            // sent.
            if (data != null) {
                post(context, request.getUrl(), request.getHeaders(), this.toEntity(data), request.getContentType(), handler);
            } else {
                post(context, request.getUrl(), request.getHeaders(), request.getParams(), request.getContentType(), handler);
            }
        }

        @Override
        protected com.loopj.android.http.RequestHandle sendRequest(cz.msebera.android.httpclient.impl.client.DefaultHttpClient client, cz.msebera.android.httpclient.protocol.HttpContext httpContext,
                                   HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // The handle is tagged with the tag of the request last stored by sendRequest or
            // sendWithParams; a plain sendGet has none.
            com.loopj.android.http.RequestHandle handle = super.sendRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
            if (request != null)
                handle.setTag(request.getTag());
            return handle;
        }

        public void sendWithParams(Context context, Request request, ResponseHandlerInterface handler) {
            this.request = request;
            get(context, request.getUrl(),
                    request.getHeaders(), request.getParams(), handler);
        }

        public void sendGet(Context context, String url, ResponseHandlerInterface handler) {
            this.request = null;
            get(context, url, handler);
        }
    }
}
