package com.Ixtevia.Dj2020;

final class AudioplayerActivity$18
	implements Runnable
{

	AudioplayerActivity$18(AudioplayerActivity this$0, AudioItem audioitem)
	{
		outer = this$0;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// Opens the same info dialog as a null trackinfo result: only title and url are taken from
		// the item, and everything else is blank.
		outer.removeDialog(3);
		AudioplayerActivity.access$5300(outer);
		AudioplayerActivity.access$5500(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoUrl = item.url;
		AudioplayerActivity.access$5100(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

	private final AudioplayerActivity outer;
	private final AudioItem item;
}
