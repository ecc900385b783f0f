/*
 * Drives each of the 20 IntentService classes in SERVICES through the same sequence. A harness
 * reads each class's action and extra prefixes from the intent its static load helper builds,
 * listens for its five broadcasts and calls onHandleIntent directly by reflection. Static helpers
 * are found by signature, and only setStatus and the is… helpers by name. The steps run in order
 * and depend on each other: expand and save, load, save, a stale load, a missing file, an empty
 * filename, a failed expand and a forced LOADING status. A second harness then checks a CANCEL
 * that arrives before any work. State passes between steps through the saved file and through each
 * class's static playlist.
 */
package com.Ixtevia.Dj2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of all 20 playlist services, each on the action, broadcast and extra strings of its
 * own, as its own load intent and static helpers give them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistServicesTest
{
	/**
	 * Each entry saves under its own file name built from its simple name, so classes never read
	 * each other's playlist.
	 */
	static final Class<?>[] SERVICES = {
			AudioplayerPlaylistManager.class,
			PlaylistManager.class,
			Audioplayer_1578124277_681fff504b_986184e260_PlaylistManager.class,
			Audioplayer_1578124350_852766f791_7dbe328037_PlaylistManager.class,
			Audioplayer_1578124432_7842ec23ed_c74dd32691_PlaylistManager.class,
			Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1_PlaylistManager.class,
			Audioplayer_1578124724_e9738f1560_fd877872d5_PlaylistManager.class,
			Audioplayer_1578124768_432dabdbd5_3755631202_PlaylistManager.class,
			Audioplayer_1578125325_b452f16212_0437f37a08_PlaylistManager.class,
			Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b_PlaylistManager.class,
			Audioplayer_1578125611_1eb36683a6_ab6b19ff23_PlaylistManager.class,
			Audioplayer_1578125829_2c26b90105_25ae49a824_PlaylistManager.class,
			Audioplayer_1578126058_cf041c8ccf_4dd1c9e046_PlaylistManager.class,
			Audioplayer_1578126368_ed516b6951_d6d9e95db6_PlaylistManager.class,
			Audioplayer_1578126670_131d7481f1_e96e9c4d09_PlaylistManager.class,
			Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3_PlaylistManager.class,
			Audioplayer_1581928302_c6842ff971_PlaylistManager.class,
			Audioplayer_1581928609_738a4eba49_PlaylistManager.class,
			Audioplayer_1581928667_ceb625d6d4_PlaylistManager.class,
			Audioplayer_1581928726_01080b9b00_PlaylistManager.class,
	};

	/** One service, driven on the worker's path (onHandleIntent) with its own strings */
	static final class Service extends BroadcastReceiver
	{
		final Class<?> type;
		final IntentService service;
		final String actionPrefix, extraPrefix;
		/**
		 * Broadcasts delivered since the last handle call, in arrival order.
		 */
		final List<Intent> received = new ArrayList<Intent>();

		Service(Class<?> type) throws Exception
		{
			this.type = type;
			service = (IntentService) Robolectric.buildService(type.asSubclass(IntentService.class)).create().get();
			// The intent is built only to learn its strings. An action of P followed by
			// "action.LOAD" gives the prefix P. If no extra key ends in FILENAME, get() throws and
			// the harness cannot be built.
			final Intent load = loadIntent("name");
			actionPrefix = load.getAction().replace("action.LOAD", "");
			extraPrefix = load.getExtras().keySet().stream().filter(key -> key.endsWith("FILENAME"))
					.findFirst().get().replace("FILENAME", "");
			final IntentFilter filter = new IntentFilter();
			// LocalBroadcastManager rejects a broadcast carrying a category the filter lacks, so
			// the default category is accepted here.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
					"PLAYLIST_SAVED", "ERROR"})
				filter.addAction(actionPrefix + "broadcast." + name);
			LocalBroadcastManager.getInstance(service).registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			received.add(intent);
		}

		/**
		 * Picks the first declared static method whose return type and exact parameter types
		 * match, and invokes it with no instance. If none matches, the AssertionError names the
		 * class and return type.
		 */
		private Object call(Class<?> returns, Class<?>[] parameters, Object... arguments) throws Exception
		{
			for (Method method : type.getDeclaredMethods())
				if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
						&& java.util.Arrays.equals(method.getParameterTypes(), parameters))
				{
					method.setAccessible(true);
					return method.invoke(null, arguments);
				}
			throw new AssertionError(type.getSimpleName() + " has no static " + returns.getSimpleName());
		}

		Intent loadIntent(String filename) throws Exception
		{
			return (Intent) call(Intent.class, new Class<?>[] {Context.class, String.class},
					service, filename);
		}

		PlaylistStatus status() throws Exception
		{
			// The status getter takes a ContextWrapper, and the service itself is passed as one.
			return (PlaylistStatus) call(PlaylistStatus.class, new Class<?>[] {ContextWrapper.class}, service);
		}

		Playlist playlist() throws Exception
		{
			return (Playlist) call(Playlist.class, new Class<?>[0]);
		}

		void setPlaylist(Playlist playlist) throws Exception
		{
			call(void.class, new Class<?>[] {Playlist.class}, playlist);
		}

		/** What the static is…(ContextWrapper) helpers say of the stored status */
		String helpers() throws Exception
		{
			final List<Boolean> answers = new ArrayList<Boolean>();
			for (Method method : type.getDeclaredMethods())
				if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == boolean.class
						&& method.getName().startsWith("is"))
					answers.add((Boolean) method.invoke(null, service));
			return answers.toString();
		}

		Intent intent(String action)
		{
			// An explicit intent: the action carries the class's own prefix, there is no data URI
			// and the component is the service class.
			return new Intent(actionPrefix + "action." + action, null, service, type);
		}

		Intent expandIntent(String filename)
		{
			// The four array resources, the target file and the save flag are all under the
			// class's own extra prefix. With the save flag the test expects an expansion followed
			// by a save.
			return intent("EXPAND")
					.putExtra(extraPrefix + "FILES_RES_ID", R.array.playlist_files)
					.putExtra(extraPrefix + "TITLES_RES_ID", R.array.playlist_titles)
					.putExtra(extraPrefix + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
					.putExtra(extraPrefix + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
					.putExtra(extraPrefix + "FILENAME", filename)
					.putExtra(extraPrefix + "SAVE_AFTER_EXPANDING", true);
		}

		/** Runs the intent as the worker thread would and returns the broadcasts' names */
		String handle(Intent intent) throws Exception
		{
			// Clearing first leaves only this intent's broadcasts to report.
			received.clear();
			final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
			// LocalBroadcastManager delivers through the main looper, so receivers run only when
			// it is idled. Any exception thrown by onHandleIntent reaches the caller as
			// InvocationTargetException.
			shadowOf(Looper.getMainLooper()).idle();
			final StringBuilder names = new StringBuilder();
			for (Intent broadcast : received)
				names.append(names.length() == 0 ? "" : " ")
						.append(broadcast.getAction().replace(actionPrefix + "broadcast.", ""));
			return names.toString();
		}

		String statusExtra()
		{
			// Reads the STATUS extra of the last broadcast, and throws if nothing was received.
			return received.get(received.size() - 1).getStringExtra(extraPrefix + "STATUS");
		}
	}

	@Test
	public void eachServiceExpandsSavesLoadsAndCancels() throws Exception
	{
		for (Class<?> type : SERVICES)
		{
			final Service s = new Service(type);
			final String name = type.getSimpleName();
			final String file = "playlist-" + name;

			// A playlist must already be set before an expansion, which fills it from the arrays.
			s.setPlaylist(new Playlist("mix", "The Mix"));
			assertEquals(name, "PLAYLIST_EXPANDED PLAYLIST_SAVED", s.handle(s.expandIntent(file)));
			assertEquals(name, PlaylistStatus.SAVED, s.status());
			assertEquals(name, 3, s.playlist().tracks.size());
			assertEquals(name, "http://localhost:8000/live/stream", s.playlist().tracks.get(2).path);
			// After the expansion the class's playlist and AudioService's static current playlist
			// are the same object.
			assertSame(name, s.playlist(), org.robolectric.util.ReflectionHelpers.getStaticField(AudioService.class, "currentPlaylist"));

			// Clearing the static playlist forces the load to read the file saved above.
			s.setPlaylist(null);
			assertEquals(name, type.getName(), s.loadIntent(file).getComponent().getClassName());
			assertEquals(name, "PLAYLIST_LOADED", s.handle(s.loadIntent(file)));
			assertEquals(name, PlaylistStatus.FRESH, s.status());
			assertEquals(name, "mix", s.playlist().id);
			assertEquals(name, "Night Drive", s.playlist().tracks.get(1).title);
			assertSame(name, s.playlist(), org.robolectric.util.ReflectionHelpers.getStaticField(AudioService.class, "currentPlaylist"));

			assertEquals(name, "PLAYLIST_SAVED", s.handle(s.intent("SAVE").putExtra(s.extraPrefix + "FILENAME", file)));
			assertEquals(name, PlaylistStatus.SAVED, s.status());

			// Sleeping 5 ms makes the saved file older than the 1 ms maximum age given next, so
			// the load reports STALE instead of loading.
			Thread.sleep(5);
			assertEquals(name, "PLAYLIST_NOT_LOADED", s.handle(s.intent("LOAD")
					.putExtra(s.extraPrefix + "FILENAME", file).putExtra(s.extraPrefix + "MAX_AGE_MILLISECS", 1L)));
			assertEquals(name, "STALE", s.statusExtra());

			assertEquals(name, "PLAYLIST_NOT_LOADED", s.handle(s.loadIntent("missing")));
			assertEquals(name, "NOT_FOUND", s.statusExtra());
			assertEquals(name, PlaylistStatus.NOT_FOUND, s.status());

			// An empty filename is expected to end in an ERROR broadcast, not NOT_FOUND, and all
			// three is… helpers then report false.
			assertEquals(name, "ERROR", s.handle(s.loadIntent("")));
			assertEquals(name, PlaylistStatus.ERROR_LOADING, s.status());
			assertEquals(name, "[false, false, false]", s.helpers());

			try
			{
				s.handle(s.intent("EXPAND"));
			}
			catch (java.lang.reflect.InvocationTargetException e)
			{
				// no arrays to expand from: stopped while EXPANDING, which every helper reports
			}
			assertEquals(name, "[true, true, true]", s.helpers());

			// setStatus is an instance method and is invoked on the service. After it, every
			// static isLoading… helper must report true.
			final Method setStatus = type.getDeclaredMethod("setStatus", PlaylistStatus.class);
			setStatus.setAccessible(true);
			setStatus.invoke(s.service, PlaylistStatus.LOADING);
			for (Method helper : type.getDeclaredMethods())
				if (Modifier.isStatic(helper.getModifiers()) && helper.getName().startsWith("isLoading"))
					assertEquals(name + "." + helper.getName(), true, helper.invoke(null, s.service));

			// a CANCEL that comes before the service's first expansion
			final Service fresh = new Service(type);
			fresh.setPlaylist(new Playlist("mix", "The Mix"));
			// The CANCEL goes through onStartCommand, as a real start would, and the expansion is
			// then run directly. The cancel must already apply to it, and to the load after it.
			fresh.service.onStartCommand(fresh.intent("CANCEL"), 0, 1);
			assertEquals(name, "ERROR", fresh.handle(fresh.expandIntent(file)));
			assertEquals(name, "CANCELLED_EXPANDING", fresh.statusExtra());
			assertEquals(name, PlaylistStatus.CANCELLED_EXPANDING, fresh.status());
			assertEquals(name, "ERROR", fresh.handle(fresh.loadIntent(file)));
			assertEquals(name, "CANCELLED_LOADING", fresh.statusExtra());
		}
	}
}
