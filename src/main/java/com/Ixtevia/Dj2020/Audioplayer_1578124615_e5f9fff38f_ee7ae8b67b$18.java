/*
 * Runs the same sequence as the track-info callback but with no info at all: only the item's title
 * and path are filled, and the other fields are blanked before dialog 2 is shown.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$18
  implements Runnable
{
  final Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity;
  final AudioItem item;

  Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$18(Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    this.activity.resetDialogState();
    this.activity.infoTitle = this.item.title;
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoComment = "";
    this.activity.infoNotes = "";
    this.activity.infoUrl = this.item.path;
    this.activity.updateTrackViews();
    this.activity.showingTrackInfo = true;
    this.activity.refreshLoadedState();
    this.activity.showDialog(2);
  }
}
