/*
 * Sends a POST or GET request through Apache HttpClient, wrapped by Firebase Performance's
 * FirebasePerfHttpClient, then reads the whole response body as UTF-8 text and parses it into a
 * JSONObject. The stream, the body text and the parsed object are static fields shared by every
 * instance, so the single method runs inside a lock on the class. Each call resets those fields
 * first, so after a call they describe that call only. Failures in sending, reading or parsing are
 * printed or logged rather than thrown, and the method then returns null.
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

public class JSONParserAgora {

	public static InputStream inputStream = null;

	public static JSONObject jsonObject = null;

	public static String responseText = "";


	public JSONParserAgora() {

	}

	// Method for Http Request
	public JSONObject makeHttpRequest(String url, String method,
									  List<NameValuePair> parameter, int type) {
		// Making HTTP request
		synchronized (JSONParserAgora.class) {
		inputStream = null;
		jsonObject = null;
		responseText = "";

		try {
			// The method string is compared case-sensitively. Any value other than "POST" or "GET"
			// sends nothing, so reading the null stream below fails and null is returned.
			if ("POST".equals(method)) {
				// request method is POST
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				// Form parameters are url-encoded into the body only when type is 1. With any
				// other type the POST has no entity and parameter is never read.
				if(type == 1){
					httpPost.setEntity(new UrlEncodedFormEntity(parameter));
				}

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

				HttpGet httpGet = new HttpGet(url);
				httpGet.setHeader("Content-Type", "application/json");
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
			while ((line = reader.readLine()) != null){
				// readLine strips line endings, so each line gets a newline back; a body of
				// "a\r\nb" becomes "a\nb\n".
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

		// If reading failed, responseText keeps its reset value and does not parse as an object,
		// so jsonObject stays null and null is returned.
		try {
			//convert string to object
			jsonObject = new JSONObject(responseText);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		//returning JSON object
		return jsonObject;
		}

	}


}
