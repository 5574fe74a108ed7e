package me.garsavio.G7Annotation.Network.Http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory that trusts the system's certificate authorities plus the certificates of
 * the given KeyStore. As an Apache SSLSocketFactory it creates its sockets from that trust, and
 * getSSLSocketFactory() gives the same for HttpsURLConnection.
 */
public class SSLSocketFactoryEx extends org.apache.http.conn.ssl.SSLSocketFactory {

    private final SSLContext mSSLContext;

    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        mSSLContext = createContext(truststore);
    }

    public javax.net.ssl.SSLSocketFactory getSSLSocketFactory() {
        return mSSLContext.getSocketFactory();
    }

    @Override
    public Socket createSocket() throws IOException {
        return mSSLContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        return mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    private static SSLContext createContext(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        final List<X509TrustManager> managers = new ArrayList<X509TrustManager>();
        addTrustManagers(managers, null);
        // An empty store adds nothing; a trust manager over it would reject every certificate.
        if (truststore != null && truststore.size() > 0) {
            addTrustManagers(managers, truststore);
        }
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                CertificateException last = new CertificateException("no trust manager");
                for (X509TrustManager manager : managers) {
                    try {
                        manager.checkClientTrusted(chain, authType);
                        return;
                    } catch (CertificateException e) {
                        last = e;
                    }
                }
                throw last;
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                CertificateException last = new CertificateException("no trust manager");
                for (X509TrustManager manager : managers) {
                    try {
                        manager.checkServerTrusted(chain, authType);
                        return;
                    } catch (CertificateException e) {
                        last = e;
                    }
                }
                throw last;
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                List<X509Certificate> issuers = new ArrayList<X509Certificate>();
                for (X509TrustManager manager : managers) {
                    for (X509Certificate certificate : manager.getAcceptedIssuers()) {
                        issuers.add(certificate);
                    }
                }
                return issuers.toArray(new X509Certificate[issuers.size()]);
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, null);
        return context;
    }

    private static void addTrustManagers(List<X509TrustManager> managers, KeyStore keyStore)
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                managers.add((X509TrustManager) manager);
            }
        }
    }
}
