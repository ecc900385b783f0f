package com.Ixtevia.Dj2020;

/**
 * Forwards load results for one captured AudioItem to the activity.
 */
final class AudioplayerActivity$16 implements Callbacks.LoadCallback
{
	final AudioplayerActivity outer;
	final AudioItem item;
	AudioplayerActivity$16( AudioplayerActivity activity, AudioItem audioItem)
	{
		this.outer = activity;
		this.item = audioItem;
	}
	
	@Override
	public final void onLoadResult( ItemResult result )
	{
		outer.onItemLoaded(item, result);
	}
	
	@Override
	public final void onLoadError( String id, int error )
	{
		// Only error codes -3 and -1 record the failed item; other codes are ignored.
		if ( error == -3 || error == -1 )
		{
			outer.failedItemId = id;
		}
	}
}
