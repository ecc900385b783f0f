package com.Ixtevia.Dj2020;

/**
 * Load callback for one item. A result is passed with the item to the outer activity.
 */
final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$16 implements Callbacks.LoadCallback
{

    final AudioItem item;
    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 this$0;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$16(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 audioplayer_1578125611_1eb36683a6_ab6b19ff23, AudioItem audioitem)
    {
        this$0 = audioplayer_1578125611_1eb36683a6_ab6b19ff23;
        item = audioitem;
    }

    @Override
    public final void onLoaded(ItemResult itemresult)
    {
        this$0.handleLoadResult(item, itemresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 record the message. Any other code is ignored.
        if(i == -3 || i == -1)
            this$0.downloadError = s;
    }
}
