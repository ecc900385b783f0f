/*
 * Uses PlaylistManager, whose load intent comes from newLoadIntent, and its own callback classes.
 * Its overrides show inherited info fields together with fields declared here.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b extends AudioPlayerActivity
{
	String lastErrorMessage;
	String infoNotes;
	String infoUrl;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return PlaylistManager.newLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$19(this);
	}

	@Override
	void updateTrackViews()
	{
		// The lines are title, artist, album and comment (all inherited), then infoNotes and
		// infoUrl in place of genre and description.
		showTrackFields(infoTitle, infoArtist, infoAlbum, infoComment, infoNotes, infoUrl);
	}

	@Override
	void refreshLoadedState()
	{
		// lastErrorMessage is declared here and hides nothing. The inherited lastError is not read
		// on this screen.
		showState(lastErrorMessage, showingTrackInfo);
	}
}
