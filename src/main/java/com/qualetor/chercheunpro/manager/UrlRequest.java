package com.qualetor.chercheunpro.manager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET, to be called off the main thread.
 */
public class UrlRequest {

    /**
     * The body of the answer as UTF-8 text, or null when the request fails or the answer is not
     * 200.
     */
    public static String getJSON(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("WS_LoadFlux", "GET " + url + " : " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
