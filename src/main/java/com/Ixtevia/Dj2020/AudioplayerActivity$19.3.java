package com.Ixtevia.Dj2020;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that no track info could be obtained.
 */
final class AudioplayerActivity$19
	implements Runnable
{
	final AudioplayerActivity outer;
	AudioplayerActivity$19( AudioplayerActivity activity)
	{
		this.outer = activity;
	}
	
	@Override
	public final void run( )
	{
		outer.removeDialog( 3 );
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText( outer, R.string.unable_to_get_track_info, 1 ).show( );
	}
}
