package com.Ixtevia.Dj2020;

final class AudioPlayerActivity$18
   implements Runnable
{
  final AudioPlayerActivity outer;

  final AudioItem item;

     AudioPlayerActivity$18(AudioPlayerActivity activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Same dialog as with track info, but only title and description are filled; the rest stay
    // blank.
    outer.removeDialog(3);
    AudioPlayerActivity.access$5300(outer);
    AudioPlayerActivity.access$5500(outer);
    outer.infoTitle = item.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoGenre = "";
    outer.infoComment = "";
    outer.infoDescription = item.description;
    AudioPlayerActivity.access$5100(outer);
    outer.infoDialogShown = true;
    outer.showDialog(2);
  }
}
