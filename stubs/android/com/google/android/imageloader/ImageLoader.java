// Small working replacement for the image loader (com.google.android.imageloader): fetches an image
// over HTTP off the main thread and sets it into an ImageView.
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Binds an image from a URL to an ImageView: fetched in the background, set into the view on the
 * main thread, then the callback is told.
 */
public class ImageLoader {

	public enum BindResult {
		/** The image is being fetched; the callback tells how it ends. */
		LOADING
	}

	public interface Callback {
		void onImageLoaded(ImageView view, String url);

		void onImageError(ImageView view, String url, Throwable error);
	}

	public BindResult bind(final ImageView view, final String url, final Callback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						InputStream in = connection.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						if (bitmap == null) {
							throw new IOException("Not an image: " + url);
						}
						return bitmap;
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Bitmap) {
					view.setImageBitmap((Bitmap) result);
					callback.onImageLoaded(view, url);
				} else {
					callback.onImageError(view, url, (Throwable) result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return BindResult.LOADING;
	}
}
