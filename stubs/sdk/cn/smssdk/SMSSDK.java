// Stand-in for the SMS verification SDK: the code goes to the log (tag SMSSDK) in place of a text message, no server.
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import android.content.Context;
import android.util.Log;

public class SMSSDK {

	public static final int RESULT_COMPLETE = 1;
	private static final int RESULT_ERROR = 2;

	public static final int EVENT_GET_VERIFICATION_CODE = 11;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 12;
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 13;

	private static List<EventHandler> handlers = new ArrayList<EventHandler>();
	// Last code sent, by country and phone
	private static Map<String, String> codes = new HashMap<String, String>();
	private static Random random = new Random();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	public static synchronized void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(country + " " + phone, code);
		Log.i("SMSSDK", "code for +" + country + " " + phone + ": " + code);
		report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static synchronized void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(codes.get(country + " " + phone)))
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		else
			report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("wrong verification code for +" + country + " " + phone));
	}

	// Calls the handlers from another thread, as the SDK does.
	private static void report(final int event, final int result, final Object data) {
		final List<EventHandler> targets = new ArrayList<EventHandler>(handlers);
		new Thread(new Runnable() {
			public void run() {
				for (EventHandler handler : targets)
					handler.afterEvent(event, result, data);
			}
		}).start();
	}
}
