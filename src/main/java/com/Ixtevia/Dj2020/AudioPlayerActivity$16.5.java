package com.Ixtevia.Dj2020;

final class AudioPlayerActivity$16 implements Callbacks.LoadCallback {
   final AudioPlayerActivity outer;

    final AudioItem item;

     AudioPlayerActivity$16(AudioPlayerActivity activity,
            AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onItemResult(ItemResult result) {
        AudioPlayerActivity.access$3300(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int id) {
        // Only ids -3 and -1 store the message. Every other error id is dropped without effect.
        if ((id == -3) || (id == -1)) {
            outer.errorMessage = message;
        }

    }
}
