/*
 * Sends a POST or GET request through Apache HttpClient wrapped by FirebasePerfHttpClient, reads
 * the response body as UTF-8 text and returns it parsed as a JSONObject. All the work uses local
 * variables, so calls in flight share no state. Only when a call ends does it copy its parsed
 * object and body text into the static fields, and the last call to finish overwrites the others.
 * Send, read and parse failures are printed or logged instead of thrown, and the result is then
 * null.
 */
package com.lanbera.anveshijain.utils;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserAgoraViewer {

    /**
     * Static, so the last parsed object and body text are shared by every instance of this class.
     * Each request reads its own stream, so inputStream stays null.
     */
    public static InputStream inputStream = null;

    /**
     * The parsed object of the most recently finished call. It is null when that call's parse
     * failed.
     */
    public static JSONObject jsonObject = null;

    /**
     * The body text of the most recently finished call, with every line ending in a newline.
     */
    public static String responseText = "";


    public JSONParserAgoraViewer() {

    }

    // Method for Http Request
    public JSONObject makeHttpRequest(String url, String method,
                                      List<NameValuePair> parameter, int type) {
        // Making HTTP request
        InputStream inputStream = null;
        // These locals shadow the static fields of the same names. The fields change only through
        // the class-qualified assignments at the end of the method.
        JSONObject jsonObject = null;
        String responseText = "";

        try {
            if ("POST".equals(method)) {
                // request method is POST
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                // Type 1 only adds the ApiKey header. The url-encoded form entity is attached to
                // every POST, whatever the type.
                if (type == 1) {
                    httpPost.addHeader("ApiKey", "YOUR_API_KEY");
                }
                httpPost.setEntity(new UrlEncodedFormEntity(parameter));


                inputStream = FirebasePerfHttpClient.execute(httpClient, httpPost).getEntity().getContent();
            } else if ("GET".equals(method)) {
                // request method is GET
                DefaultHttpClient httpClient = new DefaultHttpClient();
                String USERNAME = "YOUR_CUSTOMER_ID";
                String PASSWORD = "YOUR_CUSTOMER_SECRET";

                CredentialsProvider provider = new BasicCredentialsProvider();
                UsernamePasswordCredentials credentials
                        = new UsernamePasswordCredentials(USERNAME, PASSWORD);
                // AuthScope.ANY offers these basic credentials to whatever host and realm
                // challenges the request.
                provider.setCredentials(AuthScope.ANY, credentials);
                httpClient.setCredentialsProvider(provider);
                // Unlike the POST branch, the GET gets no extra headers.
                HttpGet httpGet = new HttpGet(url);
                inputStream = FirebasePerfHttpClient.execute(httpClient, httpGet).getEntity().getContent();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            //reading input stream
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), 8);

            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            // readLine strips line endings, so each line gets a newline back; a body of "a\r\nb"
            // becomes "a\nb\n".
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            inputStream.close();
            //converting to string

            responseText = stringBuilder.toString();

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        // A body that is not a JSON object, or the empty text left when reading failed, is logged
        // here and leaves jsonObject null.
        try {
            //convert string to object
            jsonObject = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        // The fields are written even when this call failed, so an earlier good result is replaced
        // by null and the empty or partial text.
        JSONParserAgoraViewer.jsonObject = jsonObject;
        JSONParserAgoraViewer.responseText = responseText;
        //returning JSON object
        return jsonObject;

    }


}
