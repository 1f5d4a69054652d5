/*
 * Sends HTTP requests with HttpURLConnection and returns the whole response body as one string, or
 * null on any IOException. postRequest is request without credentials. Both write params as UTF-8
 * form data, and all three paths read the body through readResponse.
 */
package com.seltavik.ld.lang.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP helper: a GET, a form POST and a form POST with basic authentication. Each returns
 * the response body, or null when the request fails.
 */
public class ApiClient {

	public String getResponse(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			// A status of 400 or more makes getInputStream throw IOException, so that case also
			// ends in null.
			return readResponse(connection);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String postRequest(String url, String params) {
		return request(url, params, null, null);
	}

	public String request(String url, String params, String user, String password) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (user != null) {
				// With user "a" and password "b" the header is "Basic YTpi", the Base64 of "a:b"
				// without line breaks.
				connection.setRequestProperty("Authorization", "Basic "
						+ Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
			}
			OutputStream out = connection.getOutputStream();
			// params must not be null: the NullPointerException that follows is not an IOException
			// and escapes the catch.
			out.write(params.getBytes("UTF-8"));
			out.close();
			return readResponse(connection);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String readResponse(HttpURLConnection connection) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine drops line terminators, so a multi-line body comes back with its lines
			// joined and no separators.
			response.append(line);
		}
		reader.close();
		connection.disconnect();
		return response.toString();
	}
}
