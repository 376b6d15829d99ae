/*
 * Lets the favourites tab tell its host activity that a favourite was removed.
 */
package com.zalrivel.bongkhilli;

public interface FavouriteFragmentToMainActivity
{
	void updateDeleted();
}
