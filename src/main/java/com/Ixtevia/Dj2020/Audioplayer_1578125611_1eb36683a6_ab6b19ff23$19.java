package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$19
    implements Runnable
{

    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 this$0;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$19(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 audioplayer_1578125611_1eb36683a6_ab6b19ff23)
    {
        this$0 = audioplayer_1578125611_1eb36683a6_ab6b19ff23;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
