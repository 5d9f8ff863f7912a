package com.zalsanix.milan.api.animations;

import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Fades images in: raises their alpha from 0 to full (255) in steps. The background thread only
 * paces the steps; each is applied in onProgressUpdate on the UI thread.
 */
public class ImageViewFadeInTask extends AsyncTask<ImageView, Integer, Void> {

	private static final int ALPHA_STEP = 15;

	private ImageView[] _imageViews;

	protected Void doInBackground(ImageView... params) {
		_imageViews = params;
		try {
			// 0, 15, ... 255: eighteen steps of 20 ms.
			for (int alpha = 0; alpha <= 255; alpha += ALPHA_STEP) {
				publishProgress(alpha);
				Thread.sleep(20);
			}
		}
		catch (Exception e) {
		}
		return null;
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		for (ImageView imageView : _imageViews) {
			imageView.setAlpha(values[0].intValue());
		}
	}
}
