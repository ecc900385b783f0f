/*
 * Does the same dialog and field update as the track-info callback, but with no track info: only
 * the item's path and track type are kept. All other text fields become empty strings.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125829_2c26b90105_25ae49a824$18 implements Runnable {

	private final AudioItem item;

	Audioplayer_1578125829_2c26b90105_25ae49a824$18(Audioplayer_1578125829_2c26b90105_25ae49a824 outer,
				  AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		this.outer.resetDialogState();
		// Unlike the track-info callback, refreshLoadedState runs here before the fields are filled.
		this.outer.refreshLoadedState();
		// These fields are assigned only after refreshLoadedState has run, so that refresh sees
		// the values from before this update.
		this.outer.radioUrl = item.path;
		this.outer.radioTitle = "";
		this.outer.radioAlbum = "";
		this.outer.radioArtist = "";
		this.outer.radioDescription = "";
		this.outer.radioTrackType = item.trackType;
		this.outer.updateTrackViews();
		// The pending flag is set just before dialog 2 is shown, with no further refresh after it.
		this.outer.radioPending = true;
		this.outer.showDialog(2);
	}

	final Audioplayer_1578125829_2c26b90105_25ae49a824 outer;

}
