/*
 * Blocking HTTP GET helper. It appends a query to the URL, throws an exception on any non-200
 * status and returns the body decoded as UTF-8. On Android it must run off the UI thread.
 */
package com.selralin.examclient.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * HTTP GET，返回UTF-8文本，失败时抛出异常
	 */
	public static String get(String url, String params) throws Exception {
		if (params != null && params.length() > 0) {
			// Example: url a?x=1 with params y=2 gives a?x=1&y=2, while a with the same params
			// gives a?y=2.
			url += (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode() + ": " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Decoding once, after all chunks are collected, keeps a multi-byte character that was
		// split across two 4096-byte reads intact.
		return new String(out.toByteArray(), "UTF-8");
	}
}
