/*
 * Passes the load result for one audio item to the activity's handleLoadResult, and on error may
 * record the message.
 */
package com.Ixtevia.Dj2020;

final class AudioPlayerActivity$16 implements Callbacks.LoadCallback {
	private final AudioItem item; 
	private final AudioPlayerActivity outer;

	AudioPlayerActivity$16(
			AudioPlayerActivity outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(ItemResult result) {
		outer.handleLoadResult(item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only these two codes set lastError; any other code is dropped with no state change.
		if (code == -3
				|| code == -1) {
			outer.lastError = message;
		}
	}
}
