/*
 * Runnable that removes the owner's dialog 3, resets and refreshes its state, and fills the info
 * fields from the item: the title and path come from the item and every other field is blank. It
 * then updates the track views and shows dialog 2.
 */
package com.Ixtevia.Dj2020;

final class ItemLoadRunnable implements Runnable {
    final Audioplayer_1581928726_01080b9b00 owner;

    final AudioItem item;

    ItemLoadRunnable(Audioplayer_1581928726_01080b9b00 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.resetDialogState();
        owner.refreshLoadedState();
        owner.infoName = item.title;
        owner.infoHeading = "";
        owner.infoSubheading = "";
        owner.infoDetails = "";
        owner.infoExtra = "";
        owner.infoPath = item.path;
        // The views are updated from the new fields before dialog 2 is shown.
        owner.updateTrackViews();
        owner.infoDialogShown = true;
        owner.showDialog(2);
    }
}
