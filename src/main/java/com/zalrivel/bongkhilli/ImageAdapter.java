/*
 * Renders each link as an ImageView that an ImageLoader fills: the loader downloads on the
 * AsyncTask thread pool and sets the bitmap on the main thread. A row view is reused only while
 * its tag equals the link; otherwise a new view and a new download are made.
 */
package com.zalrivel.bongkhilli;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows each link as its image, downloaded from the link off the main thread.
 */
public class ImageAdapter extends ArrayAdapter<String>
{
	public ImageAdapter(Context context)
	{
		// The 0 resource is never inflated because getView builds its own views, and the list must
		// be resizable because show calls clear and addAll on it.
		super(context, 0, new ArrayList<String>());
	}

	public void show(Collection<String> links)
	{
		clear();
		addAll(links);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String link = getItem(position);
		if (convertView != null && link.equals(convertView.getTag()))
			return convertView;
		ImageView image = new ImageView(getContext());
		image.setAdjustViewBounds(true);
		image.setTag(link);
		new ImageLoader(image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
		return image;
	}

	private static class ImageLoader extends AsyncTask<String, Void, Bitmap>
	{
		private final ImageView image;

		ImageLoader(ImageView image)
		{
			this.image = image;
		}

		@Override
		protected Bitmap doInBackground(String... links)
		{
			try (InputStream in = new URL(links[0]).openStream())
			{
				// decodeStream gives null for data it cannot decode, and any exception also gives
				// null, so the view is then left without an image.
				return BitmapFactory.decodeStream(in);
			}
			catch (Exception e)
			{
				L.d("Image load error: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			image.setImageBitmap(bitmap);
		}
	}
}
