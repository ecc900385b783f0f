package com.Ixtevia.Dj2020;

final class AudioplayerActivity$16 implements Callbacks.LoadCallback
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
	public final void onError(String s, int i)
	{
		// Only codes -3 and -1 record the message; any other code is ignored.
		if (i == -3 || i == -1)
			owner.lastErrorMessage = s;
	}

	@Override
	public final void onLoaded(ItemResult loadresult)
	{
		// Hands the item and the result back to the activity.
		owner.handleLoadResult(item, loadresult);
	}
	
}
