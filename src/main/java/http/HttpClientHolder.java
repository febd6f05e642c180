package http;

import android.content.Context;

import app.exception.LocalizedException;

import config.AppInfo;

import app.net.protocol.Request;

import d.d.a.a.m_2;

import e.a.a.a.j0.t.j;
import e.a.a.a.k;

/**
 * One holder and one shared client serve the whole process, and newClient hands back that same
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

    public DownloadHttpClient newClient() {
        // These settings are reapplied on every newClient call and affect every user of the shared
        // client.
        client.z(5000);
        client.v(20);
        client.w(0, 5000);
        client.y(AppInfo.getUserAgent());
        return client;

    }

    public class DownloadHttpClient extends d.d.a.a.a_2 {
        Request request;

        /**
         * Returns null when the bytes cannot be wrapped.
         */
        public k toEntity(byte[] data) {
            try {
                return new e.a.a.a.o0.d_2(data);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * The request is kept in a field so that t can tag the handle. The shared client holds
         * only the latest request.
         */
        public void sendRequest(Context context, Request request, m_2 handler) throws LocalizedException {
            byte[] data = request.buildPayload();
            this.request = request;
            // A non-null payload is sent as an entity body, and otherwise the request's params are
            // sent.
            if (data != null) {
                s(context, request.getUrl(), request.getHeaders(), this.toEntity(data), request.getContentType(), handler);
            } else {
                r(context, request.getUrl(), request.getHeaders(), request.getParams(), request.getContentType(), handler);
            }
        }

        @Override
        protected d.d.a.a.k t(e.a.a.a.q0.h.k client, e.a.a.a.v0.e_2 httpContext,
                                   j uriRequest, String contentType, m_2 responseHandler, Context context) {
            // The handle is tagged with the tag of the request last stored by sendRequest.
            d.d.a.a.k handle = super.t(client, httpContext, uriRequest, contentType, responseHandler, context);
            handle.d(request.getTag());
            return handle;
        }

        public void sendWithParams(Context context, Request request, m_2 handler) {
            j(context, request.getUrl(),
                    request.getHeaders(), request.getParams(), handler);
        }

        public void sendGet(Context context, String url, m_2 handler) {
            i(context, url, handler);
        }
    }
}
