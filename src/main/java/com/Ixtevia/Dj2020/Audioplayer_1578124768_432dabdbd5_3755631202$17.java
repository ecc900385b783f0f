/*
 * Fills the activity's track fields when track information for one AudioItem arrives, then
 * replaces dialog 3 with dialog 2. Title and path always come from the item; artist, album and
 * genre come from trackInfo, or become empty strings when it is null, and the comment is always
 * cleared.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124768_432dabdbd5_3755631202$17 implements TrackInfoCallback {
    final Audioplayer_1578124768_432dabdbd5_3755631202 activity;

    final AudioItem item;

    Audioplayer_1578124768_432dabdbd5_3755631202$17(Audioplayer_1578124768_432dabdbd5_3755631202 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.resetDialogState();
        activity.trackTitle = item.title;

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
        activity.trackPath = item.path;
        // Views are updated only after every field is set, and trackInfoShown is set before
        // refreshLoadedState runs.
        activity.updateTrackViews();
        activity.trackInfoShown = true;
        activity.refreshLoadedState();
        activity.showDialog(2);
    }
}
