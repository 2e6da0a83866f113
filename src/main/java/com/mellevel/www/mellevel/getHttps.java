/*
 * Sends requests to HTTPS endpoints by turning an address's query string into a POST form body.
 * getInternetData executes that body with Apache HttpClient, and formRequest builds it as an
 * OkHttp request for the caller. getInternetData registers an https scheme on port 443 whose
 * MySSLSocketFactory opens TLS sockets from a context with default managers, then checks the host
 * name. postHttps reuses that nested factory.
 */
package com.mellevel.www.mellevel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class getHttps {

    /**
     * The content type sent with each form body; its UTF-8 matches the charset StringEntity
     * encodes the body with.
     */
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * The address's query is sent as a form body (POST), so the password it carries stays out of
     * URLs and server logs. Body is decoded as UTF-8 and lines are rejoined with the platform line
     * separator, so the last line also ends with one. The body is returned whatever the status code.
     */
    public static String getInternetData(String address)throws Exception
    {
        BufferedReader reader=null;
        // Starts empty rather than null, so an empty body returns an empty string.
        String result = "";


        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Registering replaces this client's https handling, so its https requests on port 443
            // go through MySSLSocketFactory.
            httpclient.getConnectionManager().getSchemeRegistry().register(getHttpsScheme());

            // With no '?', query is -1 and substring throws while reader is still null, so the
            // catch rethrows it. Example: "A?x=1&y=2" gives URI "A" and body "x=1&y=2".
            int query = address.indexOf('?');
            URI uri = new URI(address.substring(0, query));

            HttpPost httpPost = new HttpPost();

            httpPost.setURI(uri);

            // The query is sent unchanged, so its values must already be URL-encoded, as callPHP
            // does.
            StringEntity form = new StringEntity(address.substring(query + 1), "UTF-8");
            form.setContentType(FORM);
            httpPost.setEntity(form);

            HttpResponse response = httpclient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            InputStream is = entity.getContent();

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder("");
            String line = null;
            String separator = System.getProperty("line.separator");


            while ((line = reader.readLine()) != null) {

                sb.append(line).append(separator);
            }

            reader.close();


            result += sb.toString();

        } catch (Throwable e) {
            // once the response is being read, a failure yields null; earlier failures are rethrown
            if(reader != null)
            {
                try {
                    // If this close fails, the close error is logged and the original throwable is
                    // rethrown instead of returning null.
                    reader.close();
                    return null;
                }
                catch(Exception ex) {
                    Log.e("GetMethodEx", ex.getMessage());
                }
            }
            throw e;
        }

        try {
            // reader was already closed after the read loop; closing a BufferedReader a second
            // time has no effect.
            reader.close();
        }
        catch(Exception ex) {
            Log.e("GetMethodEx", ex.getMessage());
        }

        return result;
    }

    // The same request for OkHttp callers: the address's query as a POST form body
    public static Request formRequest(String address) {
        int query = address.indexOf('?');
        // Like getInternetData, an address without '?' makes substring throw.
        return new Request.Builder().url(address.substring(0, query))
                .post(RequestBody.create(MediaType.parse(FORM), address.substring(query + 1))).build();
    }

    private static Scheme getHttpsScheme() throws Exception {

        MySSLSocketFactory factory = new MySSLSocketFactory();
        return new Scheme("https", factory, 443);
    }

    /**
     * Sockets come from socketFactory rather than the superclass context; only the host name check
     * is inherited.
     */
    static class MySSLSocketFactory extends SSLSocketFactory {
        javax.net.ssl.SSLSocketFactory socketFactory = null;

        MySSLSocketFactory(KeyStore truststore) throws Exception {
            super(truststore);

            // socketFactory is set only after super returns, and both createSocket overrides
            // depend on it.
            socketFactory = getSSLSocketFactory();
        }

        MySSLSocketFactory() throws Exception {
            this(null);
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Wraps an existing connection in TLS; the inherited verifier throws if the
            // certificate does not match host, so a mismatched socket is never returned.
            SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        public Socket createSocket() throws IOException {
            // Returns an unconnected socket straight from the JSSE factory, without the host check
            // done above.
            return socketFactory.createSocket();
        }

        javax.net.ssl.SSLSocketFactory getSSLSocketFactory() throws Exception {

            SSLContext context = SSLContext.getInstance("TLS");

            // default trust managers, so server certificates are verified
            context.init(null, null, null);

            return context.getSocketFactory();
        }
    }
}
