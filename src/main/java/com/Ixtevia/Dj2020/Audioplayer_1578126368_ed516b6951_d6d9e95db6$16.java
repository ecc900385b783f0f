package com.Ixtevia.Dj2020;

/**
 * Passes a loaded file to the activity for this item.
 */
final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$16 implements Callbacks.LoadCallback {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 this$0;
    final AudioItem val$item;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$16(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    @Override
    public final void onLoaded(ItemResult file) {
        this.this$0.handleLoadResult(this.val$item, file);
    }

    @Override
    public final void onError(String filename, int error) {
        // Only error codes -3 and -1 record the filename in failedFilename. Other codes are
        // ignored.
        if (error == -3 || error == -1) {
            this.this$0.failedFilename = filename;
        }
    }
}
