/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched. No track
 * dialog is opened.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$19 implements Runnable {
    final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity;

    Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$19(final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
