/*
 * Links the inherited player screen to the playlist service in
 * Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager and to callback objects of its own.
 * newLoadIntent yields a LOAD intent with a maximum age of 0, so the file loads however old it is.
 * getPlaylist and setPlaylist share the service's static current playlist. The service replaces
 * that playlist before each PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast and reads it for EXPAND
 * and SAVE.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578125325_b452f16212_0437f37a08 extends AudioPlayerActivity
{
	String failedUrl;
	String infoYear;
	String infoExtra;
	boolean trackInfoRequested;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new Audioplayer_1578125325_b452f16212_0437f37a08$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578125325_b452f16212_0437f37a08$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578125325_b452f16212_0437f37a08$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578125325_b452f16212_0437f37a08$19(this);
	}

	@Override
	void updateTrackViews()
	{
		// infoYear and infoExtra fill the fourth and fifth slots, between infoAlbum and
		// infoDescription.
		showTrackFields(infoTitle, infoArtist, infoAlbum, infoYear, infoExtra, infoDescription);
	}

	@Override
	void refreshLoadedState()
	{
		showState(failedUrl, trackInfoRequested);
	}
}
