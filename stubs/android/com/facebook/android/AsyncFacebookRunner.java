// Plain stand-in for the sign-in service's request runner (com.facebook.android): answers a request
// with the requested object's id.
package com.facebook.android;

import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs requests for a Facebook session and tells a listener how each ends.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
	}

	/**
	 * Asks for the object at graphPath; the answer comes later, on the main thread.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete("{\"id\":\"" + graphPath + "\"}", null);
			}
		});
	}
}
