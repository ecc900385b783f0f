/*
 * When track info arrives, removes dialog 3, fills the activity's info fields from the item and
 * the info, refreshes the views and shows dialog 2. When the info is null, artist, album and
 * comment are blanked.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$17
  implements TrackInfoCallback
{
  final Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity;
  final AudioItem item;

  Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$17(Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    this.activity.resetDialogState();
    this.activity.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.infoArtist = trackInfo.artist;
      this.activity.infoAlbum = trackInfo.album;
      this.activity.infoComment = trackInfo.comment;
    }
    else
    {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoComment = "";
    }
    // Notes are cleared in both branches, since track info supplies none.
    this.activity.infoNotes = "";
    this.activity.infoUrl = this.item.path;
    this.activity.updateTrackViews();
    // Set only after the views are updated, just before refreshLoadedState and the dialog.
    this.activity.showingTrackInfo = true;
    this.activity.refreshLoadedState();
    this.activity.showDialog(2);
  }
}
