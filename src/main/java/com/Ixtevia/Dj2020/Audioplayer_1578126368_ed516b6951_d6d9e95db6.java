/*
 * Connects the base player activity to
 * Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager: load intents come from that
 * service, and the playlist lives in its static loadedPlaylist, which its EXPAND and SAVE handling
 * share. Track views show six info fields in a fixed order, and refreshLoadedState hands
 * failedFilename and infoDialogShown to showState.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578126368_ed516b6951_d6d9e95db6 extends AudioPlayerActivity
{
	String failedFilename;
	String infoYear;
	String infoLocation;
	boolean infoDialogShown;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		// The intent's max age of 0 turns off the freshness check, so an old file loads instead of
		// ending as STALE.
		return Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager.newLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		// Overwrites the service's static playlist, so a later EXPAND expands this one and SAVE
		// writes it.
		Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new Audioplayer_1578126368_ed516b6951_d6d9e95db6$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578126368_ed516b6951_d6d9e95db6$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578126368_ed516b6951_d6d9e95db6$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578126368_ed516b6951_d6d9e95db6$19(this);
	}

	@Override
	void updateTrackViews()
	{
		showTrackFields(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation);
	}

	@Override
	void refreshLoadedState()
	{
		showState(failedFilename, infoDialogShown);
	}
}
