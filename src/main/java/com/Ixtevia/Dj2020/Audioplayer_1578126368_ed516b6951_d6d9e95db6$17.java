package com.Ixtevia.Dj2020;

final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$17 implements TrackInfoCallback {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 this$0;
    final AudioItem val$item;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$17(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    /**
     * Removes dialog 3 and fills the info fields for this item, then shows dialog 2.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.resetDialogState();
        this.this$0.infoTitle = this.val$item.title;
        // With no track info, artist, album and year become empty strings rather than null.
        if(trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }

        this$0.infoComment = "";
        this$0.infoLocation = val$item.path;

        this$0.updateTrackViews();
        // Set before showDialog(2) is called.
        this$0.infoDialogShown = true;
        this$0.refreshLoadedState();
        this$0.showDialog(2);
    }
}
