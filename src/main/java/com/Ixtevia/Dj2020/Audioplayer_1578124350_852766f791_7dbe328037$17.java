/*
 * Fills the activity's track fields for one item from a TrackInfo result, then removes dialog 3
 * and shows dialog 2, after refreshing the views and the loaded state.
 */
package com.Ixtevia.Dj2020;

/**
 * TrackInfoCallback implementation
 */
final class Audioplayer_1578124350_852766f791_7dbe328037$17 implements TrackInfoCallback {

	/** My enclosing Activity */
	final Audioplayer_1578124350_852766f791_7dbe328037 activity;

	/** The item being processed */
	final AudioItem item;

	/**
	 * Construct callback object
	 */
	Audioplayer_1578124350_852766f791_7dbe328037$17(final Audioplayer_1578124350_852766f791_7dbe328037 activity, final AudioItem item) {
		this.activity=activity;
		this.item=item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo result) {
		activity.removeDialog(3);
		activity.resetDialogState();
		activity.trackLocation=item.path;
		// A null result blanks artist, title and album, so the fields hold no values left over
		// from an earlier track.
		if (result!=null) {
			activity.trackArtist=result.artist;
			activity.trackTitle=result.title;
			activity.trackAlbum=result.album;
		} else {
			activity.trackArtist="";
			activity.trackTitle="";
			activity.trackAlbum="";
		}
		// The comment is always cleared here, and the description comes from the item rather than
		// from the result.
		activity.trackComment="";
		activity.trackDescription=item.description;
		activity.updateTrackViews();
		activity.showTrackInfo=true;
		activity.refreshLoadedState();
		activity.showDialog(2);
	}
}
