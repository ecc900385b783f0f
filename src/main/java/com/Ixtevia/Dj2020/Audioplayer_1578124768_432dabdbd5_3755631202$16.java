package com.Ixtevia.Dj2020;

/**
 * Load callback bound to one AudioItem. It passes the result, together with that item, back to the
 * activity.
 */
final class Audioplayer_1578124768_432dabdbd5_3755631202$16 implements Callbacks.LoadCallback {
    final Audioplayer_1578124768_432dabdbd5_3755631202 activity;

    final AudioItem val$item;

    Audioplayer_1578124768_432dabdbd5_3755631202$16(Audioplayer_1578124768_432dabdbd5_3755631202 audioplayer_1578124768_432dabdbd5_, AudioItem audioitem)
    {
        activity = audioplayer_1578124768_432dabdbd5_;
        val$item = audioitem;
    }

    @Override
    public final void onLoaded(ItemResult item) {
        activity.handleLoadResult(val$item, item);
    }

    @Override
    public final void onError(String s, int i) {
        // Only error codes -3 and -1 are recorded; any other code is dropped without a trace.
        if (i == -3 || i == -1)
            activity.lastError = s;
    }
}
