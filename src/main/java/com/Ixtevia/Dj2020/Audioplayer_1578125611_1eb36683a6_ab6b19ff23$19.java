/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$19
    implements Runnable
{

    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$19(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
