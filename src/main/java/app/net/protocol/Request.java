package app.net.protocol;

import http.xml.ResponseParser;

import core.error.LocalizedException;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Request object to access network.
 */
public interface Request<T, I> extends ResponseParser<T, I> {

    /**
     * Http headers.
     *
     * @return headers of the http request.
     */
    Header[] getHeaders();

    /**
     * Absolute request address. BaseRequest builds it from the configured base url plus its path.
     */
    String getUrl();

    /**
     * Key for encrypt the data.
     *
     * @return secret key
     */
    String getSecretKey();

    /**
     * String representation of the request body
     *
     * @return request body
     */
    String getBodyString();


    /**
     * Raw bytes sent as the request body. BaseRequest returns null when there is no xml body.
     */
    @Deprecated
    byte[] buildPayload() throws LocalizedException;

    /**
     * Set the request mode.
     *
     * @param mode request mode
     * @return request
     */
    Request setMode(int mode);

    /**
     * Whether it is the default mode (0).
     *
     * @return true if mode == 0
     */
    boolean isDefaultMode();

    Object getTag();

    RequestParams getParams();

    String getContentType();

    boolean isCancelable();

    Request withOption(int option);
}
