/*
 * Holds one outgoing request for HttpClient: a changeable URL, a header map that callers fill in
 * place, an optional body, two timeouts and the read-body flag. The registration id is static, so
 * every request in the process shares one value.
 */
package app.net;

import java.util.HashMap;
import java.util.Map;

/**
 * What HttpClient sends: address, headers, timeouts (negative keeps the connection's default),
 * body, and whether the reply body is read.
 */
public class HttpRequest {
    /**
     * The push registration id of this device, set by AppSettings on sign-in and reset.
     */
    private static String registrationId;

    private String url;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Both timeouts start at -1 and nothing in this class changes them.
     */
    private int connectTimeout = -1;
    private int readTimeout = -1;
    private byte[] body;
    /**
     * Starts true, and no setter is shown here, so every request built here reads its reply body.
     */
    private boolean readBody = true;

    public HttpRequest(String url) {
        this.url = url;
    }

    public static void setRegistrationId(String registrationId) {
        HttpRequest.registrationId = registrationId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live map, so callers add headers by putting into it directly.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean shouldReadBody() {
        return readBody;
    }
}
