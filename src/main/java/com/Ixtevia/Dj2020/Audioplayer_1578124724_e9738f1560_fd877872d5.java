/*
 * Adapts the inherited player screen to its own playlist manager and its own callback objects.
 * Load intents and the current playlist come from the static methods of
 * Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager. Each callback factory builds a
 * fresh object bound to this activity. The fields below feed the two refresh methods, which pass
 * them on to showTrackFields and showState.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578124724_e9738f1560_fd877872d5 extends AudioPlayerActivity
{
	/**
	 * refreshLoadedState() passes this to showState together with trackInfoReady.
	 */
	String lastErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackPath;
	boolean trackInfoReady;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		// A new callback is created on each call, tied to this activity and the given item.
		return new Audioplayer_1578124724_e9738f1560_fd877872d5$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578124724_e9738f1560_fd877872d5$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578124724_e9738f1560_fd877872d5$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578124724_e9738f1560_fd877872d5$19(this);
	}

	@Override
	void updateTrackViews()
	{
		// The six track strings are passed in declaration order, title first and path last.
		showTrackFields(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
	}

	@Override
	void refreshLoadedState()
	{
		showState(lastErrorMessage, trackInfoReady);
	}
}
