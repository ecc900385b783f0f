package com.Ixtevia.Dj2020;

final class Audioplayer_1578126368_ed516b6951_d6d9e95db6$18 implements Runnable {
    final Audioplayer_1578126368_ed516b6951_d6d9e95db6 this$0;
    final AudioItem val$item;

    Audioplayer_1578126368_ed516b6951_d6d9e95db6$18(Audioplayer_1578126368_ed516b6951_d6d9e95db6 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    /**
     * Fallback that shows dialog 2 with only the title and location. Artist, album, year and
     * comment are set to empty strings.
     */
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.resetDialogState();
        this.this$0.refreshLoadedState();
        this.this$0.infoTitle = val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.path;
        this.this$0.updateTrackViews();
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}
