/*
 * Collects what came back for one URL. The URL is fixed at construction, while the code, the
 * content and the headers are set afterwards by the client.
 */
package app.net;

import java.util.HashMap;
import java.util.Map;

/**
 * What HttpClient got back: status code (or its own error code), body text and the headers it
 * keeps.
 */
public class HttpResponse {
    private final String url;
    /**
     * Stays 0 until setCode is called.
     */
    private int code;
    private String content;
    private final Map<String, String> headers = new HashMap<>();

    public HttpResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    /**
     * Names are matched exactly as given, and a second put with the same name replaces the earlier
     * value.
     */
    public void putHeader(String name, String value) {
        headers.put(name, value);
    }
}
