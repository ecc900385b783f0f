package com.Ixtevia.Dj2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app under Robolectric as a device would: the launcher, the screens it opens and the
 * services they start, each intent service's work done in turn.
 */
final class Host
{
	final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

	/** A new device: no process-wide state left by an earlier test */
	Host()
	{
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(AudioCacheService.class, "caches", null);
	}

	/** Starts the launcher, with the audio cache service ready to bind as the system would */
	MainActivity launch()
	{
		final Application application = RuntimeEnvironment.getApplication();
		final AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		services.put(AudioCacheService.class, cache);
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, AudioCacheService.class), cache.onBind(null));
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Taps the launcher's row and returns the screen it opens, with its services run */
	AudioPlayerActivity open(MainActivity launcher, int row) throws Exception
	{
		final ListView list = launcher.getListView();
		list.performItemClick(null, row, row);
		final Intent intent = shadowOf(launcher).getNextStartedActivity();
		final AudioPlayerActivity screen = (AudioPlayerActivity) Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		runServices();
		return screen;
	}

	/** Runs every service intent started so far, and those they lead to */
	void runServices() throws Exception
	{
		final Application application = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; )
		{
			// Robolectric lists a bind among them; the bound service runs already
			if (intent.getAction() == null && services.containsKey(AudioCacheService.class)
					&& intent.getComponent().getClassName().equals(AudioCacheService.class.getName()))
				continue;
			final Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			Service service = services.get(type);
			if (service == null)
				services.put(type, service = Robolectric.buildService(type).create().get());
			if (service instanceof IntentService)
			{
				final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			}
			else
				service.onStartCommand(intent, 0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
