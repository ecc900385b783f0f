package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$19 implements Runnable {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 this$0;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$19(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. Dialog 3 is removed, and no info dialog is shown.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
