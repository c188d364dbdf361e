package com.zalmevik.remindsms.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zalmevik.remindsms.settings.SmsSingnature;

/**
 * Hands a blessing to the phone's messaging app, addressed to every picked number, with the saved
 * signature appended.
 */
public class SmsSend {
	private static final String TAG = "SmsSend";

	/**
	 * numbers is the ';' list the callers build ("111;222;"), which is the form smsto: takes for
	 * several recipients.
	 */
	public static void send(Context context, String numbers, String message) {
		String body = message == null ? "" : message;
		String singnature = SmsSingnature.getSingnature(context);
		if (!"".equals(singnature)) {
			body = body + " " + singnature;
		}
		Log.v(TAG, "send to " + numbers + ": " + body);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
