/*
 * Fills the activity's track-info fields for one item, then removes dialog 3 and shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$17 implements TrackInfoCallback {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity;
    final AudioItem item;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$17(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetDialogState();
        this.activity.infoTitle = this.item.title;
        // A null TrackInfo leaves artist, album and year as empty strings, so the dialog still
        // opens with the item's title and path.
        if(trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }

        activity.infoComment = "";
        activity.infoLocation = item.path;

        // The fields are assigned first so that updateTrackViews shows the new values before the
        // dialog opens.
        activity.updateTrackViews();
        activity.infoDialogShown = true;
        activity.refreshLoadedState();
        activity.showDialog(2);
    }
}
