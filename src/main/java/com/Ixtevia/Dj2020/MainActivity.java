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
			AudioplayerActivity.class,
			Audioplayer_1578124277_681fff504b_986184e260.class,
			Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1.class,
			Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b.class,
			Audioplayer_1578126058_cf041c8ccf_4dd1c9e046.class,
			Audioplayer_1578126670_131d7481f1_e96e9c4d09.class,
			Audioplayer_1581928302_c6842ff971.class,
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
