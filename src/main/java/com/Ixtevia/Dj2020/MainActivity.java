/*
 * The starting screen: it lists the player activities in SCREENS, each shown by its simple class
 * name, and tapping a row starts that activity.
 */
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
	/**
	 * Order here is the list's order. onCreate's names and onListItemClick both index this one
	 * array, so a screen added here appears and opens with no other change in this class.
	 */
	static final Class<?>[] SCREENS = {
			AudioplayerActivity.class,
			Audioplayer_1578124277_681fff504b_986184e260.class,
			Audioplayer_1578124653_fdcf15ae58_6dbfc36ef1.class,
			Audioplayer_1578125455_7fa9f7e04a_d3b8f0ed6b.class,
			Audioplayer_1578126058_cf041c8ccf_4dd1c9e046.class,
			Audioplayer_1578126670_131d7481f1_e96e9c4d09.class,
			Audioplayer_1581928302_c6842ff971.class,
			Audioplayer_1578124350_852766f791_7dbe328037.class,
			Audioplayer_1578124432_7842ec23ed_c74dd32691.class,
			Audioplayer_1578124615_e5f9fff38f_ee7ae8b67b.class,
			Audioplayer_1578124724_e9738f1560_fd877872d5.class,
			Audioplayer_1578124768_432dabdbd5_3755631202.class,
			Audioplayer_1578125325_b452f16212_0437f37a08.class,
			Audioplayer_1578125611_1eb36683a6_ab6b19ff23.class,
			Audioplayer_1578125829_2c26b90105_25ae49a824.class,
			Audioplayer_1578126368_ed516b6951_d6d9e95db6.class,
			Audioplayer_1578126899_ec1cadb9b3_f6dbb317c3.class,
			Audioplayer_1581928609_738a4eba49.class,
			Audioplayer_1581928667_ceb625d6d4.class,
			Audioplayer_1581928726_01080b9b00.class,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// names[i] is the name of SCREENS[i], so a row's position maps straight back to its class.
		final String[] names = new String[SCREENS.length];
		for (int i = 0; i < SCREENS.length; i++)
			names[i] = SCREENS[i].getSimpleName();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// position is the row index in the adapter built from names; for example, row 0 starts
		// AudioplayerActivity.
		startActivity(new Intent(this, SCREENS[position]));
	}
}
