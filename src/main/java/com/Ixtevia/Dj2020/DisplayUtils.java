package com.Ixtevia.Dj2020;

import android.content.Context;

/**
 * Screen measurements for the track grid.
 */
final class DisplayUtils
{
	private DisplayUtils()
	{
	}

	/**
	 * A screen at least 600dp wide on its shortest side adapts its columns to its width.
	 */
	static boolean isAdaptiveLayout(Context context)
	{
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
