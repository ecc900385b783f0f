package com.Ixtevia.Dj2020;

final class ItemFileListener implements FileLoader.FileListener {
    final Audioplayer_1581928726_01080b9b00 owner;

    final AudioItem item;

    ItemFileListener(Audioplayer_1581928726_01080b9b00 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1581928726_01080b9b00.access$3300(owner, item, result);
    }

    @Override
    public final void onStatus(String result, int status) {
        // Only statuses -3 and -1 store the message as the owner's last error. All other statuses
        // are ignored.
        if (status == -3 || status == -1) {
            owner.lastErrorMessage = result;
        }
    }
}
