/*
 * A track-info callback for one item. It removes dialog 3, resets the dialog state, copies the
 * item's title and path and the info's artist, album and genre into the owner, and shows dialog 2.
 * A null info leaves the artist, album and genre empty.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1581928609_738a4eba49$17 implements TrackInfoCallback
{
	final Audioplayer_1581928609_738a4eba49 owner;
	final AudioItem item;
	
    Audioplayer_1581928609_738a4eba49$17(Audioplayer_1581928609_738a4eba49 activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        this.owner.resetDialogState();
        this.owner.trackTitle = this.item.title;
        if(trackInfo != null) {
            this.owner.trackArtist = trackInfo.artist;
            this.owner.trackAlbum = trackInfo.album;
            this.owner.trackGenre = trackInfo.genre;
        }
        else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        }

        // The comment is always cleared, since TrackInfo supplies none here.
        this.owner.trackComment = "";
        this.owner.trackLocation = this.item.path;
        // Here refreshLoadedState runs after the fields are set; the Runnable fallback calls it before.
        this.owner.updateTrackViews();
        // The flag is set before dialog 2 is shown, matching the Runnable fallback.
        this.owner.trackInfoRequested = true;
        this.owner.refreshLoadedState();
        this.owner.showDialog(2);
    }
}
