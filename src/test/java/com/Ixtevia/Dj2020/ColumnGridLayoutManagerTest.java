/*
 * Checks how ColumnGridLayoutManager, always built here with two spans, derives its span count
 * from the RecyclerView's width. Each test gets a fresh activity whose content is a bare
 * RecyclerView, and records the screen width. layOut lays the recycler out at the chosen width
 * before it attaches a new manager, so the width is known at attach time.
 */
package com.Ixtevia.Dj2020;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest
{
	private Activity activity;
	private RecyclerView recycler;
	private int screenWidth;

	@Before
	public void attach()
	{
		activity = Robolectric.setupActivity(Activity.class);
		recycler = new RecyclerView(activity);
		activity.setContentView(recycler);
		screenWidth = DisplayUtils.getScreenWidth(activity);
	}

	private ColumnGridLayoutManager layOut(int width)
	{
		recycler.layout(0, 0, width, 100);
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
		recycler.setLayoutManager(manager);
		return manager;
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void adaptiveSpanCountFollowsTheWidth()
	{
		// columns of half the screen's width: twice the screen's width holds four of them
		ColumnGridLayoutManager manager = layOut(2 * screenWidth);
		assertEquals(4, manager.getSpanCount());
		// attached again, it counts from the span count it was made with
		recycler.setLayoutManager(null);
		recycler.setLayoutManager(manager);
		assertEquals(4, manager.getSpanCount());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void adaptiveSpanCountWaitsForLayoutAtWidthZero()
	{
		ColumnGridLayoutManager manager = layOut(0);
		assertEquals(2, manager.getSpanCount());
		recycler.layout(0, 0, 2 * screenWidth, 100);
		// Width zero left the count at the constructor's 2. Dispatching the global-layout event
		// after a real layout is what lets the manager recount, here to 4.
		recycler.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(4, manager.getSpanCount());
	}

	/**
	 * The width matches the adaptive test but there is no sw600dp qualifier, so the two spans the
	 * manager was built with are expected to stay.
	 */
	@Test
	public void spanCountStaysWhenNotAdaptive()
	{
		assertEquals(2, layOut(2 * screenWidth).getSpanCount());
	}
}
