package com.Ixtevia.Dj2020;

/**
 * Fallback used without track info. Only the title and URL come from the item, and the other
 * fields are cleared so earlier details do not remain.
 */
final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 this$0;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$18(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 audioplayer_1578125611_1eb36683a6_ab6b19ff23, AudioItem audioitem)
    {
        this$0 = audioplayer_1578125611_1eb36683a6_ab6b19ff23;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        this$0.resetDialogState();
        this$0.refreshLoadedState();
        this$0.trackTitle = item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackUrl = item.path;
        this$0.updateTrackViews();
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
