/*
 * Connects the inherited player screen to
 * Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager. Load requests become intents from
 * that class, and the playlist is read and replaced through its static getLoadedPlaylist and
 * setLoadedPlaylist.
 */
package com.Ixtevia.Dj2020;

import android.content.Intent;

/**
 * A player screen on Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.
 */
public class Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1 extends AudioPlayerActivity
{
	@Override
	protected Intent newLoadIntent(String filename)
	{
		// The filename is handed on unchanged to the manager's createLoadIntent.
		return Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.createLoadIntent(this, filename);
	}

	@Override
	protected Playlist getPlaylist()
	{
		return Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	protected void setPlaylist(Playlist playlist)
	{
		Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.setLoadedPlaylist(playlist);
	}
}
