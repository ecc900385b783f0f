package com.Ixtevia.Dj2020;

final class AudioplayerActivity$18 implements Runnable
{
	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$18(
	 AudioplayerActivity owner,
	 AudioItem item
	)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		// Same flow as the track-info callback, except refreshLoadedState runs before the fields are
		// filled.
		owner.removeDialog(3);
		owner.resetDialogState();
		owner.refreshLoadedState();
		owner.trackTitle = item.title;
		// No track info is available here, so every tag starts blank.
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.updateTrackViews();
		owner.editingTrack = true;
		owner.showDialog(2);
	}
}
