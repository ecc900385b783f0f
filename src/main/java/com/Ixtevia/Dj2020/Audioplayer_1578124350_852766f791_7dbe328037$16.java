/*
 * Forwards a load callback for one audio item to the enclosing activity: a result goes to
 * handleLoadResult together with the item, while an error only records the URL for two codes.
 */
package com.Ixtevia.Dj2020;

/**
 * LoadCallback implementation
 */
final class Audioplayer_1578124350_852766f791_7dbe328037$16 implements Callbacks.LoadCallback {

	/** My enclosing Activity */
	final Audioplayer_1578124350_852766f791_7dbe328037 activity;

	/** The item being processed */
	final AudioItem item;

	/**
	 * Construct callback object
	 */
	Audioplayer_1578124350_852766f791_7dbe328037$16(final Audioplayer_1578124350_852766f791_7dbe328037 activity, final AudioItem item) {
		this.activity=activity;
		this.item=item;
	}

	@Override
	public final void onLoaded(final ItemResult result) {
		activity.handleLoadResult(item, result);
	}

	@Override
	public final void onError(final String url, final int responseCode) {
		// Only codes -3 and -1 store the URL in failedUrl; any other error code leaves it
		// unchanged.
		if (responseCode==-3||responseCode==-1)
			activity.failedUrl=url;
	}
}
