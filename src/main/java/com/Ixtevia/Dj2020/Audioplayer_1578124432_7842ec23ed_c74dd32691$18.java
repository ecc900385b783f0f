/*
 * Runnable that, for one audio item, closes dialog 3, resets the owner's dialog state, fills its
 * info fields with blank details, refreshes the views and opens dialog 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124432_7842ec23ed_c74dd32691$18 implements Runnable {
    final Audioplayer_1578124432_7842ec23ed_c74dd32691 owner;
    final AudioItem item;

    Audioplayer_1578124432_7842ec23ed_c74dd32691$18(final Audioplayer_1578124432_7842ec23ed_c74dd32691 activity, final AudioItem audioItem) {
        super();
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Same fields as the TrackInfoCallback when it gets no info. Only the title and path come
        // from the item.
        this.owner.removeDialog(3);
        this.owner.resetDialogState();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoComment = "";
        this.owner.infoPath = this.item.path;
        this.owner.updateTrackViews();
        // As in the callback, the flag is set after updateTrackViews but before refreshLoadedState
        // and showDialog(2).
        this.owner.showingTrackInfo = true;
        this.owner.refreshLoadedState();
        this.owner.showDialog(2);
    }
}
