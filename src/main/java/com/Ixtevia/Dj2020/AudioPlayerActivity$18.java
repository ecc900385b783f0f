/*
 * Runs the same display steps as the track-info callback but without fetched info: title and
 * description come from the item, and the other fields are blanked.
 */
package com.Ixtevia.Dj2020;

final class AudioPlayerActivity$18 implements Runnable {
	private final AudioItem item;
	private final AudioPlayerActivity outer;

	AudioPlayerActivity$18(
			AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown, matching the callback path.
		outer.removeDialog(3);
		outer.resetDialogState();

		// display the track information
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoDescription = item.description;
		outer.updateTrackViews();
		outer.showingTrackInfo = true;
		outer.refreshLoadedState();
		outer.showDialog(2);
	}
}
