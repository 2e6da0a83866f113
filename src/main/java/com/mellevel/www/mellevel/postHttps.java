/*
 * Posts name-value pairs as a URL-encoded form over HTTPS and hands back the response entity
 * unread. The client gets the same https scheme as getHttps, built from
 * getHttps.MySSLSocketFactory, and the nested factory here repeats that class's behaviour.
 */
package com.mellevel.www.mellevel;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class postHttps {

    /**
     * Nothing here reads or closes the entity, so the caller must consume its content. Status
     * codes are not checked, and any failure propagates to the caller as an exception.
     */
    public static HttpEntity postInternetData(String address, ArrayList<NameValuePair> params)throws Exception
    {


        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getConnectionManager().getSchemeRegistry().register(getHttpsScheme());

        URI uri = new URI(address);
        HttpPost httpPost = new HttpPost();

        httpPost.setURI(uri);

        // Unlike getHttps, the address is used whole, and UrlEncodedFormEntity encodes the pairs,
        // so callers pass raw values.
        httpPost.setEntity(new UrlEncodedFormEntity(params));

        HttpResponse response = httpclient.execute(httpPost);

        return response.getEntity();

    }

    @SuppressWarnings("deprecation")
    public static Scheme getHttpsScheme() throws Exception {

        // Builds on getHttps' factory, so both classes make and check TLS sockets the same way.
        getHttps.MySSLSocketFactory factory = new getHttps.MySSLSocketFactory();
        return new Scheme("https", factory, 443);
    }

    @SuppressWarnings("deprecation")
    static class MySSLSocketFactory extends SSLSocketFactory {
        javax.net.ssl.SSLSocketFactory socketFactory = null;

        public MySSLSocketFactory(KeyStore truststore) throws Exception {
            super(truststore);

            socketFactory = getSSLSocketFactory();
        }

        public MySSLSocketFactory() throws Exception {
            this(null);
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        public Socket createSocket() throws IOException {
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
