/*
 * Track-info callback that closes dialog 3 and fills the activity's track fields from the item's
 * title and path plus the returned artist, album and genre. When the info is null, those three
 * fields become empty strings. It then marks editing and shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class AudioplayerActivity$17 implements TrackInfoCallback
{
	final AudioItem item;
	final AudioplayerActivity owner;
	
	AudioplayerActivity$17(
	 AudioplayerActivity owner,
	 AudioItem item
	)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		owner.resetDialogState();
		owner.trackTitle = item.title;
		if (trackInfo != null)
		{
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		}
		else
		{
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.updateTrackViews();
		owner.editingTrack = true;
		owner.refreshLoadedState();
		owner.showDialog(2);
	}
}
