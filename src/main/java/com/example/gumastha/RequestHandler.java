/*
 * Sends form-encoded POST requests and returns the response body as text. Every background task in
 * these files goes through sendPostRequest, and getPostDataString builds the body from the map
 * before it is written.
 */
package com.example.gumastha;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestHandler {

    // Form-encoded POST of params to requestURL; returns the response body ("" when the call fails)
    public String sendPostRequest(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder sb = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Allows 15 seconds each to connect and to read. A timeout throws, is caught below,
            // and the method then returns whatever was read so far, usually "".
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            // Codes 400 and above carry their body on the error stream. That body is returned as
            // well, so callers get the error page's text rather than "".
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with "\n" and the trailing newline is dropped, so "{\n}\n"
                    // comes back as "{\n}".
                    if (sb.length() > 0) sb.append("\n");
                    sb.append(line);
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        // Pairs follow HashMap iteration order, not insertion order. For example, {clientid="a b",
        // username="x&y"} gives "clientid=a+b&username=x%26y", possibly with the two pairs
        // reversed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
