/*
 * A Runnable fallback for one item that fills the owner's track fields without any track info.
 * Only the title and path come from the item, and artist, album, genre and comment are set empty.
 * It then updates the views, sets trackInfoRequested and shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1581928609_738a4eba49$18 implements Runnable {
	final Audioplayer_1581928609_738a4eba49 owner;
	final AudioItem item;
	
    Audioplayer_1581928609_738a4eba49$18(Audioplayer_1581928609_738a4eba49 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.owner.removeDialog(3);
        this.owner.resetDialogState();
        this.owner.refreshLoadedState();
        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackLocation = this.item.path;
        this.owner.updateTrackViews();
        this.owner.trackInfoRequested = true;
        this.owner.showDialog(2);
    }
}
