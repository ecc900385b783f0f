/*
 * Callback for one AudioItem's track information: it removes dialog 3, fills the activity's track
 * fields from the item and from trackInfo, refreshes the views and loaded state, then shows dialog
 * 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$17 implements TrackInfoCallback
{

    final AudioItem item;
    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$17(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.resetDialogState();
        activity.trackTitle = item.title;
        // A null trackInfo leaves artist, album and genre as empty strings, while the title and
        // path always come from the item.
        if(trackInfo != null)
        {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackGenre = trackInfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackUrl = item.path;
        activity.updateTrackViews();
        activity.trackInfoReady = true;
        activity.refreshLoadedState();
        activity.showDialog(2);
    }
}
