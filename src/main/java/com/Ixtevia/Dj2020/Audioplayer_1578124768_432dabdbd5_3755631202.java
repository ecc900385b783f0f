/*
 * Adapts the inherited player screen to
 * Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager and to callback objects of its own.
 * Intents and the current playlist go through that class's static methods. The factories return a
 * new object on each call, bound to this activity and, where given, the item. The track fields
 * feed updateTrackViews and refreshLoadedState.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager, with callbacks of its own.
 */
public class Audioplayer_1578124768_432dabdbd5_3755631202 extends AudioPlayerActivity
{
	/**
	 * The six track strings reach showTrackFields in declaration order, title first and path last.
	 */
	String trackTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackComment;
	String trackPath;
	boolean trackInfoShown;

	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	protected Callbacks.LoadCallback newLoadCallback(AudioItem item)
	{
		// Each call yields a separate callback for the given item.
		return new Audioplayer_1578124768_432dabdbd5_3755631202$16(this, item);
	}

	@Override
	protected TrackInfoCallback newTrackInfoCallback(AudioItem item)
	{
		return new Audioplayer_1578124768_432dabdbd5_3755631202$17(this, item);
	}

	@Override
	protected Runnable newUntaggedTrackInfo(AudioItem item)
	{
		return new Audioplayer_1578124768_432dabdbd5_3755631202$18(this, item);
	}

	@Override
	protected Runnable newTrackInfoFailed()
	{
		return new Audioplayer_1578124768_432dabdbd5_3755631202$19(this);
	}

	@Override
	void updateTrackViews()
	{
		showTrackFields(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
	}

	@Override
	void refreshLoadedState()
	{
		// Shows lastError together with trackInfoShown, the one flag this class declares.
		showState(lastError, trackInfoShown);
	}
}
