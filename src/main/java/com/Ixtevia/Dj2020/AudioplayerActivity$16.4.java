package com.Ixtevia.Dj2020;

final class AudioplayerActivity$16 implements ItemLoader.LoadCallback
{
	final AudioplayerActivity activity;

	final AudioItem item;

	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem)
	{
		super();
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onResult(ItemResult itemresult)
	{
		AudioplayerActivity.access$3300(activity, item, itemresult);
	}

	@Override
	public final void onStatus(String message, int code)
	{
		// Only codes -3 and -1 store the message. Other status codes are ignored.
		if (code == -3 || code == -1)
		{
			activity.errorMessage = message;
		}
	}
}
