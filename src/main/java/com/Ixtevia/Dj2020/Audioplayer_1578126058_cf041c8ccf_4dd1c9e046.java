/*
 * Connects the base player activity to
 * Audioplayer_1578126058_cf041c8ccf_4dd1c9e046_PlaylistManager, which builds the load intents and
 * holds the current playlist. Callbacks and track views are not overridden here, so the inherited
 * ones apply.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578126058_cf041c8ccf_4dd1c9e046_PlaylistManager.
 */
public class Audioplayer_1578126058_cf041c8ccf_4dd1c9e046 extends AudioPlayerActivity
{
	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578126058_cf041c8ccf_4dd1c9e046_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578126058_cf041c8ccf_4dd1c9e046_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578126058_cf041c8ccf_4dd1c9e046_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
