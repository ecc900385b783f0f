package com.Ixtevia.Dj2020;

final class AudioplayerActivity$17 implements TrackInfoCallback
{
	final AudioplayerActivity activity;

	final AudioItem item;

	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem)
	{
		super();
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		AudioplayerActivity.access$5300(activity);
		activity.infoFile = item.file;
		if (trackinfo != null)
		{
			activity.infoTitle = trackinfo.title;
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
		}
		else
		{
			// Blanks replace a missing track info so dialog 2 never shows the previous item's
			// values.
			activity.infoTitle = "";
			activity.infoArtist = "";
			activity.infoAlbum = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		AudioplayerActivity.access$5100(activity);
		// infoReady is set before access$5500 here, whereas the fallback runnable calls
		// access$5500 first.
		activity.infoReady = true;
		AudioplayerActivity.access$5500(activity);
		activity.showDialog(2);
	}
}
