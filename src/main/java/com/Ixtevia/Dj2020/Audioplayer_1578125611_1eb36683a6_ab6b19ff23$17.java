package com.Ixtevia.Dj2020;

/**
 * Fills the track fields for the item once track info arrives, then shows the dialog.
 */
final class Audioplayer_1578125611_1eb36683a6_ab6b19ff23$17 implements TrackInfoCallback
{

    final AudioItem item;
    final Audioplayer_1578125611_1eb36683a6_ab6b19ff23 this$0;

    Audioplayer_1578125611_1eb36683a6_ab6b19ff23$17(Audioplayer_1578125611_1eb36683a6_ab6b19ff23 audioplayer_1578125611_1eb36683a6_ab6b19ff23, AudioItem audioitem)
    {
        this$0 = audioplayer_1578125611_1eb36683a6_ab6b19ff23;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        this$0.resetDialogState();
        this$0.trackTitle = item.title;
        // With null info the fields are set to empty strings, so values from an earlier track
        // never remain.
        if(trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackUrl = item.path;
        this$0.updateTrackViews();
        // Set only after every track field is assigned.
        this$0.trackInfoReady = true;
        this$0.refreshLoadedState();
        this$0.showDialog(2);
    }
}
