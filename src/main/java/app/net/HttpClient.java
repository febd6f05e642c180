/*
 * Performs blocking HTTP GET and POST calls over HttpURLConnection and turns every outcome into an
 * HttpResponse carrying a status code and a text body, so callers never see an exception. Each
 * request goes through openConnection (direct or through an HTTP proxy, depending on the active
 * mobile network), then gets an SSL socket factory from initSsl when it is HTTPS, then gets
 * headers and timeouts from applyOptions, and is read by readBytes and readResponse. Failures
 * become negative-path codes in the 2998–3007 range. The static sslFailed flag lets one handshake
 * failure change later SSL setup and enable the normalizeUrl retry path.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import sdk.core.log.Logger;
import sdk.core.util.HeaderFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

/**
 *  基于jdk的httpurlconnection
 */
public class HttpClient {
    /**
     * Set once in the static block; openConnection uses it as the host of an HTTP proxy on port
     * 80.
     */
    public static final String proxyHost;
    /**
     * Set once in the static block; used both to turn response bytes into text and to URL-encode
     * query values in buildQuery.
     */
    public static final String charset;
    // Off: a failed handshake is reported, never retried over plain http.
    public static boolean sslFallback = false;
    /**
     * Rebuilt by initSsl on every HTTPS request, so it always reflects the current sslFailed
     * state.
     */
    private static SSLContext sslContext = null;
    private static TrustManager trustManager = null;

    /**
     * Becomes true after the first SSLHandshakeException that is not retried. It makes initSsl
     * seed the context with a SecureRandom and is the first condition of the retry check in get
     * and post.
     */
    private static boolean sslFailed = false;

    /**
     * Rewrites the URL by swapping a table prefix for another and keeping everything after the
     * first five characters. Empty or null input is returned unchanged, and any exception is
     * logged while the original URL is returned.
     */
    private static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;

        try {
            if (url.startsWith(strings[29])) {
                url = strings[30] + url.substring(5);
            }
        } catch (Exception e) {
            Logger.warn(strings[3], strings[28] + e.getMessage());
        }

