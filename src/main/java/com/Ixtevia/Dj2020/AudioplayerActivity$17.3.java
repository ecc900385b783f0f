package com.Ixtevia.Dj2020;

/**
 * Fills the activity's info fields from the track info and then shows the info dialog.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback
{
	final AudioplayerActivity outer;
	final AudioItem item;
	AudioplayerActivity$17( AudioplayerActivity activity, AudioItem audioItem)
	{
		this.outer = activity;
		this.item = audioItem;
	}
	
	@Override
	public final void onTrackInfo( TrackInfo info )
	{
		outer.removeDialog( 3 );
		outer.closePopupsAndContextualMenus( );
		outer.infoTitle = item.title;
		// Null info leaves artist, album and genre empty, so the dialog still opens.
		if (info != null)
		{
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoGenre = info.genre;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.path;
		// The dialog is built only after every info field has been set.
		outer.createInfoDialog( );
		outer.infoDialogShown = true;
		outer.hideOptionsMenu( );
		outer.showDialog( 2 );
	}
}
