package com.Ixtevia.Dj2020;

final class Audioplayer_1581928667_ceb625d6d4$17
    implements com.Ixtevia.Dj2020.TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dismisses dialog 3 and cancels the pending request before filling the info fields. A
        // null trackInfo leaves artist, album and genre empty. The comment is always cleared.
        // Fields and views are updated before showDialog(2) so the dialog opens with this track's
        // data.
        owner.removeDialog(3);
        owner.resetDialogState();
        owner.infoTitle = item.title;
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoSource = item.path;
        owner.updateTrackViews();
        owner.infoDialogRequested = true;
        owner.refreshLoadedState();
        owner.showDialog(2);
    }

    final Audioplayer_1581928667_ceb625d6d4 owner;
    final AudioItem item;

    Audioplayer_1581928667_ceb625d6d4$17(Audioplayer_1581928667_ceb625d6d4 outer, AudioItem item)
    {
        owner = outer;
        this.item = item;
    }
}
