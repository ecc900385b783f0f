/*
 * Ties a load callback to one audio item: a successful result goes back to the owner's
 * handleLoadResult together with that item, while an error may only record its path on the owner.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124432_7842ec23ed_c74dd32691$16 implements Callbacks.LoadCallback {
    final Audioplayer_1578124432_7842ec23ed_c74dd32691 owner;
    final AudioItem item;

    Audioplayer_1578124432_7842ec23ed_c74dd32691$16(final Audioplayer_1578124432_7842ec23ed_c74dd32691 activity, final AudioItem audioItem) {
        super();
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(final ItemResult result) {
        this.owner.handleLoadResult(this.item, result);
    }

    @Override
    public final void onError(final String path, final int type) {
        // Only codes -1 and -3 store the path in the owner's failedPath; 0, 1, -2, -4 and any
        // other code leave the owner unchanged.
        switch (type) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case -1: {
                this.owner.failedPath = path;
                break;
            }
            case -2: {
                break;
            }
            case -3: {
                this.owner.failedPath = path;
                break;
            }
            case -4: {
                break;
            }
            default:
        }
    }
}
