package com.Ixtevia.Dj2020;

final class AudioplayerActivity$18 implements Runnable
{
	final AudioplayerActivity activity;

	final AudioItem item;

	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem)
	{
		super();
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// Fallback that shows dialog 2 with the file and description only. It fills the same
		// fields as the track-info callback.
		activity.removeDialog(3);
		AudioplayerActivity.access$5300(activity);
		AudioplayerActivity.access$5500(activity);
		activity.infoFile = item.file;
		activity.infoTitle = "";
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		AudioplayerActivity.access$5100(activity);
		activity.infoReady = true;
		activity.showDialog(2);
	}
}
