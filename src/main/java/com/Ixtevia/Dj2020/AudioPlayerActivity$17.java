/*
 * Fills the activity's info fields for one audio item from a fetched TrackInfo, then refreshes the
 * views and opens dialog 2 after removing dialog 3.
 */
package com.Ixtevia.Dj2020;

final class AudioPlayerActivity$17 implements TrackInfoCallback {
	private final AudioItem item;
	private final AudioPlayerActivity outer;

	AudioPlayerActivity$17(
			AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.resetDialogState();

		// display the track information
		outer.infoTitle = item.title;
		// A null info blanks artist, album and genre, so values from an earlier item are not left
		// showing.
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else {
			// We don't know any of these!
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		
		outer.infoComment = "";
		outer.infoDescription = item.description;
		// The views are updated only after every info field is set, and before the showing flag
		// and the dialog.
		outer.updateTrackViews();
		outer.showingTrackInfo = true;
		outer.refreshLoadedState();
		outer.showDialog(2);
	}
}
