/*
 * Runnable that fills the same track fields from one AudioItem alone, with artist, album, genre
 * and comment left empty, then shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$18(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.resetDialogState();
        // Here refreshLoadedState runs before the track fields are set and before trackInfoReady
        // becomes true, the reverse of the order in the track info callback.
        activity.refreshLoadedState();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackUrl = item.path;
        activity.updateTrackViews();
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
