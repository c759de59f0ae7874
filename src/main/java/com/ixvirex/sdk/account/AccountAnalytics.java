package com.ixvirex.sdk.account;

import android.content.Context;

import com.ixvirex.sdk.analytics.priv.AnalyticsModule;

/**
 * The account screens' events: each one is recorded in the analytics store, which uploads them.
 */
public class AccountAnalytics {

	/**
	 * Created eagerly and holds no state. Every call goes to the AnalyticsModule for the context
	 * it is given.
	 */
	private static final AccountAnalytics instance = new AccountAnalytics();

	public static AccountAnalytics getInstance() {
		return instance;
	}

	/** Opens the analytics store before a screen reports its events. */
	public void initToken(Context context) {
		// The module is fetched only to open it; the returned instance is not kept.
		AnalyticsModule.getInstance(context);
	}

	/** Counts the event, with its label as the value of the key "label". */
	public void onEvent(Context context, String eventId, String label) {
		// Each event carries exactly one key/value pair.
		AnalyticsModule.getInstance(context).recordEvent(eventId, "label", label);
	}

	/** Counts the event, with value as the value of the key label. */
	public void onEventWithValue(Context context, String eventId, String label, String value) {
		AnalyticsModule.getInstance(context).recordEvent(eventId, label, value);
	}
}