        return url;
    }

    /**
     * Headers are applied first. A negative timeout leaves the connection's own default in place,
     * and 0 is passed through to the connection as is.
     */
    private static void applyOptions(HttpRequest options, HttpURLConnection conn) {
        if (options == null || conn == null) return;

        applyHeaders(options.getHeaders(), conn);

        if (options.getConnectTimeout() >= 0) {
            conn.setConnectTimeout(options.getConnectTimeout());
        }

        if (options.getReadTimeout() >= 0) {
            conn.setReadTimeout(options.getReadTimeout());
        }
    }

    /**
     * Calling getResponseCode here also sends the request when get skipped reading the body. It
     * copies the code plus two response headers into the response under table keys.
     */
    private static void readResponse(HttpURLConnection conn, HttpResponse response) throws IOException {
        if (conn == null) return;
        response.setCode(conn.getResponseCode());
        response.putHeader(strings[15], conn.getHeaderField(strings[18]));
        response.putHeader(strings[16], conn.getHeaderField(strings[17]));
    }

    /**
     * 初始化SSL配置
     */
    public static void initSsl() {
        // Both branches use the same protocol name. They differ only in the randomness source,
        // which is an explicit SecureRandom after a handshake failure and the provider default
        // otherwise. On any exception sslContext keeps its previous value, which is null on the
        // first call.
        try {
           if (sslFailed) {
                sslContext = SSLContext.getInstance(strings[22]);
                sslContext.init(null, null, new SecureRandom());
            } else {
                // The platform's trust managers check the server's certificate chain.
                sslContext = SSLContext.getInstance(strings[22]);
                sslContext.init(null, null, null);
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.error(strings[3], strings[19] + e.getMessage());
        } catch (KeyManagementException e) {
            Logger.error(strings[3], strings[21] + e.getMessage());
         } catch (Exception e) {
            Logger.error(strings[3], strings[20] + e.getMessage());
        }
    }

    /**
     * 打开http连接
     * @param url String
     * @return HttpURLConnection
     * @throws IOException
     */
    public static HttpURLConnection openConnection(Context context, String url) throws IOException {
        // A proxy is used only when all of these hold: a context is given, the permission named in
        // the table is granted, an active network exists that is not Wi-Fi, and its extra info
        // equals one of three table names. Every other case opens a direct connection.
        URL u = new URL(url);

        URLConnection urlConn = null;

        /* 打开连接 */
        if (context != null && context.getPackageManager().checkPermission(strings[23], context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(strings[27]);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI) {
                String APN_TYPE = ni.getExtraInfo();
                if (APN_TYPE != null && (APN_TYPE.equals(strings[24]) ||
                                         APN_TYPE.equals(strings[26]) ||
                                         APN_TYPE.equals(strings[25]))) {

                    InetSocketAddress socketAddress = new InetSocketAddress(proxyHost, 80);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                    urlConn = u.openConnection(proxy);
                } else {
                    urlConn = u.openConnection();
                }
            } else {
                urlConn = u.openConnection();
            }
        } else {
            urlConn = u.openConnection();
        }

        return (HttpURLConnection)urlConn;
    }

    /**
     * http get请求
     * @param request HttpRequest
     * @return HttpResponse
     */
    public static HttpResponse get(Context context, HttpRequest request) {
        // A null request yields null rather than an error response. Every other path returns a
        // response whose code and content describe the outcome.
        if (request == null) {
            return null;
        }

        HttpResponse response = new HttpResponse(request.getUrl());

        HttpURLConnection conn = null;

        try {
            conn = openConnection(context, request.getUrl());

            // The socket factory must be set before the connection is used, because
            // HttpsURLConnection ignores changes after connect.
            if (conn instanceof HttpsURLConnection) {
                initSsl();
                if (sslContext != null) {
                    ((HttpsURLConnection)conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }

                if (trustManager != null) {
                    ((HttpsURLConnection)conn).setHostnameVerifier((HostnameVerifier)trustManager);
                }
            }

            applyOptions(request, conn);

            // For status codes of 400 and above, HttpURLConnection.getInputStream throws, so such
            // replies land in the IOException branch with code 2998 instead of reaching
            // readResponse.
            if (request.shouldReadBody()) {
                byte[] data = readBytes(conn.getInputStream());
                if (data != null) {
                    response.setContent(new String(data, charset));
                }
            }

            readResponse(conn, response);

        } catch (MalformedURLException e) {
            // This catch must come before IOException because MalformedURLException extends it.
            Logger.error(strings[3], strings[4] + e.getMessage());
            response.setCode(3004);
            response.setContent(strings[0]);
        } catch (IOException e) {
            // 2998 is the default for any IOException. The subclass checks below overwrite both
            // the code and the content.
            response.setCode(2998);
            response.setContent(strings[2]);

            if (e instanceof SocketTimeoutException) {
                response.setCode(3001);
                response.setContent(strings[12]);
            } else if (e instanceof UnknownHostException) {
                response.setCode(3003);
                response.setContent(strings[9]);
            } else if (e instanceof SSLHandshakeException) {
                response.setCode(3005);
                response.setContent(strings[11]);

                // A retry needs all three conditions: a handshake has already failed once,
                // sslFallback is true, and the URL starts with the table prefix. The request
                // object is mutated, so the caller sees the rewritten URL afterwards. The
                // recursive response replaces this one, and the finally block still disconnects
                // this connection.
                if (sslFailed && sslFallback && request.getUrl().startsWith(strings[10])) {
                    Logger.warn(strings[3], strings[14]);

                    //重试，将请求包中的url修改为normalize之后的url
                    request.setUrl(normalizeUrl(request.getUrl()));

                    //递归调用http请求
                    HttpResponse response1 = HttpClient.get(context, request);
                    return response1;
                } else {
                    sslFailed = true;
                }
            }
            // Reached for every IOException that was not retried, including the timeout and
            // unknown-host cases.
            Logger.error(strings[3], strings[8] + e.getMessage());
        } catch (Exception e) {
            Logger.error(strings[3], strings[1] + e.getMessage());
            response.setCode(3006);
            response.setContent(strings[7] + e.getMessage());
        } catch (StackOverflowError e) {
            // This catch bounds runaway recursion through the retry path, reporting it as code
            // 3007 instead of crashing the caller's thread.
            Logger.error(strings[3], strings[5]);
            response.setCode(3007);
            response.setContent(strings[5]);
        } finally {
            // Runs on every exit, including the early return of the retry result.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }


    /**
     * http post请求
     * @param request HttpRequest
     * @return HttpResponse
     */
    public static HttpResponse post(Context context, HttpRequest request) {
        // Follows the same connection, SSL, error-code and retry flow as get, adding a request
        // body.
        if (request == null) {
            return null;
        }

        HttpResponse response = new HttpResponse(request.getUrl());
        HttpURLConnection conn = null;

        try {
            conn = openConnection(context, request.getUrl());

            if (conn instanceof HttpsURLConnection) {
                initSsl();
                if (sslContext != null) {
                    ((HttpsURLConnection)conn).setSSLSocketFactory(sslContext.getSocketFactory());
                }

                if (trustManager != null) {
                    ((HttpsURLConnection)conn).setHostnameVerifier((HostnameVerifier)trustManager);
                }
            }

            applyOptions(request, conn);

            // The method must be set before getOutputStream is called; setDoOutput(true) is what
            // makes that stream available.
            conn.setRequestMethod(strings[13]);
            /* 设置是否向HttpURLConnection输出 */
            conn.setDoOutput(true);
            /* 设置是否从httpUrlConnection读入 */
            conn.setDoInput(true);

            byte[] data = request.getBody();
            if (data != null) {
                // A null body skips the write, so the request is sent without content.
                conn.getOutputStream().write(data) ;
            }

            if (request.shouldReadBody()) {
                byte[] resultData = readBytes(conn.getInputStream());
                if (resultData != null) {
                    response.setContent(new String(resultData, charset));
                }
            }

            readResponse(conn, response);

        } catch (MalformedURLException e) {
            Logger.error(strings[3], strings[4] + e.getMessage());
            response.setCode(3004);
            response.setContent(strings[0]);
        } catch (IOException e) {
            response.setCode(2998);
            response.setContent(strings[2]);

            if (e instanceof SocketTimeoutException) {
                response.setCode(3001);
                response.setContent(strings[12]);
            } else if (e instanceof UnknownHostException) {
                response.setCode(3003);
                response.setContent(strings[9]);
            } else if (e instanceof SSLHandshakeException) {
                response.setCode(3005);
                response.setContent(strings[11]);

                if (sslFailed && sslFallback && request.getUrl().startsWith(strings[10])) {
                    Logger.warn(strings[3], strings[6]);

                    request.setUrl(normalizeUrl(request.getUrl()));

                    HttpResponse response1 = HttpClient.post(context, request);
                    return response1;
                } else {
                    sslFailed = true;
                }
            }
            Logger.error(strings[3], strings[8] + e.getMessage());
        } catch (Exception e) {
            Logger.error(strings[3], strings[1] + e.getMessage());
            response.setCode(3006);
            response.setContent(strings[7] + e.getMessage());
        } catch (StackOverflowError e) {
            Logger.error(strings[3], strings[5]);
            response.setCode(3007);
            response.setContent(strings[5]);
        } finally {
            if (conn != null) {
                conn.disconnect() ;
            }
        }

        return response;
    }

    /**
     * A null or empty map gives an empty string. Values are encoded with charset while keys are
     * appended as they are. If an exception occurs, the loop stops and whatever was built so far
     * is returned.
     */
    public static String buildQuery(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("");
        if (map == null || map.size() <= 0) {
            return sb.toString();
        }

        try {
            for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                sb.append(entry.getKey()).append("")
                  .append(URLEncoder.encode(entry.getValue(), charset));

                if (it.hasNext()) {
                    sb.append("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then closes it. An empty stream
     * gives a zero-length array, never null.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        int byteBufferLength = 1024;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream() ;
        byte[] buffer = new byte[byteBufferLength];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0 , len);
        }
        inputStream.close();
        byte[] data = byteArrayOutputStream.toByteArray();
        return data;
    }

    /**
     * 添加请求header
     * @param headers Map<String, String>
     * @param conn HttpURLConnection
     */
    public static void applyHeaders(Map<String, String> headers, HttpURLConnection conn) {
        // Keys that HeaderFilter rejects are dropped silently. setRequestProperty replaces any
        // value already set for the same key.
        if (headers == null || headers.size() == 0 || conn == null) return;

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!HeaderFilter.isFiltered(entry.getKey())) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    // 按位置循环异或解码字符串
    private static String decode(String encoded) {
        // XORs each character with a key picked by its position modulo 5, cycling through 57, 116,
        // 65, 118 and 20. For example, index 7 gives 7 % 5 = 2, so that character is XORed with
        // 65. Because XOR is its own inverse, the same routine also encodes.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k = i % 5;
            chars[i] = (char) (chars[i] ^ (k != 0 ? k != 1 ? k != 2 ? k != 3 ? 20 : 118 : 65 : 116 : 57));
        }
        return new String(chars).intern();
    }

    /**
     * Holds 32 entries: log tags, messages, header names, protocol and permission names, and URL
     * prefixes. All are filled in the static block before any method runs.
     */
    private static final String strings[];
    static {
        // 解码字符串表
        proxyHost = decode("");
        charset = decode("");

        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[32];
        // Indexes 0 to 31 map one to one, so every strings[n] used above must be below 32.
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;

        new SimpleDateFormat(strings[31], Locale.ENGLISH);
    }
}
