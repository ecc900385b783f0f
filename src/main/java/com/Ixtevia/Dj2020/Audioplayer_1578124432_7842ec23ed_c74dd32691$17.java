/*
 * Fills the owner's track-info fields for one audio item from a looked-up TrackInfo, then
 * refreshes the views and opens dialog 2 after closing dialog 3.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124432_7842ec23ed_c74dd32691$17 implements TrackInfoCallback {
    final Audioplayer_1578124432_7842ec23ed_c74dd32691 owner;
    final AudioItem item;

    Audioplayer_1578124432_7842ec23ed_c74dd32691$17(final Audioplayer_1578124432_7842ec23ed_c74dd32691 activity, final AudioItem audioItem) {
        super();
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.resetDialogState();
        this.owner.infoTitle = this.item.title;
        // A null TrackInfo leaves artist, album and year as empty strings rather than null, so the
        // views always get text.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoYear = trackInfo.year;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        // The comment field is always cleared, whether or not info was found.
        this.owner.infoComment = "";
        this.owner.infoPath = this.item.path;
        this.owner.updateTrackViews();
        // The flag is set after the views are updated and before refreshLoadedState and
        // showDialog(2) run.
        this.owner.showingTrackInfo = true;
        this.owner.refreshLoadedState();
        this.owner.showDialog(2);
    }
}
