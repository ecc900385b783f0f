package com.Ixtevia.Dj2020;

/**
 * Shows the info dialog with only title and path, all other fields empty.
 */
final class AudioplayerActivity$18
	implements Runnable
{
	final AudioplayerActivity outer;
	final AudioItem item;
	AudioplayerActivity$18( AudioplayerActivity activity, AudioItem audioItem)
	{
		this.outer = activity;
		this.item = audioItem;
	}
	
	@Override
	public final void run( )
	{
		outer.removeDialog( 3 );
		outer.closePopupsAndContextualMenus( );
		outer.hideOptionsMenu( );
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		// The dialog is built only after every info field has been set.
		outer.createInfoDialog( );
		outer.infoDialogShown = true;
		outer.showDialog( 2 );
	}
}
