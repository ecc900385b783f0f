/*
 * Binds the shared player screen to its own playlist manager and supplies four callback factories.
 * Each factory builds a fresh object around this activity, plus the item where one is given. It
 * passes its failure message and dialog flag to the shared state display.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1581928667_ceb625d6d4_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1581928667_ceb625d6d4 extends AudioPlayerActivity
{
	String failureMessage;
	String infoSource;
	boolean infoDialogRequested;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1581928667_ceb625d6d4_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1581928667_ceb625d6d4_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1581928667_ceb625d6d4_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		// Each call creates a new callback bound to this activity and the item passed in.
		return new Audioplayer_1581928667_ceb625d6d4$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1581928667_ceb625d6d4$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1581928667_ceb625d6d4$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1581928667_ceb625d6d4$19(this);
	}

	@Override
	void updateTrackViews()
	{
		// Of these six values, only infoSource is declared in this class, and it is passed last.
		showTrackFields(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoSource);
	}

	@Override
	void refreshLoadedState()
	{
		// Both arguments are this class's own fields.
		showState(failureMessage, infoDialogRequested);
	}
}
