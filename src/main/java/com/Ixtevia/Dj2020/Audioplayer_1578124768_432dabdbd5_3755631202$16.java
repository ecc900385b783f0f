/*
 * Receives the result of a load for one AudioItem and passes it to the activity's handleLoadResult
 * together with that item, so the activity knows which item the result belongs to.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124768_432dabdbd5_3755631202$16 implements Callbacks.LoadCallback {
    final Audioplayer_1578124768_432dabdbd5_3755631202 activity;

    final AudioItem item;

    Audioplayer_1578124768_432dabdbd5_3755631202$16(Audioplayer_1578124768_432dabdbd5_3755631202 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult result) {
        activity.handleLoadResult(item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in lastError; any other code is ignored.
        if (code == -3 || code == -1)
            activity.lastError = message;
    }
}
