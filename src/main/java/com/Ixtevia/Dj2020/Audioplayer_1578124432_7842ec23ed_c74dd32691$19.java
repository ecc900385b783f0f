/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * leaving the owner's info fields untouched.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578124432_7842ec23ed_c74dd32691$19 implements Runnable {
    final Audioplayer_1578124432_7842ec23ed_c74dd32691 owner;

    Audioplayer_1578124432_7842ec23ed_c74dd32691$19(final Audioplayer_1578124432_7842ec23ed_c74dd32691 activity) {
        super();
        this.owner = activity;
    }
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
