/*
 * Fills the outer activity's radio fields from one captured AudioItem and the track info returned
 * for it. It then redraws the track views and shows dialog 2 in place of dialog 3.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125829_2c26b90105_25ae49a824$17 implements TrackInfoCallback {

	private final AudioItem item;

	Audioplayer_1578125829_2c26b90105_25ae49a824$17(Audioplayer_1578125829_2c26b90105_25ae49a824 outer,
										 AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		this.outer.resetDialogState();
		// The URL and the track type come from the item, so they are set even when no info
		// arrived.
		this.outer.radioUrl = item.path;
		if (info != null) {
			this.outer.radioTitle = info.title;
			this.outer.radioAlbum = info.album;
			this.outer.radioArtist = info.artist;
		} else {
			// A null info clears the title, album and artist to empty strings rather than leaving
			// null or stale values.
			this.outer.radioTitle = "";
			this.outer.radioAlbum = "";
			this.outer.radioArtist = "";
		}
		this.outer.radioDescription = "";
		this.outer.radioTrackType = item.trackType;
		this.outer.updateTrackViews();
		// radioPending is set before refreshLoadedState here, so that refresh already sees the
		// pending flag.
		this.outer.radioPending = true;
		this.outer.refreshLoadedState();
		this.outer.showDialog(2);
	}

	final Audioplayer_1578125829_2c26b90105_25ae49a824 outer;

}
