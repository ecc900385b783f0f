package com.Ixtevia.Dj2020;

final class AudioplayerActivity$16 implements MediaLookup.FileListener
{
	final AudioItem item;
	final AudioplayerActivity owner;
	
	AudioplayerActivity$16(
	 AudioplayerActivity owner,
	 AudioItem item
	)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onStatus(String s, int i)
	{
		// Only codes -3 and -1 record the message; any other code is ignored.
		if (i == -3 || i == -1)
			owner.lastErrorMessage = s;
	}

	@Override
	public final void onLoaded(LoadResult loadresult)
	{
		// Hands the item and the result back to the activity.
		AudioplayerActivity.access$3300(owner, item, loadresult);
	}
	
}
