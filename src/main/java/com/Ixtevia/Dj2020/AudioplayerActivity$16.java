/*
 * Load callback tied to one audio item: a loaded result goes with that item to the activity's
 * handleLoadResult, while only error codes -3 and -1 store the message on the activity.
 */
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
	public final void onError(String message, int code)
	{
		if (code == -3 || code == -1)
			owner.lastErrorMessage = message;
	}

	@Override
	public final void onLoaded(ItemResult result)
	{
		owner.handleLoadResult(item, result);
	}
	
}
