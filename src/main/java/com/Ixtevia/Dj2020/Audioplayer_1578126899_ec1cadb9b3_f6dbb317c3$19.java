package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$19 implements Runnable {
    final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 this$0;

    Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$19(final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
