/*
 * Receives track info for one item, removes dialog 3, refills the activity's info fields and shows
 * dialog 2. Title and description come from the item, while artist, album and year come from the
 * TrackInfo.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578125325_b452f16212_0437f37a08$17 implements
        TrackInfoCallback {
    private final AudioItem item;
    private final Audioplayer_1578125325_b452f16212_0437f37a08 activity;

    Audioplayer_1578125325_b452f16212_0437f37a08$17(
            final Audioplayer_1578125325_b452f16212_0437f37a08 audioplayer,
            AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetDialogState();
        this.activity.infoTitle = this.item.title;
        // A null TrackInfo gives empty strings, so no values from an earlier item remain.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.description;
        // Every field is set before the views update and the dialog shows, so both read the new
        // values.
        this.activity.updateTrackViews();
        this.activity.trackInfoRequested = true;
        this.activity.refreshLoadedState();
        this.activity.showDialog(2);
    }
}
