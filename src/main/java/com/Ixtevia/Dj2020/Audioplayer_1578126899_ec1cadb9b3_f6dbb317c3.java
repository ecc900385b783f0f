/*
 * Binds the shared player screen to the playlist service in this package. That service runs LOAD
 * requests on its worker thread and holds the current playlist in one static field. The activity
 * also builds its own load and track-info callbacks and shows the track fields it stores.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 extends AudioPlayerActivity
{
	String loadErrorMessage;
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackPath;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		// The intent carries the filename and a max age of 0, so the service loads the file
		// without checking its age.
		return Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		// This replaces the static playlist that every caller shares. The service also overwrites
		// it after each successful load or expand.
		Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$19(this);
	}

	@Override
	void updateTrackViews()
	{
		showTrackFields(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
	}

	@Override
	void refreshLoadedState()
	{
		showState(loadErrorMessage, showingTrackInfo);
	}
}
