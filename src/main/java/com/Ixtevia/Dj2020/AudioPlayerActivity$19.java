/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {
	private final AudioPlayerActivity outer;

	AudioPlayerActivity$19(
			AudioPlayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast
				.makeText(outer, R.string.unable_to_get_track_info,
						Toast.LENGTH_LONG).show();
	}
}
