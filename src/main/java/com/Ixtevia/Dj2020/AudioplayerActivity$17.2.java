package com.Ixtevia.Dj2020;

final class AudioplayerActivity$17 implements TrackInfoCallback
{

	AudioplayerActivity$17(AudioplayerActivity this$0, AudioItem audioitem)
	{
		outer = this$0;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// A null trackinfo still opens the info dialog, with artist, album and genre blank. Title
		// and url always come from the item.
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		outer.infoTitle = item.title;
		if (trackinfo != null)
		{
			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoGenre = trackinfo.genre;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		AudioplayerActivity.access$5100(outer);
		outer.showingTrackInfo = true;
		AudioplayerActivity.access$5500(outer);
		outer.showDialog(2);
	}

	private final AudioplayerActivity outer;
	private final AudioItem item;
}
