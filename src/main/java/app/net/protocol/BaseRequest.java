/*
 * Base for network requests. The URL is the configured base URL followed by the subclass path. The
 * payload is the XML body, which is encrypted and Base64-encoded when a secret key exists, taken
 * as UTF-8 bytes and followed by any file bytes. Headers are collected through addHeader and
 * returned as an array. Equality and hashing use only the class name, so requests of one class
 * count as the same request.
 */
package app.net.protocol;

import core.config.AppConfig;
import core.error.LocalizedException;
import app.util.Base64Util;
import core.util.CryptoUtil;
import core.util.log.AppLogger;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Request
 */
public abstract class BaseRequest<T, I> implements Request<T, I> {
    public String url;
    public String secretKey;
    Object tag;
    /**
     * Static and mutable, so a change here applies to every request class.
     */
    public static HttpMethod defaultMethod = HttpMethod.POST;
    /**
     * 0 is the default mode, as tested by isDefaultMode.
     */
    private int mode = 0;
    List<Header> headers = new ArrayList<>();
    boolean cancelable = false;

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Http method type.
     */
    public enum HttpMethod {
        POST, GET
    }

    protected AppLogger logger = AppLogger.getInstance();

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public byte[] buildPayload() throws LocalizedException {
        byte[] payload;
        try {
            String xmlData = getXmlBody();
            // A null body yields a null payload, and any file data is then not sent.
            if (xmlData == null) {
                return null;
            }
            // With a key, the encrypted bytes are Base64-encoded, and that text replaces the XML
            // before it is turned into bytes.
            if (this.getSecretKey() != null) {
                byte[] secretData = CryptoUtil.encrypt(xmlData.getBytes("utf-8"), this.getSecretKey());
                xmlData = Base64Util.bytesToString(secretData);
            }
            byte[] configData = xmlData.getBytes("utf-8");
            byte[] fileData = getFileData();
            int contentLength = configData.length;
            // File bytes follow the body directly. A 10-byte body and 5 file bytes give a 15-byte
            // payload, with the file starting at offset 10.
            if (fileData != null) {
                payload = new byte[contentLength + fileData.length];
                System.arraycopy(configData, 0, payload, 0, configData.length);
                System.arraycopy(fileData, 0, payload, configData.length, fileData.length);
            } else {
                payload = configData;
            }
        } catch (Exception e) {
            logger.error(e);
            throw new LocalizedException(e.getMessage());
        }
        return payload;
    }


    public void addHeader(String key, String value) {
        this.headers.add(new cz.msebera.android.httpclient.message.BasicHeader(key, value));
    }

    @Override
    public Header[] getHeaders() {
        // Every call logs each header at debug level before the array is built.
        for (Header headerParams : headers) {
            logger.debug(headerParams.getName() + " = " + headerParams.getValue());
        }
        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * Binary data appended after the xml body.
     *
     * @return file data
     */
    public byte[] getFileData() {
        // Null by default, so the payload is the body alone.
        return null;
    }

    @Override
    public String getUrl() {
        // Plain concatenation with no separator added, so the path must supply any slash it needs.
        return AppConfig.getInstance().getBaseUrl() + getPath();
    }

    /**
     * Xml body of the request.
     *
     * @return xml body
     */
    public String getXmlBody() {
        // Null by default, which makes buildPayload return null.
        return null;
    }

    /**
     * Only class names are compared, so url, headers, tag and mode do not affect equality.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        BaseRequest protocol = (BaseRequest) obj;
        return protocol.getClass().getName().equals(this.getClass().getName());
    }

    /**
     * Matches equals: requests of one class share a hash code.
     */
    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }

    /**
     * The option is ignored and the same instance is returned.
     */
    public Request withOption(int option) {
        return this;
    }

    @Override
    public Request setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public boolean isDefaultMode() {
        return mode == 0;
    }

    public String toString() {
        return this.getClass().getName();
    }

    /**
     * Path appended to the base url.
     *
     * @return request path
     */
    protected abstract String getPath();

}
