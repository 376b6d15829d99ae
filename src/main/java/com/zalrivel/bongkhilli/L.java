/*
 * Static helpers that log at debug level under one fixed tag and show long toasts.
 */
package com.zalrivel.bongkhilli;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class L
{
	public static void d(String m)
	{
		Log.d("#aa#",m);
	}

	public static void toast(Context context,String m)
	{
		Toast.makeText(context,m, Toast.LENGTH_LONG).show();
	}
}
