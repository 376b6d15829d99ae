/*
 * Lists the links stored one per line in FILE, and when one is tapped it drops that link from the
 * adapter and overwrites FILE with what is left. The host activity must implement
 * FavouriteFragmentToMainActivity and must call notify_favouriteAdded after the file grows,
 * because otherwise the file is read only at creation.
 */
package com.zalrivel.bongkhilli;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.Arrays;

/**
 * The favourites tab: the links saved in FILE as images; tapping one removes it.
 */
public class FavouriteFragment extends ListFragment
{
	public static final String FILE = "favourite.txt";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setListAdapter(new ImageAdapter(getActivity()));
		notify_favouriteAdded();
	}

	public void notify_favouriteAdded()
	{
		// The adapter is null until onCreate sets it, so a call made earlier does nothing.
		if (getListAdapter() != null)
			((ImageAdapter) getListAdapter()).show(Arrays.asList(new FileManager().readFromFile(FILE)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		ImageAdapter adapter = (ImageAdapter) getListAdapter();
		adapter.remove(adapter.getItem(position));
		String rest = "";
		for (int i = 0; i < adapter.getCount(); i++)
			rest += adapter.getItem(i) + "\n";
		new FileManager().saveExternalCache(FILE, rest, false);
		L.toast(getActivity(), "Removed from favourites");
		((FavouriteFragmentToMainActivity) getActivity()).updateDeleted();
	}
}
