package com.Ixtevia.Dj2020;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The program's start: lists the player screens and opens the one tapped.
 */
public class MainActivity extends ListActivity
{
	static final Class<?>[] SCREENS = {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final String[] names = new String[SCREENS.length];
		for (int i = 0; i < SCREENS.length; i++)
			names[i] = SCREENS[i].getSimpleName();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		startActivity(new Intent(this, SCREENS[position]));
	}
}
