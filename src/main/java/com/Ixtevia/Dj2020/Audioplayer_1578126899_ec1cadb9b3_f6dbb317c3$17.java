/*
 * Fills the activity's track fields from one AudioItem and the TrackInfo reported for it. The
 * title and path come from the item, and artist, album and genre come from the TrackInfo. It then
 * refreshes the views, sets showingTrackInfo and opens dialog 2 in place of dialog 3.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$17 implements TrackInfoCallback {
    final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity;
    final AudioItem item;

    Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$17(final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetDialogState();
        this.activity.trackTitle = this.item.title;
        // A null TrackInfo still opens the dialog, with empty strings instead of nulls in the
        // three fields.
        if(trackInfo == null) {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        else {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        }
        // The comment is cleared whether or not TrackInfo was given.
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        this.activity.updateTrackViews();
        this.activity.showingTrackInfo = true;
        this.activity.refreshLoadedState();
        this.activity.showDialog(2);
    }
}
