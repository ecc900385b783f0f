/*
 * Runs its screen on AudioplayerPlaylistManager with that manager's load intent and current
 * playlist. Its own callback classes are used for loading, tag reading, untagged tracks and
 * failures. Its overrides show the fields declared here in place of the inherited info fields and
 * error.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on AudioplayerPlaylistManager, with callbacks of its own.
 */
public class AudioplayerActivity extends AudioPlayerActivity
{
	/**
	 * updateTrackViews shows these fields, one line each in this order, from title to path.
	 */
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackPath;
	/**
	 * refreshLoadedState passes this as the flag that selects the track-info label.
	 */
	boolean editingTrack;
	/**
	 * refreshLoadedState shows this in place of the inherited lastError.
	 */
	String lastErrorMessage;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return AudioplayerPlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return AudioplayerPlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new AudioplayerActivity$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new AudioplayerActivity$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new AudioplayerActivity$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new AudioplayerActivity$19(this);
	}

	@Override
	void updateTrackViews()
	{
		showTrackFields(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
	}

	@Override
	void refreshLoadedState()
	{
		showState(lastErrorMessage, editingTrack);
	}
}
