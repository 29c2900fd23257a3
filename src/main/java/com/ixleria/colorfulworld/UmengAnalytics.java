package com.ixleria.colorfulworld;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Hands the game's analytics events to the Umeng SDK.
 */
public class UmengAnalytics {

	private static UmengAnalytics share = null;
	private Context context;

	private UmengAnalytics(Context context) {
		this.context = context;
	}

	public static UmengAnalytics shareUmengAnalytics(Context context) {
		if (share == null) {
			share = new UmengAnalytics(context);
		}
		return share;
	}

	/** The event type goes to Umeng as the event's label. */
	public void handleEvent(String event_id, int event_type) {
		MobclickAgent.onEvent(context, event_id, String.valueOf(event_type));
	}
}
