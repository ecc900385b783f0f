/*
 * Callback bound to one AudioItem that passes a finished load to the activity's handleLoadResult,
 * and keeps the error message only for codes -3 and -1.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$16 implements Callbacks.LoadCallback
{

    final AudioItem item;
    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$16(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult result)
    {
        activity.handleLoadResult(item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Any other code is dropped, leaving downloadError unchanged.
        if(code == -3 || code == -1)
            activity.downloadError = message;
    }
}
