/*
 * A load callback tied to one owner and one audio item. It passes each loaded result, together
 * with the item, to owner.handleLoadResult, and keeps the error message on owner.lastError only
 * for codes -3 and -1, ignoring all other codes.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1581928609_738a4eba49$16 implements Callbacks.LoadCallback
{
	final Audioplayer_1581928609_738a4eba49 owner;
	final AudioItem item;
	
    Audioplayer_1581928609_738a4eba49$16(Audioplayer_1581928609_738a4eba49 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public void onLoaded(ItemResult result) {
        this.owner.handleLoadResult(this.item, result);
    }

    @Override
    public void onError(String message, int code) {
        if(code == -3 || code == -1) {
            this.owner.lastError = message;
        }
    }
}
