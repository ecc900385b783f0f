/*
 * Names only its playlist service, Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager.
 * It keeps every inherited callback, field and way of showing them.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager.
 */
public class Audioplayer_1578124277_681fff504b_986184e260 extends AudioPlayerActivity
{
	@Override
	protected Intent newLoadIntent(String filename)
	{
		// The filename is built by the base class from this class's simple name plus ".playlist".
		return Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager.setCurrentPlaylist(playlist);
	}
}
