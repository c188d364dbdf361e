/*
 * Fetches a version number over HTTP. downLoadVer opens the URL and, on a 200 reply, joins every
 * line of the body and parses the trimmed text as one int. Any other reply gives -1, and so do a
 * null URL and any exception, including a body that is not a number.
 */
package com.zalmevik.remindsms.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadVersion {
	private static final String TAG = "DownloadVersion";
	
	/**
	 * 下载服务器上的版本文件, 返回其中的版本号; 失败返回 -1
	 */
	public static int downLoadVer(String url){
		if (url == null){
			return -1;
		}
		int ver = -1;
		try {
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.connect();
			int respCode = conn.getResponseCode();
			Log.i(TAG, "downLoadVer getResponseCode:" + respCode);
			if (respCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder builder = new StringBuilder();
				// Lines are joined without separators, so a body of "1", newline, "2" parses as
				// 12.
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				reader.close();
				ver = Integer.parseInt(builder.toString().trim());
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			ver = -1;
		}
		Log.v(TAG, "downLoadVer url:" + url + " ver:" + ver);
		return ver;
	}
}
