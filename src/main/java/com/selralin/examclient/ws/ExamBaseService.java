/*
 * Builds a SOAP 1.1 envelope for a named web method, optionally carrying one escaped sql argument,
 * then posts it and hands back the raw reply stream. Queries pass failures to the caller as
 * exceptions. Updates and the trial-user request log failures and turn them into 0 or an empty
 * string.
 */
package com.selralin.examclient.ws;

import android.util.Log;

import com.selralin.examclient.utils.XmlUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 考试Web服务(SOAP 1.1)的调用基类
 */
public class ExamBaseService {
	private static final String SERVICE_URL = "http://127.0.0.1:8089/ExamService.asmx";
	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * 执行查询，返回应答的XML流(GetDataXmlStringResult中是DataSet的XML)
	 */
	protected InputStream getDataXmlString(String sql) throws Exception {
		return call("GetDataXmlString", sql);
	}

	/**
	 * 执行更新，返回受影响的行数，失败时为0
	 */
	protected int execUpdateSQL(String sql) {
		try {
			String result = XmlUtils.getText(call("ExecUpdateSQL", sql), "ExecUpdateSQLResult", "UTF-8");
			// Any exception ends in the catch and becomes 0: a network error, an HTTP error status
			// thrown from getInputStream, or a non-numeric reply.
			return Integer.valueOf(result.trim());
		} catch (Exception e) {
			Log.e("ExamClient", String.valueOf(e.getMessage()));
			return 0;
		}
	}

	/**
	 * 申请试用账号，返回"姓名|证件号"，失败时为空串
	 */
	public String GetTestUser() {
		try {
			return XmlUtils.getText(call("GetTestUser", null), "GetTestUserResult", "UTF-8");
		} catch (Exception e) {
			Log.e("ExamClient", String.valueOf(e.getMessage()));
			return "";
		}
	}

	private InputStream call(String method, String sql) throws Exception {
		StringBuilder envelope = new StringBuilder();
		envelope.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		envelope.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		envelope.append("<" + method + " xmlns=\"" + NAMESPACE + "\">");
		if (sql != null) {
			envelope.append("<sql>" + escapeXml(sql) + "</sql>");
		}
		envelope.append("</" + method + "></soap:Body></soap:Envelope>");
		byte[] body = envelope.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE_URL).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAPAction is the namespace plus the method name in double quotes, the header SOAP 1.1
		// uses to pick the operation.
		conn.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return conn.getInputStream();
	}

	private static String escapeXml(String text) {
		// & is replaced first so the ampersands of the entities added afterwards stay intact: a<b
		// becomes a&lt;b, not a&amp;lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
