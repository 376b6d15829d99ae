/*
 * Lets the memes tab tell its host activity that a favourite was added.
 */
package com.zalrivel.bongkhilli;

public interface MemsFragmentToMainActivity
{
	void notifyAddedToFebourite();
}
