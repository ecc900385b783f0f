/*
 * Track-info callback for one AudioItem: it removes the owner's dialog 3, resets state, and fills
 * the info fields with the item's title and path plus the artist, album and genre from info. It
 * then updates the views, marks the info dialog as shown, refreshes the loaded state and shows
 * dialog 2.
 */
package com.Ixtevia.Dj2020;

final class ItemTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1581928726_01080b9b00 owner;

    final AudioItem item;

    ItemTrackInfoCallback(Audioplayer_1581928726_01080b9b00 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.resetDialogState();
        owner.infoName = item.title;
        // A null info leaves the heading, subheading and details blank instead of failing, so
        // dialog 2 still opens with the title and path.
        if (info != null) {
            owner.infoHeading = info.artist;
            owner.infoSubheading = info.album;
            owner.infoDetails = info.genre;
        } else {
            owner.infoHeading = "";
            owner.infoSubheading = "";
            owner.infoDetails = "";
        }

        owner.infoExtra = "";
        owner.infoPath = item.path;
        owner.updateTrackViews();
        owner.infoDialogShown = true;
        owner.refreshLoadedState();
        owner.showDialog(2);
    }
}
