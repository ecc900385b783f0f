package com.Ixtevia.Dj2020;

final class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$17 implements TrackInfoCallback {
    final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 this$0;
    final AudioItem val$a;

    Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$17(final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$a = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // removeDialog discards dialog 3 entirely, so it is created again on its next showDialog.
        this.this$0.removeDialog(3);
        this.this$0.resetDialogState();
        this.this$0.trackTitle = this.val$a.title;
        // A null trackInfo clears artist, album and genre, so values from a previously shown track
        // never reach the dialog.
        if(trackInfo == null) {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        else {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        }
        // The comment is always cleared, whether or not trackInfo is given.
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$a.path;
        this.this$0.updateTrackViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshLoadedState();
        this.this$0.showDialog(2);
    }
}
