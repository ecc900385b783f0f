/*
 * Adapts the inherited player screen to
 * Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager and to callback objects of its own.
 * Load intents and the current playlist come from that class's static methods. Each factory
 * returns a new object bound to this activity. updateTrackViews and refreshLoadedState push the
 * fields below to showTrackFields and showState.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578125611_1eb36683a6_ab6b19ff23 extends AudioPlayerActivity
{
	/**
	 * refreshLoadedState() hands this to showState together with trackInfoReady.
	 */
	String downloadError;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	/**
	 * Takes the sixth and last slot of showTrackFields, after trackComment.
	 */
	String trackUrl;
	boolean trackInfoReady;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		// A fresh callback is made on every call, for the given item only.
		return new Audioplayer_1578125611_1eb36683a6_ab6b19ff23$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578125611_1eb36683a6_ab6b19ff23$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578125611_1eb36683a6_ab6b19ff23$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578125611_1eb36683a6_ab6b19ff23$19(this);
	}

	@Override
	void updateTrackViews()
	{
		showTrackFields(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl);
	}

	@Override
	void refreshLoadedState()
	{
		showState(downloadError, trackInfoReady);
	}
}
