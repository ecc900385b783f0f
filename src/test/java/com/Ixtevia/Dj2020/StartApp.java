package com.Ixtevia.Dj2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app under Robolectric, its host here, and prints what the launcher shows:
 * mvn test -Dtest=StartApp
 * Then, as a user would: -Dscreen=N opens the launcher's row N and prints the screen; with it,
 * -Dtap=M taps track M, downloads it into the audio cache from the tracks' host (served on this
 * machine, port 8000) and prints what plays, -Dinfo=M long-presses track M and prints its info.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	public static void main(String[] args)
	{
		JUnitCore.main(StartApp.class.getName());
	}

	@Test
	public void start() throws Exception
	{
		final Host host = new Host();
		final MainActivity launcher = host.launch();
		final ListView list = launcher.getListView();
		System.out.println(launcher.getTitle() + ": " + list.getCount() + " screens");
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("  " + i + ": " + list.getItemAtPosition(i));
		if (System.getProperty("screen") == null)
			return;

		final AudioPlayerActivity screen = host.open(launcher, Integer.getInteger("screen"));
		final RecyclerView tracks = (RecyclerView) screen.findViewById(R.id.tracks);
		tracks.measure(0, 0);
		tracks.layout(0, 0, 1000, 1000);
		System.out.println(screen.getClass().getSimpleName() + ": "
				+ ((TextView) screen.findViewById(R.id.status)).getText());
		for (int i = 0; i < tracks.getAdapter().getItemCount(); i++)
			System.out.println("  " + i + ": " + text(tracks.findViewHolderForAdapterPosition(i).itemView));

		if (System.getProperty("tap") != null)
		{
			// the tracks' host, served on this machine; this host has no audio device, so the
			// cached copies are made known to its MediaPlayer
			final TrackServer server = new TrackServer(8000);
			for (AudioItem item : screen.playlist.tracks)
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new AudioCacheMap(1, null).getFilePath(item.path)),
						new ShadowMediaPlayer.MediaInfo(60000, 0));
			tracks.findViewHolderForAdapterPosition(Integer.getInteger("tap")).itemView.performClick();
			host.runServices();
			server.close();
			final AudioService player = (AudioService) host.services.get(AudioService.class);
			System.out.println("Playing: " + (player == null ? "nothing"
					: shadowOf(player).getLastForegroundNotification().extras.getString("android.title")));
			System.out.println("Status: " + ((TextView) screen.findViewById(R.id.status)).getText());
		}
		if (System.getProperty("info") != null)
		{
			tracks.findViewHolderForAdapterPosition(Integer.getInteger("info")).itemView.performLongClick();
			for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null
					&& !(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
					&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)); i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			final Dialog dialog = ShadowDialog.getLatestDialog();
			System.out.println(ShadowToast.getLatestToast() != null ? "Toast: " + ShadowToast.getTextOfLatestToast()
					: "Dialog: " + text(dialog.getWindow().getDecorView()));
		}
	}

	private static String text(View view)
	{
		if (view instanceof TextView)
			return view.isShown() || view.getParent() == null ? ((TextView) view).getText() + " " : "";
		final StringBuilder text = new StringBuilder();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				text.append(text(((android.view.ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
