/*
 * Closes dialog 3 and shows a long toast saying the track information could not be obtained.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578124768_432dabdbd5_3755631202$19 implements Runnable {
    final Audioplayer_1578124768_432dabdbd5_3755631202 activity;

    Audioplayer_1578124768_432dabdbd5_3755631202$19(Audioplayer_1578124768_432dabdbd5_3755631202 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
