/*
 * Ties the shared player screen to its own playlist manager. Load intents and the current playlist
 * are reached only through that manager's static methods.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1581928302_c6842ff971_PlaylistManager.
 */
public class Audioplayer_1581928302_c6842ff971 extends AudioPlayerActivity
{
	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1581928302_c6842ff971_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1581928302_c6842ff971_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1581928302_c6842ff971_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
