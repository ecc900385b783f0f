package com.Ixtevia.Dj2020;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network. Its callers have no context to hand it, so it asks
 * the running application's ConnectivityManager.
 */
final class ConnectivityChecker
{
	private ConnectivityChecker()
	{
	}

	@SuppressWarnings("deprecation")
	static boolean isOnline()
	{
		try
		{
			final Application application = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			final NetworkInfo network = ((ConnectivityManager) application
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return network != null && network.isConnected();
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			return false;
		}
	}
}
