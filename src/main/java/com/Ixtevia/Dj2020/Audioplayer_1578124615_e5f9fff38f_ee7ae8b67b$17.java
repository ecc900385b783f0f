package com.Ixtevia.Dj2020;

final class Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$17
  implements TrackInfoCallback
{
  final Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b this$0;
  final AudioItem val$item;

  Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$17(Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity, AudioItem item)
  {
    this.this$0 = activity;
    this.val$item = item;
  }

  /**
   * Removes dialog 3, then fills every info field and shows dialog 2.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    this.this$0.resetDialogState();
    this.this$0.infoTitle = this.val$item.title;
    // With no track info, artist, album and comment become empty strings rather than null.
    if (trackInfo != null)
    {
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
      this.this$0.infoComment = trackInfo.comment;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoComment = "";
    }
    // Notes are always cleared, whatever track info arrived.
    this.this$0.infoNotes = "";
    this.this$0.infoUrl = this.val$item.path;
    this.this$0.updateTrackViews();
    this.this$0.showingTrackInfo = true;
    this.this$0.refreshLoadedState();
    // Called last, after every info field and showingTrackInfo have been set.
    this.this$0.showDialog(2);
  }
}
