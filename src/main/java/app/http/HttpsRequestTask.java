/*
 * Runs one HTTPS request on an AsyncTask worker thread, using the first execute argument as the
 * URL and a method fixed at construction. Headers come from addHeader or the public map, and the
 * body from the public field; both must be set before execute. The connection gets its own TLS
 * context whose trust manager and hostname verifier only log, when debug is on, and then defer to
 * the platform defaults. The callback runs on the worker thread with true and the response text
 * for status 200, or with false and an error text otherwise, matching the returned flag.
 */
package app.http;

import android.os.AsyncTask;
import android.util.Log;

import app.expression.DebugFlags;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.InvalidParameterException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsRequestTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Gates every Log.d call in this class; the value is fixed when the class loads.
     */
    private final static boolean debug = DebugFlags.DEBUG;
    public String method;
    public HttpsCallback listener;
    public Map<String, String> headers;
    public String body;

    public interface HttpsCallback {
        void onResult(boolean ok, String str);
    }

    /**
     * A null method is rejected here, so the later method.equals calls can rely on it being set.
     */
    public HttpsRequestTask(String method, HttpsCallback l) {
        if (null == method) {
            throw new InvalidParameterException("metho cannot be null");
        }
        this.method = new String(method);
        this.listener = l;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        HttpsURLConnection la_connection = null;
        try {
            // Create a trust manager that delegates to the platform's default certificate checks
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // manager it returns is cast and used as the X509 one.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            // Every check forwards to the default manager, so certificates are accepted or
            // rejected exactly as by the platform; the wrapper only adds debug logging.
            TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    if (debug) Log.d("HttpsRequest", "checkClientTrusted");
                    defaultTrustManager.checkClientTrusted(arg0, arg1);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                        throws CertificateException {
                    if (debug) Log.d("HttpsRequest", "checkServerTrusted");
                    defaultTrustManager.checkServerTrusted(arg0, arg1);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    if (debug) Log.d("HttpsRequest", "getAcceptedIssuers");
                    return defaultTrustManager.getAcceptedIssuers();
                }
            }};

            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so the client presents no certificate of its own; only
            // the wrapped trust manager takes part in the handshake.
            sslContext.init(null, trustManagers, new SecureRandom());

            la_connection = (HttpsURLConnection) new URL(strings[0]).openConnection();
            la_connection.setDoInput(true);
            // Output is enabled for any POST, even one with no body, whereas the body write
            // further down also requires body to be set.
            la_connection.setDoOutput(method.equals("POST"));
            la_connection.setSSLSocketFactory(sslContext.getSocketFactory());
            // Hostname checks go to the default verifier, which alone decides the result; the
            // override adds only the debug log.
            la_connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostName, SSLSession session) {
                    if (debug) Log.d("HttpsRequest", "verify, hostName:" + hostName);
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
                }
            });
            if (null != method) {
                la_connection.setRequestMethod(method);
            }
            if (null != headers) {
                for (Map.Entry<String, String> elem : headers.entrySet()) {
                    if (debug)
                        Log.d("HttpsRequest", "head, " + elem.getKey());
                    la_connection.setRequestProperty(elem.getKey(), elem.getValue());
                }
            }

            if (debug) Log.d("HttpsRequest", "method:" + method);
            // The body is written before connect() so its bytes go out with the request.
            // Content-Length uses the platform default charset, so with Android's UTF-8 a body "é"
            // logs length 1 but sends 2 bytes.
            if (method.equals("POST")) {
                if (null != body) {
                    if (debug) Log.d("HttpsRequest", "body length:" + body.length());
                    byte[] bytes = body.getBytes();
                    la_connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    OutputStream outStream = la_connection.getOutputStream();
                    outStream.write(bytes, 0, bytes.length);
                    outStream.close();
                }
            }
            la_connection.connect();
            // Only 200 is success; other 2xx codes such as 204 are reported as failures.
            if (la_connection.getResponseCode() == 200) {
                // The response is read only when a listener exists. Lines are joined without their
                // breaks, so "a\nb" arrives as "ab".
                if (this.listener != null) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(la_connection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String inputLine = null;
                    while ((inputLine = in.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    in.close();
                    if (debug)
                        Log.d("HttpsRequest", "https connec:" + buffer.toString());
                    listener.onResult(true, buffer.toString());
                }
                la_connection.disconnect();
                return true;
            } else {
                if (debug)
                    Log.d("HttpsRequest", "https connec failed:" + la_connection.getResponseCode() + ",msg:" + la_connection.getResponseMessage());
                if (null != listener) {
                    // The failure text carries the status and reason, e.g. "https errorcode: 404,
                    // message: Not Found".
                    listener.onResult(false, "https errorcode: " + la_connection.getResponseCode() + ", message: " + la_connection.getResponseMessage());
                }
                la_connection.disconnect();
                return false;
            }
        } catch (Exception e) {
            // Any exception, including a handshake or certificate failure raised through the trust
            // manager, ends here with the same generic message.
            e.printStackTrace();
            if (la_connection != null) {
                la_connection.disconnect();
            }
            if (null != listener) {
                listener.onResult(false, "https error:" + "unknown");
            }
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // after work completed
        super.onPostExecute(aBoolean);
        if (getStatus() != Status.RUNNING) {
            cancel(true);
        }
    }


    /**
     * Creates the header map on first use, and a repeated name replaces the earlier value as a
     * HashMap key. It must be called before execute, since doInBackground reads the map on the
     * worker thread.
     */
    public void addHeader(String name, String value) {
        if (null == this.headers) {
            headers = new HashMap<>();
        }
        headers.put(name, value);
    }

}
