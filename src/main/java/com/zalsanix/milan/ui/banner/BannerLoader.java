package com.zalsanix.milan.ui.banner;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.zalsanix.milan.api.parsers.BannerXmlParser;
import com.zalsanix.milan.api.pojo.Banner;
import com.zalsanix.milan.api.pojo.Category;
import com.zalsanix.milan.api.utils.UrlUtil;
import com.zalsanix.milan.ui.R;

/**
 * Fetches the banner of a list screen off the main thread and shows its html in the given
 * WebView. The WebView is shown only when a banner comes back.
 */
public class BannerLoader {

	private final static String TAG = "BannerLoader";

	/**
	 * The category is null on the offer lists; its id is then sent as 0.
	 */
	public void loadBannerInBackground(final Activity activity, final WebView bannerView, final Category category,
			final String bannerTarget, final String login, final String password) {

		new AsyncTask<Void, Void, Banner>() {

			@Override
			protected Banner doInBackground(Void... params) {
				try {
					int categoryId = category != null ? category.getId() : 0;
					String url = UrlUtil.composeBannerUrl(activity.getApplication(),
							activity.getString(R.string.configurable_campaign_id), categoryId, bannerTarget);
					BannerXmlParser parser = new BannerXmlParser(url, activity, login, password);
					return parser.parse();
				} catch (Exception e) {
					Log.d(TAG, "banner not loaded: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Banner banner) {
				if (banner != null && banner.getHtmltext() != null && banner.getHtmltext().length() > 0) {
					bannerView.loadDataWithBaseURL(UrlUtil.getApiUrl(activity), banner.getHtmltext(), "text/html", "UTF-8", null);
					bannerView.setVisibility(View.VISIBLE);
				} else {
					bannerView.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
}
