/*
 * Dismisses dialog 3 and tells the user with a long toast that the track info could not be
 * fetched.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578125829_2c26b90105_25ae49a824$19 implements Runnable {

	Audioplayer_1578125829_2c26b90105_25ae49a824$19(Audioplayer_1578125829_2c26b90105_25ae49a824 outer) {
		this.outer = outer;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		// The outer activity is passed as the Context for the toast.
		Toast.makeText(this.outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1578125829_2c26b90105_25ae49a824 outer;

}
