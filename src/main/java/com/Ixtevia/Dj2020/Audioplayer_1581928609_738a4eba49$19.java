/*
 * A Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string
 * on the owner.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1581928609_738a4eba49$19 implements Runnable {
	final Audioplayer_1581928609_738a4eba49 owner;
	
    Audioplayer_1581928609_738a4eba49$19(Audioplayer_1581928609_738a4eba49 activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
