/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578125325_b452f16212_0437f37a08$19 implements
        Runnable {
    private final Audioplayer_1578125325_b452f16212_0437f37a08 activity;

    Audioplayer_1578125325_b452f16212_0437f37a08$19(
            final Audioplayer_1578125325_b452f16212_0437f37a08 audioplayer) {
        this.activity = audioplayer;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        // The activity serves as the toast's Context.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
