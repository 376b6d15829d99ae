/*
 * Robolectric tests that run MainActivity against a local HTTP server answering the data and
 * status URLs with whatever each test puts in bodies. Because the server holds every request until
 * start has finished setup, loading always ends after the activity is up. loaded and waitFor then
 * drain the background executor and the main looper before any assertion.
 */
package com.zalrivel.bongkhilli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private HttpServer server;
	private String base;
	/**
	 * Maps each request path to its response body; a path with no entry gets a 404 with no body.
	 */
	private final Map<String, String> bodies = new HashMap<>();
	private final List<String> requested = new ArrayList<>();
	private final FileManager fileManager = new FileManager();
	/**
	 * Holds the data back until the activity has started, as a slow network would.
	 */
	private volatile CountDownLatch started = new CountDownLatch(0);
	private ActivityController<MainActivity> controller;

	@Before
	public void serve() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			String path = exchange.getRequestURI().getPath();
			synchronized (requested)
			{
				requested.add(path);
			}
			try
			{
				// A timed-out wait returns false and the response goes out anyway, so a stuck test
				// fails on its assertions rather than hanging.
				started.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
			byte[] body = bodies.containsKey(path) ? bodies.get(path).getBytes() : new byte[0];
			// For HttpServer a length of -1 means no body, whereas 0 would mean a chunked one; a
			// missing /status.txt therefore gets 404 with -1.
			exchange.sendResponseHeaders(bodies.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The URLs and init are set before any activity is built, so its loaders reach the local
		// server and UniversalConstant has its context and cache directory.
		UniversalConstant.DATA_URL = base + "/data.json";
		UniversalConstant.STATUS_URL = base + "/status.txt";
		UniversalConstant.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	private String data(String version, String... links)
	{
		// For data("1", x, y) this gives {"ver":["1"],"links":["x","y"]}.
		return "{\"ver\":[\"" + version + "\"],\"links\":[\"" + String.join("\",\"", links) + "\"]}";
	}

	private MainActivity start() throws Exception
	{
		// A new latch before setup makes every request sent during setup wait, and the countDown
		// right after setup releases them.
		started = new CountDownLatch(1);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.countDown();
		return loaded(controller.get());
	}

	/**
	 * Returns once the activity's JsonloaderTask is done and has handed on its list.
	 */
	private MainActivity loaded(MainActivity activity) throws Exception
	{
		CountDownLatch loaded = new CountDownLatch(1);
		// The serial executor runs its tasks one at a time in order, so this marker runs only
		// after a task already queued there has finished. Idling the main looper then delivers
		// that task's onPostExecute.
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		// Polls up to 200 times at 50 ms, about 10 seconds, and idles the main looper each round
		// so results posted from background threads are applied.
		for (int i = 0; i < 200 && !done.call(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static ListFragment tab(MainActivity activity, int position)
	{
		ViewPager pager = activity.findViewById(R.id.container);
		return (ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	private static List<String> shown(MainActivity activity, int position)
	{
		ListAdapter adapter = tab(activity, position).getListAdapter();
		List<String> links = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			links.add((String) adapter.getItem(i));
		return links;
	}

	private void tap(MainActivity activity, int position, int item)
	{
		// performItemClick with a null view reaches onListItemClick, and the idle then runs
		// anything the click posted to the main looper.
		tab(activity, position).getListView().performItemClick(null, item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTwoTabsThatFollowThePager() throws Exception
	{
		MainActivity activity = start();
		TabLayout tabs = activity.findViewById(R.id.tabs);
		ViewPager pager = activity.findViewById(R.id.container);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Favourites", tabs.getTabAt(1).getText().toString());
		assertTrue(tab(activity, 0) instanceof MemsFragment);
		assertTrue(tab(activity, 1) instanceof FavouriteFragment);
		tabs.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tabs.getSelectedTabPosition());
	}

	@Test
	public void bannerHidesWithoutAnAdAndShowsWithOne() throws Exception
	{
		View banner = start().findViewById(R.id.adView);
		// In the AdView from stubs every load fails, so the banner is GONE after start; calling
		// onAdLoaded directly covers the other branch.
		assertEquals(View.GONE, banner.getVisibility());
		new AManager((com.google.android.gms.ads.AdView) banner).onAdLoaded();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void firstStartDownloadsCachesAndShowsTheList() throws Exception
	{
		bodies.put("/data.json", data("1", base + "/a.png", base + "/b.png"));
		MainActivity activity = start();
		List<String> links = Arrays.asList(base + "/a.png", base + "/b.png");
		assertEquals(links, MainActivity.urlList);
		// The cache file holds the version on its first line and then one link per line.
		assertArrayEquals(new String[]{"1", links.get(0), links.get(1)}, fileManager.readFromFile("url_list.txt"));
		assertEquals(links, shown(activity, 0));
	}

	@Test
	public void cachedStartRewritesTheCacheOnlyForAnotherVersion() throws Exception
	{
		// The cache says version 1 with one link and the server says version 2 with two. The list
		// therefore becomes a and b, and the cache is rewritten as 2, a, b.
		fileManager.saveExternalCache("url_list.txt", "1\n" + base + "/a.png\n");
		bodies.put("/data.json", data("2", base + "/a.png", base + "/b.png"));
		MainActivity activity = start();
		waitFor(() -> MainActivity.urlList.size() == 2);
		activity.onBackPressed();
		assertEquals(Arrays.asList(base + "/a.png", base + "/b.png"), shown(activity, 0));
		assertArrayEquals(new String[]{"2", base + "/a.png", base + "/b.png"}, fileManager.readFromFile("url_list.txt"));

		// The second run keeps version 2 but offers only c. The list follows the server, while the
		// cache, whose version is unchanged, keeps a and b.
		bodies.put("/data.json", data("2", base + "/c.png"));
		start();
		waitFor(() -> MainActivity.urlList.equals(Arrays.asList(base + "/c.png")));
		assertArrayEquals(new String[]{"2", base + "/a.png", base + "/b.png"}, fileManager.readFromFile("url_list.txt"));
	}

	@Test
	public void unreachableServerOrBrokenDataLeaveTheListEmptyAndTheAppRunning() throws Exception
	{
		bodies.put("/status.txt", "1\n");
		// The test expects nothing to answer on this port, so the download fails with a connection
		// error.
		UniversalConstant.DATA_URL = "http://127.0.0.1:1/data.json";
		MainActivity unreachable = start();
		assertTrue(MainActivity.urlList.isEmpty());
		UniversalConstant.DATA_URL = base + "/data.json";
		bodies.put("/data.json", "{\"ver\":[\"1\"],\"links\":");
		MainActivity broken = start();
		assertTrue(MainActivity.urlList.isEmpty());
		// Broken data must not leave a cache file behind.
		assertFalse(fileManager.isExist("url_list.txt"));
		// Sleeps past the delay after which statusZeroClosesTheActivity sees a close, then checks
		// that status 1 and the failed loads close nothing.
		Thread.sleep(9000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(unreachable.isFinishing() || broken.isFinishing());
	}

	@Test
	public void statusZeroClosesTheActivity() throws Exception
	{
		bodies.put("/status.txt", "0\n");
		MainActivity activity = start();
		// The close is not immediate: the activity is still running right after setup and finishes
		// only after about eight seconds plus polling.
		assertFalse(activity.isFinishing());
		Thread.sleep(8000);
		waitFor(activity::isFinishing);
	}

	@Test
	public void memesTabShowsImagesAndBackRefreshesIt() throws Exception
	{
		bodies.put("/data.json", data("1", base + "/a.png", base + "/b.png"));
		MainActivity activity = start();
		waitFor(() -> requested.containsAll(Arrays.asList("/a.png", "/b.png")));
		// The tab shows its own copy of the list, so this change appears only after back refreshes
		// it.
		MainActivity.urlList.add(base + "/c.png");
		activity.onBackPressed();
		assertEquals(Arrays.asList(base + "/a.png", base + "/b.png", base + "/c.png"), shown(activity, 0));
	}

	@Test
	public void tappingMemesAddsThemToFavourites() throws Exception
	{
		bodies.put("/data.json", data("1", base + "/a.png", base + "/b.png", base + "/c.png"));
		MainActivity activity = start();
		tap(activity, 0, 2);
		tap(activity, 0, 0);
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		// Favourites are appended, so they appear in tap order: c, then a.
		assertEquals(Arrays.asList(base + "/c.png", base + "/a.png"), shown(activity, 1));
		assertArrayEquals(new String[]{base + "/c.png", base + "/a.png"}, fileManager.readFromFile(FavouriteFragment.FILE));
		// After recreation both tabs must be attached again, and a tap must still append, giving
		// c, a, b.
		controller.recreate();
		activity = loaded(controller.get());
		assertTrue(tab(activity, 0).isAdded() && tab(activity, 1).isAdded());
		tap(activity, 0, 1);
		assertEquals(Arrays.asList(base + "/c.png", base + "/a.png", base + "/b.png"), shown(activity, 1));
	}

	@Test
	public void tappingAFavouriteRemovesIt() throws Exception
	{
		fileManager.saveExternalCache(FavouriteFragment.FILE, base + "/a.png\n" + base + "/b.png\n");
		MainActivity activity = start();
		assertEquals(Arrays.asList(base + "/a.png", base + "/b.png"), shown(activity, 1));
		// Removing the first entry rewrites the file with only the rest.
		tap(activity, 1, 0);
		assertEquals(Arrays.asList(base + "/b.png"), shown(activity, 1));
		assertArrayEquals(new String[]{base + "/b.png"}, fileManager.readFromFile(FavouriteFragment.FILE));
	}

	@Test
	public void fileManagerAppendsOverwritesReadsAndRemoves()
	{
		// A missing file reads as an empty array, and removing it does not throw.
		assertArrayEquals(new String[]{}, fileManager.readFromFile("f.txt"));
		fileManager.removeFile("f.txt");
		fileManager.saveExternalCache("f.txt", "a\n");
		fileManager.saveExternalCache("f.txt", "b\n");
		assertArrayEquals(new String[]{"a", "b"}, fileManager.readFromFile("f.txt"));
		fileManager.saveExternalCache("f.txt", "c\n", false);
		assertArrayEquals(new String[]{"c"}, fileManager.readFromFile("f.txt"));
		assertTrue(fileManager.isExist("f.txt"));
		fileManager.removeFile("f.txt");
		assertFalse(fileManager.isExist("f.txt"));
	}
}
