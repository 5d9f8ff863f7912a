package com.zalsanix.bargainbees;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.zalsanix.milan.ui.activity.lists.CategoryListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.MarketplaceServer;

/**
 * Plays the host's part for the app under Robolectric: the marketplace stand-in on the port that
 * app_root_url_release names, the device's GPS fix, the main looper, and the user's taps on what
 * the app opens.
 */
public final class AppDriver {

	/** Dam Square, inside the stand-in's data. */
	public static final double LAT = 52.3731, LNG = 4.8922;

	private static MarketplaceServer server;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in, started once for the JVM, with its records of posts cleared; twitter4j is pointed at its /twitter/ paths. */
	public static synchronized MarketplaceServer server() {
		if (server == null) {
			int port = Uri.parse(app().getString(R.string.app_root_url_release)).getPort();
			String twitter = "http://localhost:" + port + "/twitter/";
			System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
			System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
			System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
			System.setProperty("twitter4j.oauth.authenticationURL", twitter + "oauth/authenticate");
			System.setProperty("twitter4j.restBaseURL", twitter);
			try {
				server = MarketplaceServer.start(port);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		server.clear();
		return server;
	}

	/** The device's GPS fix, as Robolectric's LocationManager hands it to the listeners. */
	public static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Runs the main looper until the condition holds; fails after the given seconds. */
	public static void until(String what, int seconds, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the activity that the given one started last. */
	public static <T extends Activity> T follow(final Activity from) {
		until("an activity started by " + from.getLocalClassName(), 20, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		return open(next);
	}

	/** Waits for a dialog to show and taps one of its buttons. */
	public static AlertDialog tap(int button) {
		until("a dialog", 20, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** The launcher's start at the given fix, the first-boot question answered: the screen that follows the splash. */
	public static <T extends Activity> T launch(double lat, double lng) {
		server();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity splash = open(launcher);
		fix(lat, lng);
		tap(DialogInterface.BUTTON_POSITIVE);
		return follow(splash);
	}

	/** From the launcher to the home screen with the categories loaded from the stand-in. */
	public static CategoryListActivity home() {
		final CategoryListActivity home = launch(LAT, LNG);
		until("the categories", 30, new Callable<Boolean>() {
			public Boolean call() {
				return home.getListAdapter() != null && home.getListAdapter().getCount() > 0;
			}
		});
		return home;
	}
}
