package com.Ixtevia.Dj2020;

final class Audioplayer_1581928667_ceb625d6d4$16
    implements com.Ixtevia.Dj2020.Callbacks.LoadCallback
{

    @Override
    public final void onLoaded(ItemResult itemresult)
    {
        owner.handleLoadResult(item, itemresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 record the failure message. Every other code is ignored.
        if (i == -3 || i == -1)
        {
            owner.failureMessage = s;
        }
    }

    final Audioplayer_1581928667_ceb625d6d4 owner;
    final AudioItem item;

    Audioplayer_1581928667_ceb625d6d4$16(Audioplayer_1581928667_ceb625d6d4 outer, AudioItem audioitem)
    {
        owner = outer;
        item = audioitem;
    }
}
