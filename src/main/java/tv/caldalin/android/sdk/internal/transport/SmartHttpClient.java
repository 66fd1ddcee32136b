/*
 * Issues GET, POST and HEAD requests on HttpURLConnection, using BasicHttpClient for connection
 * setup and session state. Each request opens a connection, runs initConnection, sets the method,
 * connects and requires status 200. GET and POST then record cookies and the token and return the
 * buffered body, which the caller must close; getAsString and consume close it themselves. A GET
 * answered with 401 and an error body raises SdpHttpUnauthorizedException, and other failures are
 * wrapped in TransportException.
 */
package tv.caldalin.android.sdk.internal.transport;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;

public class SmartHttpClient extends BasicHttpClient {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    @Deprecated
    public SmartHttpClient(Context context) {
        super(context);
    }

    public SmartHttpClient(Context ctx, IMetadataProvider metadataProvider) {
        super(ctx, metadataProvider);
        // Only this constructor applies the keep-alive setting; the deprecated one goes straight
        // to BasicHttpClient's constructors and skips it.
        disableConnectionReuseIfNecessary();
    }

    public InputStream getAsInputStream(String uri) throws TransportException, SdpHttpUnauthorizedException {
        return internalGet(uri, null);
    }
    public InputStream getAsInputStream(String uri, HashMap<String, String> headerMap) throws TransportException,  SdpHttpUnauthorizedException {
        return internalGet(uri, headerMap);
    }
    public InputStream getPostAsInputStream(String uri, HashMap<String, String> params) throws TransportException {
        return internalPost(uri, params);
    }

    public void consume(String uri) throws TransportException {
        try {
            // The body is closed without being read, and any failure, including a 401, is reported
            // as TransportException.
            internalGet(uri, null).close();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public String getAsString(String url) throws TransportException {
        InputStream input = null;
        try {
            input = internalGet(url, null);
            // Reads the whole body into a String; the finally block closes the stream whether
            // reading succeeds or fails.
            return IOUtils.toString(input);
        } catch (Exception e) {
            throw new TransportException(e);
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Performs one GET, with optional extra headers from headerMap, and returns the buffered body
     * of a 200 response.
     */
    public InputStream internalGet(String uri, HashMap<String, String> headerMap) throws TransportException, SdpHttpUnauthorizedException {
        long startTimeMillis = System.currentTimeMillis();
        Log.d(TAG, ">>get " + uri );
        try {
            URL url = new URL(uri );
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Headers from initConnection are set first, so entries in headerMap can replace them,
            // for example User-Agent or Authorization.
            initConnection(connection, metadataProvider);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            if (headerMap != null) {
                for (HashMap.Entry<String, String> entry : headerMap.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            long connectStart = System.currentTimeMillis();
            connection.connect();
            Log.d(TAG, ">>connect get: " + (System.currentTimeMillis() - connectStart) + "ms");
            long start = System.currentTimeMillis();
            // A non-null error stream means the server sent an error body. For a 401 without a
            // body, getInputStream throws IOException instead, which becomes a TransportException.
            // Read the status first: the JVM's connection has no error stream before it (Android's reads it itself).
            connection.getResponseCode();
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
                int code = connection.getResponseCode();

                String message = connection.getResponseMessage();
                // A 401 passes the error body to SdpHttpUnauthorizedException; any other non-200
                // code becomes a TransportException such as "404: Not Found".
                if (code == 401) {
                    throw new SdpHttpUnauthorizedException(errorStream);
                }
                // handle issues
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new TransportException(code + ": " + message);
                }
            }
            InputStream stream3000ResponseStream = new BufferedInputStream(connection.getInputStream());
            int responseCode = connection.getResponseCode();

            String responseMessage = connection.getResponseMessage();
            Log.d(TAG, ">>responce get: " + connection.getURL() + " in " + (System.currentTimeMillis() - start) + "ms");

            // Also rejects success codes other than 200, e.g. a 204 becomes "204: No Content", so
            // only 200 counts as success.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new TransportException(responseCode + ": " + responseMessage);
            }

            // Cookies and token are recorded only after a 200, before the caller reads the body.
            handleCookies(connection);
            handleJsonWebToken(connection);
            return stream3000ResponseStream;
        } catch (IOException e) {
            throw new TransportException(e);
        } catch (SdpHttpUnauthorizedException e) {
            throw e;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public InputStream internalPost(String uri, HashMap<String, String> params) throws TransportException {
        Log.d(TAG, ">>" + uri);
        // The logging loop runs before the try block, so a null params map throws
        // NullPointerException without being wrapped.
        for (HashMap.Entry<String, String> entry : params.entrySet()) {
            Log.d(TAG, ">> " + entry.getKey() + "=" + entry.getValue());
        }
        try {
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            initConnection(connection, metadataProvider);

            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.connect();
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String postString = getPostDataString(params);
            writer.write(postString);
            writer.flush();
            // Closing the writer finishes the request body; the response is read only afterwards.
            writer.close();
            os.close();

            // No error-stream check here: for error statuses getInputStream throws IOException,
            // which becomes a TransportException, so a 401 is not singled out.
            InputStream stream3000ResponseStream = new BufferedInputStream(connection.getInputStream());
            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new TransportException(responseCode + ": " + responseMessage);
            }

            handleCookies(connection);
            handleJsonWebToken(connection);
            return stream3000ResponseStream;

        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Sends a HEAD request and returns the Content-Length header as a number, or 0 when the header
     * is missing or empty.
     */
    public long getContentLengthHeadRequest(String url) throws TransportException {
        InputStream inputStream = null;
        try {
            long contentLength = 0;
            try {
                URL urlConnection = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                initConnection(connection, metadataProvider);
                connection.setRequestMethod("HEAD");
                connection.setDoInput(true);

                connection.connect();
                // The stream opened here is closed in the outer finally block.
                inputStream = new BufferedInputStream(connection.getInputStream());

                int responseCode = connection.getResponseCode();
                String responseMessage = connection.getResponseMessage();

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // This exception is caught by the catch below and wrapped in a second
                    // TransportException.
                    throw new TransportException(responseCode + ": " + responseMessage);
                }

                String contentLengthStr = connection.getHeaderField("Content-Length");

                // A non-numeric value makes parseLong fail, and that failure is wrapped in
                // TransportException.
                if (contentLengthStr != null && !contentLengthStr.isEmpty()){
                    contentLength = Long.parseLong(contentLengthStr);
                }

            } catch (Exception e) {
                throw new TransportException(e);
            }
            return contentLength;

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
