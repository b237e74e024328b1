/*
 * Fetches a JSON envelope by HTTP GET and reduces it to one string plus the shared Global.isvalid
 * flag.
 */
package com.mq.mq_manager.util;

import com.mq.mq_manager.system.Global;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUtil {

	/**
	 * GET 请求，在调用线程上执行。Global.isvalid 为 retCode 是否为 "1"；有效时返回 data 的文本(没有则为 "")，
	 * 否则返回 retMsg；连接或解析失败时返回错误说明，不返回 null。
	 */
	public static String getGetJsonContent(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s between reads; a timeout lands in the catch below like any
			// other failure.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The whole body is buffered before it is decoded as UTF-8.
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// getString throws when retCode is absent, and that also ends in the catch.
			Global.isvalid = json.getString("retCode").equals("1");
			if (!Global.isvalid) {
				return json.optString("retMsg");
			}
			return json.isNull("data") ? "" : json.get("data").toString();
		} catch (Exception e) {
			Global.isvalid = false;
			return "服务器连接失败";
		}
	}
}
