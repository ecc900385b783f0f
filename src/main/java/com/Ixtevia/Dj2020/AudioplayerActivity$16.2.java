package com.Ixtevia.Dj2020;

final class AudioplayerActivity$16 implements Callbacks.LoadCallback
{
	AudioplayerActivity$16(AudioplayerActivity this$0, AudioItem audioitem)
	{
		outer = this$0;
		item = audioitem;
	}

	@Override
	public final void onItemLoaded(ItemResult itemresult)
	{
		AudioplayerActivity.access$3300(outer, item, itemresult);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 record the message. Any other error code is ignored.
		if (i == -3 || i == -1)
		{
			outer.errorMessage = s;
		}
	}

	private final AudioplayerActivity outer;
	private final AudioItem item;
}
