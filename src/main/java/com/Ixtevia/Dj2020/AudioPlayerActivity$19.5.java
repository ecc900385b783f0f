package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class AudioPlayerActivity$19
   implements Runnable
{
  final AudioPlayerActivity outer;

     AudioPlayerActivity$19(AudioPlayerActivity activity)
  {
    this.outer = activity;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    // Dialog 3 is removed first. Duration 1 equals Toast.LENGTH_LONG.
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
