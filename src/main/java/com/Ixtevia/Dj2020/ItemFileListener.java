/*
 * Forwards load callbacks for one AudioItem to its owner: a result goes to handleLoadResult, an
 * error with code -1 or -3 becomes the owner's lastErrorMessage, and any other error code is
 * dropped.
 */
package com.Ixtevia.Dj2020;

final class ItemFileListener implements Callbacks.LoadCallback {
    final Audioplayer_1581928726_01080b9b00 owner;

    final AudioItem item;

    ItemFileListener(Audioplayer_1581928726_01080b9b00 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult result) {
        owner.handleLoadResult(item, result);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            owner.lastErrorMessage = message;
        }
    }
}
