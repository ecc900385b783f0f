/*
 * Connects the inherited player screen to
 * Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager. It takes load intents from that
 * class's createLoadIntent and reads and replaces the playlist through its static
 * getCurrentPlaylist and setCurrentPlaylist.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager.
 */
public class Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b extends AudioPlayerActivity
{
	@Override
	protected Intent newLoadIntent(String filename)
	{
		// The filename is passed through unchanged.
		return Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
