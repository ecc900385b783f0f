/*
 * Removes dialog 3 and shows a long toast reporting that track info could not be retrieved.
 */
package com.Ixtevia.Dj2020;

import android.widget.Toast;

final class Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$19
  implements Runnable
{
  final Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity;

  Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$19(Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
