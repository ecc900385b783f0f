package com.Ixtevia.Dj2020;

/**
 * Fallback that shows dialog 2 with only the title and path. Every other field is cleared so
 * nothing from an earlier track remains.
 */
final class Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$18 implements Runnable {
    final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 this$0;
    final AudioItem val$a;

    Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3$18(final Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3 activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$a = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.resetDialogState();
        this.this$0.trackTitle = this.val$a.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackPath = this.val$a.path;
        this.this$0.updateTrackViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshLoadedState();
        this.this$0.showDialog(2);
    }
}
