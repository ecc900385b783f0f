/*
 * Removes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info string;
 * it sets no info fields.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1581928667_ceb625d6d4$19
    implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1581928667_ceb625d6d4 owner;

    Audioplayer_1581928667_ceb625d6d4$19(Audioplayer_1581928667_ceb625d6d4 outer)
    {
        owner = outer;
    }
}
