/*
 * Closes dialog 3 and shows a long toast saying that track info could not be obtained; no track
 * fields are changed.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578124350_852766f791_7dbe328037$19 implements Runnable {

	/** My enclosing Activity */
	final Audioplayer_1578124350_852766f791_7dbe328037 activity;

	/**
	 * Construct a handler operation
	 */
	Audioplayer_1578124350_852766f791_7dbe328037$19(final Audioplayer_1578124350_852766f791_7dbe328037 activity) {
		this.activity=activity;
	}

	@Override
	final public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
