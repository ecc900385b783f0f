/*
 * Uses Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager and its own callback classes.
 * Its track view mixes inherited info fields with fields declared here.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578124432_7842ec23ed_c74dd32691 extends AudioPlayerActivity
{
	String failedPath;
	String infoYear;
	String infoPath;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new Audioplayer_1578124432_7842ec23ed_c74dd32691$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578124432_7842ec23ed_c74dd32691$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578124432_7842ec23ed_c74dd32691$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578124432_7842ec23ed_c74dd32691$19(this);
	}

	@Override
	void updateTrackViews()
	{
		// infoTitle, infoArtist, infoAlbum and infoComment are inherited, while infoYear and
		// infoPath are declared here. The year takes the place of the genre line.
		showTrackFields(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
	}

	@Override
	void refreshLoadedState()
	{
		// The error is this class's failedPath. The flag is the inherited showingTrackInfo.
		showState(failedPath, showingTrackInfo);
	}
}
