/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast over the
 * activity.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$19 implements Runnable {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$19(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
