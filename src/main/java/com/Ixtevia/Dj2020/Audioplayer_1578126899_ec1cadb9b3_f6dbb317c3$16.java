/*
 * Passes the outcome of loading one AudioItem back to the activity. A result goes to
 * handleLoadResult together with the item, while an error only stores its message.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$16 implements Callbacks.LoadCallback {
    final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity;
    final AudioItem item;

    Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$16(final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(ItemResult result) {
        this.activity.handleLoadResult(this.item, result);
    }
    
    /**
     * Any other code leaves loadErrorMessage unchanged, so an earlier message stays in place.
     */
    @Override
    public final void onError(String message, int code) {
        // Only the messages of these two error codes are kept
        if (code == -3 || code == -1) {
            this.activity.loadErrorMessage = message;
        }
    }
}
