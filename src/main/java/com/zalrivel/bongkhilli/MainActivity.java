/*
 * Hosts two fragments in a tabbed pager, shows a banner ad and an interstitial ad, and loads a
 * shared list of links. JsonloaderTask fills the static urlList either from the cached
 * url_list.txt, whose first line is a version followed by one link per line, or, when that cache
 * is empty, from the JSON at DATA_URL, which it also caches. If a cache already existed, a watcher
 * thread waits for isFinished and then runs UpdateDatabase, which downloads again, rewrites a
 * cache whose version differs and swaps in a new urlList. Another thread may finish the activity
 * based on STATUS_URL.
 */
package com.zalrivel.bongkhilli;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements MemsFragmentToMainActivity, FavouriteFragmentToMainActivity
{

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private MemsFragment memsFragment;
	private FavouriteFragment favouriteFragment;
	private AdView banner;
	private AdRequest adRequest;
	/**
	 * Filled by JsonloaderTask and later UpdateDatabase, both on background threads;
	 * UpdateDatabase then replaces it with the remote links.
	 */
	public static volatile ArrayList<String> urlList;
	/**
	 * JsonloaderTask sets this to true on both of its return paths. The watcher thread polls it,
	 * and volatile makes the write from the task's thread visible there.
	 */
	private volatile boolean isFinished;

	/**
	 * Because super is not called, the back key never closes the activity; it only refreshes
	 * memsFragment.
	 */
	@Override
	public void onBackPressed()
	{
		memsFragment.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// This runs before anything below that reads UniversalConstant, including the loaders and
		// FileManager's cache paths.
		UniversalConstant.init(this);
		UniversalConstant.SDK_CODE = getAndroidVersion();

		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		banner = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		banner.loadAd(adRequest);
		banner.setAdListener(new AManager(banner));

		final InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.loadAd(new AdRequest.Builder().build());
		// The interstitial is shown as soon as it finishes loading.
		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				interstitialAd.show();
			}
		});

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		memsFragment = new MemsFragment();
		favouriteFragment = new FavouriteFragment();
		// After a restart the pager reuses the restored tabs, so the fields must point at them.
		for (Fragment fragment : getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof MemsFragment)
				memsFragment = (MemsFragment) fragment;
			else if (fragment instanceof FavouriteFragment)
				favouriteFragment = (FavouriteFragment) fragment;
		}

		TabLayout tabLayout = findViewById(R.id.tabs);
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
		// A fresh list is made on each create, because JsonloaderTask appends to urlList rather
		// than replacing it.
		urlList = new ArrayList<>();
		isFinished=false;
		// SERIAL_EXECUTOR runs the task off the UI thread, and its onPostExecute then refreshes
		// memsFragment on the UI thread.
		new JsonloaderTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		// The refresh pass starts only if a cache file exists at this point; otherwise the data
		// comes from JsonloaderTask's own download.
		if(new FileManager().isExist("url_list.txt"))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Polls every 500 ms so that UpdateDatabase does not start until
					// JsonloaderTask has filled urlList.
					while (isFinished==false)
					{
						try
						{
							Thread.sleep(500);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					new UpdateDatabase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}).start();

		}
		new PiracyChecker().start();
	}

	/**
	 * Waits 8 seconds, then reads the first line at STATUS_URL and finishes the activity if that
	 * line, trimmed, equals "0" ignoring case. Any other reply, or any exception, leaves the app
	 * running.
	 */
	private class PiracyChecker extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				Thread.sleep(8000);
				URL url = new URL(UniversalConstant.STATUS_URL);
				URLConnection con = url.openConnection();
				BufferedReader readerTemp = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String message = readerTemp.readLine().trim();
				try
				{
					readerTemp.close();
				} catch (Exception e)
				{

				}
				if (message.equalsIgnoreCase("0"))
				{
					quitApplication();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private synchronized void quitApplication()
	{
		finish();
	}

	public int getAndroidVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Since getCount returns 2, the pager asks only for positions 0 and 1.
			switch (position)
			{
				case 0:
					return memsFragment;
				case 1:
					return favouriteFragment;
				default:
					return new Fragment();
			}
		}

		@Override
		public int getCount()
		{
			return 2;
		}
	}

	@Override
	public void notifyAddedToFebourite()
	{
		favouriteFragment.notify_favouriteAdded();
	}

	@Override
	public void updateDeleted()
	{
	}

	public class JsonloaderTask extends AsyncTask<Void, Void, Void>
	{
		private JSONObject jsonData;

		@Override
		protected Void doInBackground(Void... voids)
		{
			BufferedReader reader = null;
			L.d("Start thread");

			// Blocks this background thread, checking once a second, until the network is reported
			// available; even the cached path waits here.
			while (!UniversalConstant.netIsAvailable())
			{
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			int i;
			FileManager fileManager = new FileManager();
			String data[] = fileManager.readFromFile("url_list.txt");


			// data[0]=version info;
			String dataStr="";
			// Here dataStr is only a marker: a non-empty value means the cache had lines and
			// selects the cached branch. On the network path it later holds the downloaded JSON
			// text.
			if(data.length!=0)
			{
				dataStr="a";
			}

			if (dataStr.isEmpty() == false)
			{
				i = 1;
				while (i < data.length)
				{
					urlList.add(data[i].trim());
					i++;
				}
				isFinished =true;
				return null;
			}
			else
			{
					// data from internet then set database
				if(dataStr.isEmpty())
				{
					try
					{

						// The response lines are joined without separators and parsed as a single
						// JSON object. A failure before any line is read leaves dataStr empty, so
						// the caching and list steps below are skipped.
						reader = new BufferedReader(new InputStreamReader(new URL(UniversalConstant.DATA_URL).openStream()));

						String line;
						while ((line = reader.readLine()) != null)
						{
							dataStr += line;
						}
						L.d("Loading complete");
					} catch (Exception e)
					{
						L.d("Error in loading json");
					}
					finally
					{
						if(reader!=null)
							try
							{
								reader.close();
							} catch (IOException e)
							{

							}
					}
				}
				if(dataStr.isEmpty()==false)
					try
					{
						jsonData = new JSONObject(dataStr);
						fileManager.removeFile("url_list.txt");
						fileManager.saveExternalCache("url_list.txt",jsonData.getJSONArray("ver").get(0).toString().trim()+"\n",true);

						JSONArray jsonArray = jsonData.getJSONArray("links");
						i=0;
						String linkLines="";
						while (i < jsonArray.length())
						{
							linkLines+=jsonArray.get(i).toString().trim()+"\n";
							i++;
						}
						fileManager.saveExternalCache("url_list.txt",linkLines,true);

					}catch (Exception e)
					{
						L.d(e.toString());
						L.d("database save exception 1");
					}
			}
			// data is ready every time,so pass it to link array
			if (dataStr.isEmpty() == false)
			{
				// Parses the download again and adds each links entry, untrimmed, to urlList;
				// parse errors are ignored.
				try
				{
					jsonData = new JSONObject(dataStr);
					JSONArray jsonArray = jsonData.getJSONArray("links");
					i = 0;
					while (i < jsonArray.length())
					{
						urlList.add(jsonArray.get(i).toString());
						i++;
					}
				} catch (Exception e)
				{
					;
				}
			}
			L.d("End Thread");
			isFinished =true;
			return null;
		}

		/**
		 * Runs on the UI thread after either path and refreshes memsFragment once urlList has been
		 * filled.
		 */
		@Override
		protected void onPostExecute(Void aVoid)
		{
			memsFragment.refresh();
		}
	}




	/**
	 * Checks the cache against the remote JSON once JsonloaderTask has finished; unlike that task,
	 * this one always downloads.
	 */
	private class UpdateDatabase extends AsyncTask<Void, Void, Void>
	{
		private JSONObject jsonData;
		@Override
		protected Void doInBackground(Void... voids)
		{
			L.d("Start thread 2");

			while (!UniversalConstant.netIsAvailable())
			{
				try
				{
					Thread.sleep(1000);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			int i;
			FileManager myManager= new FileManager();
			String cachedLines[] = myManager.readFromFile("url_list.txt");
			// cachedLines[0]=version;
			String currentVersion = cachedLines.length == 0 ? "" : cachedLines[0].trim();

			BufferedReader reader=null;
			String dataStr="";
			try
			{

				reader = new BufferedReader(new InputStreamReader(new URL(UniversalConstant.DATA_URL).openStream()));
				String line;
				while ((line = reader.readLine()) != null)
				{
					dataStr += line;
				}
				L.d("Loading complete");
			} catch (Exception e)
			{
				L.d("Error in loading json2");
			}
			finally
			{
				if(reader!=null)
					try
					{
						reader.close();
					} catch (IOException e)
					{

					}
			}





			if(dataStr.isEmpty()==false)
			try
			{
				jsonData = new JSONObject(dataStr);

				JSONArray jsonArray = jsonData.getJSONArray("ver");
				// An empty cache never matches, so it is also rewritten. For example, a cached "3"
				// against a remote "4" rewrites the file, while "4" against "4" keeps it.
				if (currentVersion.compareTo(jsonArray.get(0).toString().trim()) != 0) //if version info not matches update
				{
					myManager.removeFile("url_list.txt");
					// Here the version and links are written without trimming.
					myManager.saveExternalCache("url_list.txt", jsonArray.get(0).toString() + "\n", true);

					jsonArray = jsonData.getJSONArray("links");
					String linkLines="";
					i = 0;
					while (i < jsonArray.length())
					{
						linkLines += jsonArray.get(i).toString() + "\n";
						i++;
					}
					myManager.saveExternalCache("url_list.txt", linkLines, true);
				}
			}
			catch (Exception e)
			{
				L.d(e.toString());
				L.d("database save exception 2");
			}


			if (dataStr.isEmpty() == false)
			{
				try
				{
					jsonData = new JSONObject(dataStr);
					JSONArray jsonArray = jsonData.getJSONArray("links");
					ArrayList<String> links = new ArrayList<>();

					i = 0;
					while (i < jsonArray.length())
					{
						links.add(jsonArray.get(i).toString());
						i++;
					}
					// The new list is built first and then assigned in one step, so readers move
					// from the old list to the complete new one rather than seeing it grow.
					urlList = links;
				} catch (Exception e)
				{

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
		}
	}
}
