package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class AudioplayerActivity$19
	implements Runnable
{

	AudioplayerActivity$19(AudioplayerActivity this$0)
	{
		outer = this$0;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	private final AudioplayerActivity outer;
}
