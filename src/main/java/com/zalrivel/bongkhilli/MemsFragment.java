/*
 * Shows MainActivity.urlList through an ImageAdapter. A tapped link is appended to the favourites
 * file, and then the host, which must implement MemsFragmentToMainActivity, is told so it can
 * reload the favourites tab.
 */
package com.zalrivel.bongkhilli;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

/**
 * The memes tab: the links of MainActivity.urlList as images; tapping one adds it to favourites.
 */
public class MemsFragment extends ListFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setListAdapter(new ImageAdapter(getActivity()));
		refresh();
	}

	/**
	 * Shows MainActivity.urlList as it is now; the adapter keeps its own copy, since the background
	 * tasks keep changing the list.
	 */
	public void refresh()
	{
		if (getListAdapter() != null)
			((ImageAdapter) getListAdapter()).show(MainActivity.urlList);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The two-argument save appends, and the trailing newline keeps the file at one link per
		// line for readFromFile.
		new FileManager().saveExternalCache(FavouriteFragment.FILE, l.getItemAtPosition(position) + "\n");
		L.toast(getActivity(), "Added to favourites");
		((MemsFragmentToMainActivity) getActivity()).notifyAddedToFebourite();
	}
}
