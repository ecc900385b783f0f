/*
 * Binds the shared player screen to its playlist manager through that manager's static load-intent
 * and loaded-playlist methods. It supplies four factories, and each call builds a new callback
 * object around this activity, along with the item where one is given. It also passes its own
 * stored track fields and flag to the shared display methods.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1581928609_738a4eba49_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1581928609_738a4eba49 extends AudioPlayerActivity
{
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackLocation;
	boolean trackInfoRequested;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1581928609_738a4eba49_PlaylistManager.newLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1581928609_738a4eba49_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1581928609_738a4eba49_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		// Every call returns a new callback bound to this activity and the given item, so no
		// callback state is shared between items.
		return new Audioplayer_1581928609_738a4eba49$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1581928609_738a4eba49$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1581928609_738a4eba49$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1581928609_738a4eba49$19(this);
	}

	@Override
	void updateTrackViews()
	{
		// The six values go to showTrackFields in this order, with the location last.
		showTrackFields(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation);
	}

	@Override
	void refreshLoadedState()
	{
		// lastError is not declared in this class, while trackInfoRequested is this class's own
		// flag.
		showState(lastError, trackInfoRequested);
	}
}
