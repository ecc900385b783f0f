/*
 * Uses Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager and its own callback classes.
 * Its overrides show the fields declared here in place of the inherited info fields, error and
 * track-info flag.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578124350_852766f791_7dbe328037 extends AudioPlayerActivity
{
	String failedUrl;
	String trackLocation;
	String trackArtist;
	String trackTitle;
	String trackAlbum;
	String trackComment;
	String trackDescription;
	/**
	 * This boolean field is separate from the inherited showTrackInfo method. Java keeps field and
	 * method names apart.
	 */
	boolean showTrackInfo;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		return new Audioplayer_1578124350_852766f791_7dbe328037$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578124350_852766f791_7dbe328037$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578124350_852766f791_7dbe328037$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578124350_852766f791_7dbe328037$19(this);
	}

	@Override
	void updateTrackViews()
	{
		// trackLocation comes first, so the location is the top line of dialog 2, above artist and
		// title.
		showTrackFields(trackLocation, trackArtist, trackTitle, trackAlbum, trackComment, trackDescription);
	}

	@Override
	void refreshLoadedState()
	{
		// failedUrl, when it is not null, takes the place of the playlist title.
		showState(failedUrl, showTrackInfo);
	}
}
