package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
	final AudioplayerActivity activity;

	AudioplayerActivity$19(AudioplayerActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG. Dialog 2 is not shown on this path.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
