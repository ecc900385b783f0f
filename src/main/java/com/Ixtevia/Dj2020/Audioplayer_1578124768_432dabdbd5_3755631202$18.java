/*
 * Shows the track dialog without looked-up metadata: it replaces dialog 3 with dialog 2, taking
 * title and path from the item and leaving artist, album, genre and comment empty.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124768_432dabdbd5_3755631202$18 implements Runnable {
    final Audioplayer_1578124768_432dabdbd5_3755631202 activity;

    final AudioItem item;

    Audioplayer_1578124768_432dabdbd5_3755631202$18(Audioplayer_1578124768_432dabdbd5_3755631202 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.resetDialogState();
        // Unlike the track-info callback, refreshLoadedState runs here before trackInfoShown is
        // set to true.
        activity.refreshLoadedState();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.path;
        activity.updateTrackViews();
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
