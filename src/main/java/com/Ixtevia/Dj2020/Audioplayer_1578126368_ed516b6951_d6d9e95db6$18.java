/*
 * Shows the info dialog for one item with only its title and path, clearing artist, album, year
 * and comment.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$18 implements Runnable {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity;
    final AudioItem item;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$18(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Follows the same steps as the track-info callback given no TrackInfo, except that
        // refreshLoadedState runs before the fields are set.
        this.activity.removeDialog(3);
        this.activity.resetDialogState();
        this.activity.refreshLoadedState();
        this.activity.infoTitle = item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.path;
        this.activity.updateTrackViews();
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
}
