package com.Ixtevia.Dj2020;

final class Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$18
  implements Runnable
{
  final Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b this$0;
  final AudioItem val$item;

  Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$18(Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  /**
   * Shows dialog 2 with only the item's title and url. Artist, album, comment and notes are set to
   * empty strings.
   */
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.resetDialogState();
    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoComment = "";
    this.this$0.infoNotes = "";
    this.this$0.infoUrl = this.val$item.path;
    this.this$0.updateTrackViews();
    this.this$0.showingTrackInfo = true;
    this.this$0.refreshLoadedState();
    // Called last, after every info field and showingTrackInfo have been set.
    this.this$0.showDialog(2);
  }
}
