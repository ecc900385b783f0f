/*
 * Checks that the launcher's list shows exactly one row for each entry of MainActivity.SCREENS.
 */
package com.Ixtevia.Dj2020;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void launcherListsTheScreens()
	{
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		assertEquals(MainActivity.SCREENS.length, launcher.getListView().getCount());
	}
}
