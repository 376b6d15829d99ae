/*
 * Holds process-wide settings: the server addresses, plus the application context and external
 * cache directory that init captures. init must run before netIsAvailable or any use of
 * EXTERNAL_CACHE, since both are null until then.
 */
package com.zalrivel.bongkhilli;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class UniversalConstant
{
	public static File EXTERNAL_CACHE;
	public static int SDK_CODE;
	/**
	 * Where the meme list and the status file are read; a run or a test may point them elsewhere.
	 */
	public static String DATA_URL = "https://data.example/app/data.json";
	public static String STATUS_URL = "https://status.example/app/status.txt";
	private static Context context;

	public static void init(Context context)
	{
		// Keeps the application context, so the static field never holds an activity.
		UniversalConstant.context = context.getApplicationContext();
		EXTERNAL_CACHE = context.getExternalCacheDir();
	}

	public static boolean netIsAvailable()
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the info is null, which gives false.
		return info != null && info.isConnected();
	}
}
