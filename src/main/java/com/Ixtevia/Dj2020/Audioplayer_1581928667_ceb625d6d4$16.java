/*
 * Passes a successful load result, together with the captured item, to handleLoadResult. An error
 * stores its message in failureMessage only for codes -3 and -1; any other code is ignored.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1581928667_ceb625d6d4$16
    implements com.Ixtevia.Dj2020.Callbacks.LoadCallback
{

    @Override
    public final void onLoaded(ItemResult result)
    {
        owner.handleLoadResult(item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        if (code == -3 || code == -1)
        {
            owner.failureMessage = message;
        }
    }

    final Audioplayer_1581928667_ceb625d6d4 owner;
    final AudioItem item;

    Audioplayer_1581928667_ceb625d6d4$16(Audioplayer_1581928667_ceb625d6d4 outer, AudioItem item)
    {
        owner = outer;
        this.item = item;
    }
}
