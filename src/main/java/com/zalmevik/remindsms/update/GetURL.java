/*
 * Fetches a JSON listing from the given URL and picks out the download URLs of two entries by
 * name: a version file and a database file. The result holds the version URL at index 0 and the
 * database URL at index 1, and either is null when its entry is not listed. A non-200 status gives
 * an array of two nulls, and any exception gives null. The connection manager is shut down in
 * every case.
 */
package com.zalmevik.remindsms.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetURL {
	private final static String TAG = "remindsms-GetURL";
	
	public static String[] getURL(String url){
		String urlResult[] = new String[2];
		String versionUrl = null;
		String dbUrl = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = client.execute(request);
			Log.v(TAG, "response code = " + httpResponse.getStatusLine().getStatusCode());
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				Log.v(TAG, "return json = " + builder.toString());
				JSONObject jsonObject = new JSONObject(builder.toString());
				
				int object_total = jsonObject.getInt("object_total");
				JSONArray jsonArray = jsonObject.getJSONArray("content");
				Log.v(TAG, "object_total:"+object_total);
				
				// The loop bound comes from object_total, not the array length. If the count
				// exceeds the array, opt returns null, the next call throws, and the method
				// returns null.
				for(int i=0;i<object_total; i++){
					JSONObject jsonObjectTemp = (JSONObject) jsonArray.opt(i);
					String tempString = jsonObjectTemp.getString("name");
					// Names are compared ignoring case, and a later matching entry overwrites an
					// earlier one.
					if(tempString.equalsIgnoreCase("/data/remindsms/version.txt")){
						versionUrl = jsonObjectTemp.getString("url");
					}else if(tempString.equalsIgnoreCase("/data/remindsms/test.db")){
						dbUrl = jsonObjectTemp.getString("url");
					}
				}
				urlResult[0] = versionUrl;
				urlResult[1] = dbUrl;
				return urlResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// closes the connection, and with it the response stream the reader reads
			client.getConnectionManager().shutdown();
		}
		// Reached only for non-200 statuses, returning an array whose two slots are both null.
		return urlResult;
	}
	
}
