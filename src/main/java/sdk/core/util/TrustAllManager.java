package sdk.core.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts every certificate chain and every host name.
 */
public class TrustAllManager implements X509TrustManager, HostnameVerifier {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // every client chain is accepted
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // every server chain is accepted
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
