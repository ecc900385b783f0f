/*
 * Connects the base player activity to
 * Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager: loads go out as that service's
 * LOAD intents, and the playlist is read from and written to its static loadedPlaylist, which its
 * EXPAND and SAVE handling also use. Each AudioItem gets new callback objects, while track views
 * and loaded state come from this activity's fields.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578125829_2c26b90105_25ae49a824 extends AudioPlayerActivity
{
	String errorMessage;
	String radioUrl;
	String radioTitle;
	String radioAlbum;
	String radioArtist;
	String radioDescription;
	String radioTrackType;
	boolean radioPending;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		// The intent carries a max age of 0, so the service skips its staleness check and loads
		// the file however old it is.
		return Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		// Replaces the service's static playlist for the process, so a later EXPAND or SAVE works
		// on this one.
		Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new Audioplayer_1578125829_2c26b90105_25ae49a824$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578125829_2c26b90105_25ae49a824$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578125829_2c26b90105_25ae49a824$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578125829_2c26b90105_25ae49a824$19(this);
	}

	@Override
	void updateTrackViews()
	{
		showTrackFields(radioUrl, radioTitle, radioAlbum, radioArtist, radioDescription, radioTrackType);
	}

	@Override
	void refreshLoadedState()
	{
		showState(errorMessage, radioPending);
	}
}
