/*
 * Load callback for one item: it hands the result to the activity's handleLoadResult. On an error
 * it records the message as the activity's last error only for codes -3 and -1, and ignores every
 * other code.
 */
package com.Ixtevia.Dj2020;

final class Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$16
  implements Callbacks.LoadCallback
{
  final Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity;
  final AudioItem item;

  Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b$16(Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onLoaded(ItemResult result)
  {
    this.activity.handleLoadResult(this.item, result);
  }

  @Override
  public final void onError(String message, int code)
  {
    if ((code == -3) || (code == -1))
      this.activity.lastErrorMessage = message;
  }
}
