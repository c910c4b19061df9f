/*
 * Stand-in for Umeng's feedback service, which cannot be had here: sync and the feedback screen
 * only log, since no Umeng server is here to take the user's words.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	private static final String TAG = "FeedbackAgent";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
		Log.i(TAG, "sync: no feedback server here, no replies");
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "feedback screen asked for by " + context.getClass().getSimpleName());
	}
}
