/*
 * Runnable that fills the track fields for one item with only its title and path, blanks the other
 * metadata, then shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124724_e9738f1560_fd877872d5$18 implements Runnable {
				final Audioplayer_1578124724_e9738f1560_fd877872d5 outer;
				final AudioItem item;

				Audioplayer_1578124724_e9738f1560_fd877872d5$18(Audioplayer_1578124724_e9738f1560_fd877872d5 outer, final AudioItem item) {
								this.outer = outer;
								this.item = item;
				}
				
				@Override
				public void run() {
								outer.removeDialog(3);
								outer.resetDialogState();
								// Here refreshLoadedState runs before trackInfoReady is set true.
								outer.refreshLoadedState();
								outer.trackTitle = item.title;
								outer.trackArtist = "";
								outer.trackAlbum = "";
								outer.trackGenre = "";
								outer.trackComment = "";
								outer.trackPath = item.path;
								outer.updateTrackViews();
								outer.trackInfoReady = true;
								outer.showDialog(2);
				}
}
