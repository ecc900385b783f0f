/*
 * Binds the shared player screen to its own playlist manager. The three overrides pass load-intent
 * creation, and reads and writes of the current playlist, to that manager's static methods.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.
 */
public class Audioplayer_1578126670_131d7481f1_e96e9c4d09 extends AudioPlayerActivity
{
	@Override
	protected Intent newLoadIntent(String filename)
	{
		return Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
