/*
 * Track-info callback for one item: it removes dialog 3, resets dialog state, copies the item and
 * trackInfo into the outer object's track fields, refreshes the views and shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124724_e9738f1560_fd877872d5$17 implements TrackInfoCallback {
			final Audioplayer_1578124724_e9738f1560_fd877872d5 outer;
			final AudioItem item;

			Audioplayer_1578124724_e9738f1560_fd877872d5$17(Audioplayer_1578124724_e9738f1560_fd877872d5 outer, final AudioItem item) {
						this.outer = outer;
						this.item = item;
			}
			
			@Override
			public void onTrackInfo(TrackInfo trackInfo) {
						outer.removeDialog(3);
						outer.resetDialogState();
						outer.trackTitle = item.title;
						
						// Null info blanks artist, album and genre, so values from an earlier
						// track do not remain.
						if (trackInfo != null) {
									outer.trackArtist = trackInfo.artist;
									outer.trackAlbum = trackInfo.album;
									outer.trackGenre = trackInfo.genre;
						} else {
									outer.trackArtist = "";
									outer.trackAlbum = "";
									outer.trackGenre = "";
						}
						
						outer.trackComment = "";
						outer.trackPath = item.path;
						outer.updateTrackViews();
						outer.trackInfoReady = true;
						// Here trackInfoReady is true before refreshLoadedState runs.
						outer.refreshLoadedState();
						outer.showDialog(2);
			}
}
