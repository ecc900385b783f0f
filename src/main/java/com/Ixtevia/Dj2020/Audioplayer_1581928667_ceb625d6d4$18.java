/*
 * Removes dialog 3 and resets and refreshes the owner's state. It then fills the info fields with
 * only the item's title and path, leaving the rest empty, updates the views and shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1581928667_ceb625d6d4$18
    implements Runnable
{

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.resetDialogState();
        owner.refreshLoadedState();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoSource = item.path;
        owner.updateTrackViews();
        owner.infoDialogRequested = true;
        owner.showDialog(2);
    }

    final Audioplayer_1581928667_ceb625d6d4 owner;
    final AudioItem item;

    Audioplayer_1581928667_ceb625d6d4$18(Audioplayer_1581928667_ceb625d6d4 outer, AudioItem item)
    {
        owner = outer;
        this.item = item;
    }
}
