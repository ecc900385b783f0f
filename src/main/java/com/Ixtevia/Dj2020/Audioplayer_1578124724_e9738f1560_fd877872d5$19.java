/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the outer object as the context.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578124724_e9738f1560_fd877872d5$19 implements Runnable {
				final Audioplayer_1578124724_e9738f1560_fd877872d5 outer;

				Audioplayer_1578124724_e9738f1560_fd877872d5$19(Audioplayer_1578124724_e9738f1560_fd877872d5 outer) {
								this.outer = outer;
				}
				
				@Override
				public void run() {
								outer.removeDialog(3);
								Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
				}
}
