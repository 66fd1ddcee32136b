/*
 * Prepares HttpURLConnection objects for the SDK's HTTP clients and keeps the session state they
 * share: a static cookie store and a static bearer token used by every instance. Subclasses call
 * initConnection before connecting. It sets timeouts, device and request-id headers, replays
 * stored cookies and the token, and for HTTPS installs a TLS socket factory. After a successful
 * response they call handleCookies and handleJsonWebToken, so later requests carry whatever the
 * server set.
 */
package tv.caldalin.android.sdk.internal.transport;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import tv.caldalin.android.sdk.BasicMetadataProvider;
import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.IOUtils;

public class BasicHttpClient {

    IMetadataProvider metadataProvider;
    static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Static, so cookies received through any instance are sent by all of them.
     */
    static java.net.CookieManager msCookieManager;
    /**
     * An empty token means no Authorization header is sent; it is replaced whenever a response
     * carries a non-empty jwt header.
     */
    public static String jsonWebToken = "";
    public static String TAG = "wire";

    static {
        msCookieManager = new CookieManager();


    }

    @Deprecated
    public BasicHttpClient(Context ctx) {
        this(ctx, new BasicMetadataProvider());
    }

    public BasicHttpClient(Context ctx, IMetadataProvider metadataProvider1) {
        metadataProvider = metadataProvider1;

    }

    protected void initHttpsConnection(HttpsURLConnection connection) throws TransportException {
        Log.d("BasicHttpClient", "initHttpsConnection ");
        try {
            CertificateFactory.getInstance("X.509");

            // Trust the system CA store
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default CA certificates.
            tmf.init((KeyStore) null);

            // Takes the first trust manager as the X.509 one; server chains are checked by
            // delegating to it.
            final X509TrustManager origTrustmanager = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager mytrustmanager = new X509TrustManager() {

                public X509Certificate[] getAcceptedIssuers() {
                    return origTrustmanager.getAcceptedIssuers();
                }

                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    origTrustmanager.checkServerTrusted(chain, authType);
                }

            };

            final TrustManager[] tma = new TrustManager[1];
            tma[0] = mytrustmanager;


            KeyStore keyStore = KeyStore.getInstance("pkcs12");
            // Loading with a null stream yields an empty key store, so the key managers built from
            // it have no client certificate to present.
            keyStore.load(null, "".toCharArray());

            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore, "".toCharArray());

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), tma, null);

            connection.setSSLSocketFactory(context.getSocketFactory());


        } catch (Exception e) {
            Log.e("HTTP", "", e);
            // Any setup failure is logged and surfaced as a TransportException, so the request is
            // never attempted.
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly((Closeable) null);
        }
    }

    protected void initConnection(HttpURLConnection connection, IMetadataProvider metadataProvider) throws TransportException {
        // Both limits are 30 seconds; LongPollingHttpClient sets the read timeout to 0 after
        // calling this.
        connection.setReadTimeout(30000);
        connection.setConnectTimeout(30000);
        String macAddresId = metadataProvider.getUID();
        if (macAddresId != null)
            macAddresId = macAddresId.toUpperCase();
        Log.d("BasicHttpClient", "initConnection ");
        connection.setRequestProperty("x-caldalin-mac-address", macAddresId);
        connection.setRequestProperty("User-Agent", "CaldaLin Android app/" + metadataProvider.getAppVersion());
        // A fresh random UUID per connection, so every request carries a distinct id.
        connection.setRequestProperty("x-caldalin-request-id", UUID.randomUUID().toString());


        if (msCookieManager.getCookieStore().getCookies().size() > 0) {
            // Stored cookies are joined with ";" using each cookie's string form, e.g. cookies a=1
            // and b=2 become "a=1;b=2".
            connection.setRequestProperty("Cookie",
                    TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
        }

        if (!jsonWebToken.isEmpty()) {
            connection.setRequestProperty("Authorization", "Bearer " + jsonWebToken);
        }

        if (connection instanceof HttpsURLConnection) {
            initHttpsConnection((HttpsURLConnection) connection);
        }
    }

    void handleCookies(HttpURLConnection urlConnection) {

        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
        List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

        if (cookiesHeader != null) {
            for (String cookie : cookiesHeader) {
                // Only the first cookie parsed from each Set-Cookie value is kept. It is stored
                // with a null URI, and initConnection sends every stored cookie with each request
                // whatever the host.
                msCookieManager.getCookieStore().add(
                        null
                        , HttpCookie.parse(cookie).get(0));
            }
        }
    }

    void handleJsonWebToken(HttpURLConnection urlConnection) {

        String token = urlConnection.getHeaderField("jwt");
        if (token != null && !token.isEmpty())
            jsonWebToken = token;
    }

    /**
     * Builds a form body by URL-encoding each key and value as UTF-8 and joining the pairs with
     * "&"; for {"a b": "c&d"} the result is "a+b=c%26d". Pair order follows HashMap iteration, so
     * it is unspecified.
     */
    protected String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    protected void disableConnectionReuseIfNecessary() {
        // Turn off HTTP keep-alive before Froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This system property affects every HTTP connection in the process, and is set only
            // below API level 8.
            System.setProperty("http.keepAlive", "false");
        }
    }

}
