/*
 * A player screen whose playlist lives in Audioplayer_1581928726_01080b9b00_PlaylistManager. It
 * reads and sets the current playlist there and builds its load intents there. Each load and each
 * tag read goes to an item callback or runnable it creates. When the base screen asks for a
 * refresh, it shows its own fields.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1581928726_01080b9b00_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1581928726_01080b9b00 extends AudioPlayerActivity
{
	/**
	 * refreshLoadedState passes this and infoDialogShown on; updateTrackViews passes the six info
	 * fields below, in the order they are declared.
	 */
	String lastErrorMessage;
	String infoName;
	String infoHeading;
	String infoSubheading;
	String infoDetails;
	String infoExtra;
	String infoPath;
	boolean infoDialogShown;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1581928726_01080b9b00_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1581928726_01080b9b00_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1581928726_01080b9b00_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new ItemFileListener(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new ItemTrackInfoCallback(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new ItemLoadRunnable(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new TrackInfoErrorRunnable(this);
	}

	@Override
	void updateTrackViews()
	{
		showTrackFields(infoName, infoHeading, infoSubheading, infoDetails, infoExtra, infoPath);
	}

	@Override
	void refreshLoadedState()
	{
		showState(lastErrorMessage, infoDialogShown);
	}
}
