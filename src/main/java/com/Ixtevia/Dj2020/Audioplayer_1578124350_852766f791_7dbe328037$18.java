/*
 * Shows the track dialog for one item without any metadata: artist, title, album and comment are
 * blanked, and location and description come from the item, matching the null-result path of the
 * TrackInfo callback.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124350_852766f791_7dbe328037$18 implements Runnable {

	/** My enclosing Activity */
	final Audioplayer_1578124350_852766f791_7dbe328037 activity;

	/** The item being processed */
	final AudioItem item;

	/**
	 * Construct a handler operation
	 */
	Audioplayer_1578124350_852766f791_7dbe328037$18(final Audioplayer_1578124350_852766f791_7dbe328037 activity, final AudioItem item) {
		this.activity=activity;
		this.item=item;
	}

	@Override
	final public void run() {
		activity.removeDialog(3);
		activity.resetDialogState();
		activity.trackLocation=item.path;
		activity.trackArtist="";
		activity.trackTitle="";
		activity.trackAlbum="";
		activity.trackComment="";
		activity.trackDescription=item.description;
		activity.updateTrackViews();
		activity.showTrackInfo=true;
		activity.refreshLoadedState();
		activity.showDialog(2);
	}
}
