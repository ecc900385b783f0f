/*
 * Runnable bound to one item that fills the same info fields as the TrackInfo callback, but leaves
 * artist, album, year and extra empty and keeps only the item's title and description.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125325_b452f16212_0437f37a08$18 implements
        Runnable {
    private final AudioItem item;
    private final Audioplayer_1578125325_b452f16212_0437f37a08 activity;

    Audioplayer_1578125325_b452f16212_0437f37a08$18(
            final Audioplayer_1578125325_b452f16212_0437f37a08 audioplayer,
            AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.resetDialogState();
        // Unlike the TrackInfo callback, this refreshes the loaded state before the info fields
        // are filled.
        this.activity.refreshLoadedState();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.description;
        this.activity.updateTrackViews();
        this.activity.trackInfoRequested = true;
        this.activity.showDialog(2);

    }
}
