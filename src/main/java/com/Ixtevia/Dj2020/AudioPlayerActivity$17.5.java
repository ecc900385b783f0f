package com.Ixtevia.Dj2020;

final class AudioPlayerActivity$17
   implements TrackInfoCallback
{
  final AudioPlayerActivity outer;

  final AudioItem item;

     AudioPlayerActivity$17(AudioPlayerActivity activity, AudioItem item)
  {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    outer.removeDialog(3);
    AudioPlayerActivity.access$5300(outer);
    outer.infoTitle = item.title;
    // Missing track info clears artist, album and genre rather than keeping the previous track's
    // values.
    if (info != null)
    {
      outer.infoArtist = info.artist;
      outer.infoAlbum = info.album;
      outer.infoGenre = info.genre;
    }
    else
    {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoGenre = "";
    }
    // Comment is always cleared; title and description always come from the item.
    outer.infoComment = "";
    outer.infoDescription = item.description;
    AudioPlayerActivity.access$5100(outer);
    outer.infoDialogShown = true;
    AudioPlayerActivity.access$5500(outer);
    outer.showDialog(2);
  }
}
