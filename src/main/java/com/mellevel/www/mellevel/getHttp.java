/*
 * Fetches an address with a plain HTTP GET and returns the whole body as text, or null on any
 * failure.
 */
package com.mellevel.www.mellevel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class getHttp {

    public static String getInternetData(String address)throws Exception
    {


        InputStream inputStream = null;
        String result = null;

        try {

            HttpClient httpclient = new DefaultHttpClient();

            URI uri = new URI(address);

            HttpGet httpGet = new HttpGet(uri);

            HttpResponse response = httpclient.execute(httpGet);

            HttpEntity entity = response.getEntity();

            // Read response to string
            inputStream = entity.getContent();



            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String line = null;

            // Each line gets a trailing "\n", so a two-line body "a", "b" yields "a\nb\n"; the
            // reader decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {

                sb.append(line + "\n");
            }

            result = sb.toString();

            // Close content stream
            inputStream.close();

        } catch (Throwable e) {
            return null;
        }

        return result;
    }


}
