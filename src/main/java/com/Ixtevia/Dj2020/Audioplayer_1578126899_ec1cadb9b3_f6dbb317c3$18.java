/*
 * Opens the same track dialog as the TrackInfo callback, but fills only the item's title and path
 * and leaves artist, album, genre and comment empty. As a Runnable it needs no TrackInfo.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$18 implements Runnable {
    final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity;
    final AudioItem item;

    Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$18(final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is removed and the dialog state is reset before the fields are filled.
        this.activity.removeDialog(3);
        this.activity.resetDialogState();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        this.activity.updateTrackViews();
        this.activity.showingTrackInfo = true;
        this.activity.refreshLoadedState();
        this.activity.showDialog(2);
    }
}
