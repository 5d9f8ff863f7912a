/*
 * Starts the app from its launcher intent, with the GPS and network providers switched on or off
 * through ShadowLocationManager, and checks the splash screen's dialogs. These are the no-provider
 * dialog (settings, radius, exit), the GPS-trouble dialog (cancel, retry, network) and the
 * first-boot question that leads to CategoryListActivity. providers calls AppDriver.server() first
 * so the splash's requests get answers. assertGoesHome stops at the started intent. The last test
 * checks that a splash destroyed while waiting opens nothing.
 */
package com.zalsanix.milan.ui.activity.splash;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.c2dm.C2DMessaging;
import com.zalsanix.bargainbees.AppDriver;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.lists.CategoryListActivity;
import com.zalsanix.milan.ui.activity.radius.RadiusSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/**
	 * Returns the shadow so tests can switch providers and feed locations later.
	 */
	private static ShadowLocationManager providers(boolean gps, boolean network) {
		AppDriver.server();
		ShadowLocationManager lm = shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(GPS_PROVIDER, gps);
		lm.setProviderEnabled(NETWORK_PROVIDER, network);
		return lm;
	}

	private static Intent launcher() {
		// The package's launch intent resolves to the splash screen.
		return AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
	}

	private static Activity splash() {
		return AppDriver.open(launcher());
	}

	private static String message() {
		// Reads the latest alert dialog, so callers must know one has been shown; the wait at the
		// GPS dialog checks for null first.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void assertNoProviderDialog() {
		// Only the message's start is compared, against the first warning string.
		assertTrue(message().startsWith(AppDriver.app().getString(R.string.warning_no_location_providers_1)));
	}

	/** Answers the first-boot question; the home screen is not opened, so no load outlives the test. */
	private static void assertGoesHome(Activity splash) {
		AppDriver.tap(BUTTON_POSITIVE);
		assertEquals(CategoryListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noProviderDialogOffersSettingsRadiusAndExit() {
		providers(false, false);
		Activity splash = splash();
		assertNoProviderDialog();
		// The negative button exits the app by finishing the splash.
		AppDriver.tap(BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());

		splash = splash();
		ShadowActivity shadow = shadowOf(splash);
		AppDriver.tap(BUTTON_POSITIVE);
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		// Settings comes back cancelled, and the neutral button then opens the radius screen.
		shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
		AppDriver.tap(BUTTON_NEUTRAL);
		Intent radius = shadow.getNextStartedActivity();
		assertEquals(RadiusSelectActivity.class.getName(), radius.getComponent().getClassName());
		// the radius screen's "Set address" fixes the location; that is enough without a provider
		LocationLoader loader = LocationLoader.getInstance(splash);
		// The fixed location is set on the same LocationLoader the splash reads, before RESULT_OK
		// comes back.
		loader.setFixedLocation("Dam Square");
		loader.setFixedLat(AppDriver.LAT);
		loader.setFixedLng(AppDriver.LNG);
		shadow.receiveResult(radius, Activity.RESULT_OK, null);
		assertGoesHome(splash);
	}

	@Test
	public void gpsWithoutFixOffersCancelRetryAndNetwork() {
		ShadowLocationManager lm = providers(true, false);
		Activity splash = splash();
		final String gpsTrouble = splash.getString(R.string.warning_gps_trouble);
		// GPS is on but no fix is fed, so the splash falls back to the GPS-trouble dialog after
		// waiting.
		AppDriver.until("the GPS dialog", 40, () -> ShadowAlertDialog.getLatestAlertDialog() != null && message().equals(gpsTrouble));
		// Network is switched on before the neutral tap, so the loader moves from GPS to network
		// listening.
		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		AlertDialog gps = AppDriver.tap(BUTTON_NEUTRAL);
		LocationLoader loader = LocationLoader.getInstance(splash);
		assertTrue(loader.isNetworkListening() && !loader.isGPSListening());

		// The returned dialog is shown again to try its other buttons. Cancel leads to the
		// no-provider dialog.
		gps.show();
		AppDriver.tap(BUTTON_NEGATIVE);
		assertNoProviderDialog();

		// With network off, the network button toasts a warning and opens location settings
		// instead of listening.
		lm.setProviderEnabled(NETWORK_PROVIDER, false);
		gps.show();
		AppDriver.tap(BUTTON_NEUTRAL);
		assertEquals(splash.getString(R.string.warning_enable_network_provider), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		Location network = new Location(NETWORK_PROVIDER);
		network.setLatitude(AppDriver.LAT);
		network.setLongitude(AppDriver.LNG);
		// A simulated network fix lets the splash continue to the first-boot question.
		lm.simulateLocation(network);
		assertGoesHome(splash);

		// retry with no provider on brings the provider dialog
		providers(false, false);
		// Retry (positive) with both providers off brings up the no-provider dialog.
		gps.show();
		AppDriver.tap(BUTTON_POSITIVE);
		assertNoProviderDialog();
	}

	@Test
	public void aSplashLeftWhileWaitingOpensNothing() {
		providers(true, false);
		C2DMessaging.register(AppDriver.app(), "sender"); // not the first boot: no question
		// backed out of while it waits for the fix, then started again
		Robolectric.buildActivity(SplashScreenActivity.class, launcher()).setup().pause().stop().destroy();
		final Activity splash = splash();
		// One fix is fed after the fresh splash starts; the destroyed one must not react to it.
		AppDriver.fix(AppDriver.LAT, AppDriver.LNG);
		AppDriver.until("the home screen", 30, () -> splash.isFinishing());
		// the home screen is opened once, by the splash that is still there
		assertEquals(CategoryListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The second read is null, so this splash started exactly one activity.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
