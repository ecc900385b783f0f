/*
 * Forwards a load result for one audio item back to the activity that created this callback.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$16 implements Callbacks.LoadCallback {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity;
    final AudioItem item;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$16(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult result) {
        this.activity.handleLoadResult(this.item, result);
    }

    @Override
    public final void onError(String filename, int error) {
        // Only error codes -3 and -1 record the filename on the activity; any other code has no
        // effect.
        if (error == -3 || error == -1) {
            this.activity.failedFilename = filename;
        }
    }
}
