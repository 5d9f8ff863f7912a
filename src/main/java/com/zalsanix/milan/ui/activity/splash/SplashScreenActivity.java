/*
 * Holds the user on a splash screen until the shared LocationLoader yields a location, then opens
 * the app's home activity, with a notification prompt on first boot. onPostCreate enables
 * location, and on success a StartUpApp task polls for a location. On failure or timeout, one of
 * two non-cancelable dialogs lets the user open system location settings, pick a search radius,
 * switch to the network provider, retry or exit. Results from those screens come back through
 * onActivityResult, which enables location again and starts a new wait. The startup field holds
 * the current wait task, and onCancelled checks it so that a task cancelled by onDestroy does
 * nothing.
 */
package com.zalsanix.milan.ui.activity.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.api.location.LocationLoader;
import com.zalsanix.milan.ui.R;
import com.zalsanix.milan.ui.activity.radius.RadiusSelectActivity;

public class SplashScreenActivity extends Activity {
    
    /**
     * Set once the user has answered the first-boot notification dialog; it is persisted under
     * REGISTER_FLAG so that a stored true skips the dialog later.
     */
    private boolean isWarned = false;
    
    /**
     * The wait task most recently started, or null after onDestroy; StartUpApp.onCancelled
     * compares itself with this field to tell a real timeout from a cancellation by onDestroy.
     */
    private StartUpApp startup;
    
    private LocationLoader locationLoader;
    
    /**
     * Whether the user accepted notifications; it is persisted under NOTIFICATIONS_FLAG and
     * restored before each first-boot check.
     */
    private boolean isNotificationsOn = false;
    
    /**
     * Names of two separate private preference files, each holding a single boolean under the
     * matching flag key below.
     */
    private static final String REGISTER_KEY = "register_token";
    private static final String NOTIFICATIONS_KEY = "notifications_token";
    
    private static final String REGISTER_FLAG = "register_flag";
    private static final String NOTIFICATIONS_FLAG = "notifications_flag";

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        
        setContentView(R.layout.milan_lib_ui_splash_screen_layout);
        
        // Kept for the dialog and task code; other methods call getInstance again on the
        // application context.
        locationLoader = LocationLoader.getInstance(getApplicationContext());
        
        // Setting debug mode
        String rootUrl = getString(R.string.app_root_url_release);
        // Debug mode is switched on when the release and debug root URL resources hold the same
        // string.
        if (rootUrl.contentEquals(getString(R.string.app_root_url_debug))){
            ((MilanApp) getApplication()).setIsDebugMode(true);
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // enableLocationManager(true) reports whether location could be enabled; on false no wait
        // task starts, and the user must choose a way forward in the dialog.
        if (!LocationLoader.getInstance(getApplicationContext()).enableLocationManager(true)) {
            showNoLocationProviderDialog();
        } else {
            // Block use until a location is found.
            startup = new StartUpApp();
            startup.execute();
        }
    }
    
    /**
     * The dialog is not cancelable, so the back key cannot dismiss it and one of three buttons
     * must be pressed: settings (request code 0), radius selection (request code 1) or exit; both
     * request codes are handled in onActivityResult.
     */
    private void showNoLocationProviderDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
        dialog.setTitle(R.string.warning_no_location_providers_title);
        dialog.setMessage(getString(R.string.warning_no_location_providers_1) + getString(R.string.app_name) + " " + getString(R.string.warning_no_location_providers_2));
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.milan_lib_ui_menu_radius);
        dialog.setPositiveButton(R.string.menu_location_settings, new DialogInterface.OnClickListener() {
        
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });
        
        dialog.setNeutralButton(R.string.menu_search_radius, new DialogInterface.OnClickListener() {
        
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                Intent intent = new Intent(SplashScreenActivity.this, RadiusSelectActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        
        dialog.setNegativeButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
        
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                finish();
            }
        });
        dialog.show();
    }
    
    /**
     * Shown after a timeout while GPS was listening. Retry repeats the onPostCreate logic, Use
     * network switches providers, and Cancel falls back to the no-provider dialog.
     */
    private void showGPSRetryDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreenActivity.this);
        dialog.setTitle(R.string.warning_no_location_providers_title);
        dialog.setMessage(R.string.warning_gps_trouble);
        dialog.setCancelable(false);
        dialog.setIcon(R.drawable.milan_lib_ui_menu_radius);
        dialog.setPositiveButton(R.string.menu_retry, new DialogInterface.OnClickListener() {
        
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                if (!LocationLoader.getInstance(getApplicationContext()).enableLocationManager(true)) {
                    showNoLocationProviderDialog();
                } else {
                    // Block use until a location is found.
                    startup = new StartUpApp();
                    startup.execute();
                }
            }
        });
        dialog.setNeutralButton(R.string.menu_use_network, new DialogInterface.OnClickListener() {
        
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // The system network provider must be enabled before switching; otherwise the user
                // is sent to location settings with request code 0, and the retry happens in
                // onActivityResult.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // The loader's location manager is turned off first, then only the network
                    // provider is enabled; if that fails the no-provider dialog returns.
                    locationLoader.enableLocationManager(false);
                    if (locationLoader.enableNetworkLocationProvider()) {
                        startup = new StartUpApp();
                        startup.execute();
                    } else {
                        showNoLocationProviderDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.warning_enable_network_provider, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            }
        });
        
        dialog.setNegativeButton(R.string.radius_select_button_cancel_text, new DialogInterface.OnClickListener() {
        
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                dialog.dismiss();
                showNoLocationProviderDialog();
            }
        });
        dialog.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 0 comes back from system location settings; the loader is disabled and
        // enabled again so its enable check runs against the settings the user just changed.
        if (requestCode == 0) {
        
            LocationLoader.getInstance(getApplicationContext()).enableLocationManager(false);
            
            if (!LocationLoader.getInstance(getApplicationContext()).enableLocationManager(true)) {
                showNoLocationProviderDialog();
            } else {
                // Block use until a location is found.
                startup = new StartUpApp();
                startup.execute();
            }
        } else if (requestCode == 1) {
        
            // Request code 1 comes back from the radius screen. If location still cannot be
            // enabled, a non-null fixed location from the loader is enough to start the wait task;
            // only without one does the dialog return.
            LocationLoader.getInstance(getApplicationContext()).enableLocationManager(false);
            
            if (!LocationLoader.getInstance(getApplicationContext()).enableLocationManager(true)) {
                if (locationLoader.getFixedLocation() != null) {
                    startup = new StartUpApp();
                    startup.execute();
                } else {
                    showNoLocationProviderDialog();
                }
            } else {
                // Block use until a location is found.
                startup = new StartUpApp();
                startup.execute();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location is turned off whenever this screen is destroyed, including after
        // startHomeActivity finishes it.
        LocationLoader.getInstance(getApplicationContext()).enableLocationManager(false);
        // A wait still running (back or rotation) ends here and leaves the destroyed screen alone.
        if (startup != null) {
            startup.cancel(true);
            startup = null;
        }
    }
    
    private void beginApp() {
        // Devices below Android 2.2 (FROYO) skip notification setup entirely and go straight home.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            startHomeActivity();
        } else {
            
            // Both flags are reloaded from preferences because a new instance starts with both
            // fields false.
            restoreNotificationsPreference();
            restoreRegisterPreference();
            
            /** For the first boot only */
            if (C2DMessaging.getLastRegistrationChange(getApplicationContext()) <= 0 && !isNotificationsOn) {

                // Reached when C2DM reports no registration change yet and notifications are off;
                // registration is requested before the dialog, whatever the user then answers.
                register();

                // A stored isWarned of true means the question was already answered, so home opens
                // without asking again.
                if (!isWarned) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setTitle(getString(R.string.notification_title));
                    builder.setMessage(getString(R.string.notification_message_first_boot_1) + " " + getString(R.string.app_name) + " "
                            + getString(R.string.notification_message_first_boot_2));
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    
                        @Override
                        public void onClick(DialogInterface dialog,
                                int id) {
                            // Both answers mark the user as warned and save both flags before
                            // leaving; they differ only in the notifications value they store.
                            isWarned = true;
                            isNotificationsOn = true;
                            saveRegisterPreference();
                            saveNotificationsPreference();
                            startHomeActivity();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    
                        @Override
                        public void onClick(DialogInterface dialog,
                                int id) {
                            isWarned = true;
                            isNotificationsOn = false;
                            dialog.cancel();
                            saveRegisterPreference();
                            saveNotificationsPreference();
                            startHomeActivity();
                        }
                    });
                    
                    // If the dialog cannot be shown, the exception message appears in a toast and
                    // this branch starts no activity.
                    try {
                        builder.show();
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    startHomeActivity();
                }
            } else {
                startHomeActivity();
            }
            // This runs right after the dialog is shown and before any answer, so it stores the
            // value restored above; the button handlers save again with the answer.
            saveNotificationsPreference();
        }
    }
    
    private void startHomeActivity() {
        // The splash is finished before the home activity starts, so it leaves the back stack;
        // onDestroy then turns location off.
        finish();
        Intent i = new Intent(SplashScreenActivity.this, ((MilanApp) getApplication()).getHomeActivityClass());
        startActivity(i);
    }
    
    /** Registering android application with google server */
    public void register() {
        
        Log.e("Super", "Starting registration");

        String id = C2DMessaging.getRegistrationId(this);
        Log.d("id", id);
        // Registration with the sender account is requested only when the stored registration id
        // is empty; a non-empty id skips it.
        if (id.length() == 0) {
            /* Sender account used for the registration */
            String regEmail = getString(R.string.c2dm_reg_email);
            C2DMessaging.register(this, regEmail);
        }
        
    }
    
  
    /** UnRegistering android application with google server. */
    public void unregister() {
        
        Log.e("Super", "Starting unregister");
        String id = C2DMessaging.getRegistrationId(this);
        Log.d("id", id);

        // Unregistration is requested only when a registration id is present.
        if (id.length() != 0) {
            Log.d("inside if", id);
            C2DMessaging.unregister(this);
        }
    }

    
    /** Notifications flag and token's value is shared to all components inside this app package, but not outside it */
    public boolean saveNotificationsPreference() {
        // commit() writes synchronously and reports success.
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(NOTIFICATIONS_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // Each file holds just this one flag, and it is overwritten on every save.
        prefsEditor.putBoolean(NOTIFICATIONS_FLAG, isNotificationsOn);
        return prefsEditor.commit();
    }

    public boolean restoreNotificationsPreference() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(NOTIFICATIONS_KEY, Context.MODE_PRIVATE);
        // A missing flag reads as false; the method returns true in every case.
        isNotificationsOn = settings.getBoolean(NOTIFICATIONS_FLAG, false);
        return true;
    }

    public boolean saveRegisterPreference() {
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(REGISTER_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putBoolean(REGISTER_FLAG, isWarned);
        return prefsEditor.commit();
    }

    public boolean restoreRegisterPreference() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(REGISTER_KEY, Context.MODE_PRIVATE);
        // The same default of false applies, so with nothing stored the first-boot dialog is not
        // skipped.
        isWarned = settings.getBoolean(REGISTER_FLAG, false);
        return true;
    }
    
    /**
     * Background wait for a location. It ends either normally, which leads to onPostExecute and
     * beginApp, or by cancellation, which leads to onCancelled.
     */
    private class StartUpApp extends AsyncTask<Void, Void, Void> {
    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    
        @Override
        protected Void doInBackground(Void... arg0) {
            // The loop runs for at least 1300 ms even once a location exists: a location found at
            // 500 ms still exits only when waitsum reaches 1300 after 13 sleeps.
            int waitsum = 0;
            try {
                while (waitsum < 1300 || locationLoader.getCurrentLocation() == null) {
                    Thread.sleep(100);
                    waitsum += 100;
                    
                    // With no location, waitsum passes 10000 after 101 sleeps (10100 ms); from
                    // then on, each pass publishes progress, which cancels the task.
                    if (waitsum > (100 * 100)) {
                        publishProgress();
                    }
                }
            } catch (Exception e) {
            }
            // Cancelling with interruption makes Thread.sleep throw, and the catch swallows this
            // to end the loop; because the task is cancelled, onCancelled runs instead of
            // onPostExecute.
            return null;
        }
    
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Progress updates arrive on the UI thread, so the timeout is handled there by
            // onCancelled.
            this.cancel(true);
        }
    
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelled by onDestroy: this screen is gone.
            if (startup != this) {
                return;
            }
            // After a timeout, an active network listener brings up the no-provider dialog and a
            // toast, and a GPS-only listener brings up the retry dialog; with neither, nothing is
            // shown. If a location arrived just as the task was cancelled, the app starts
            // normally.
            if (locationLoader.getCurrentLocation() == null) {
    
                if (locationLoader.isNetworkListening()) {
                    showNoLocationProviderDialog();
                    Toast.makeText(SplashScreenActivity.this, R.string.warning_network_trouble, Toast.LENGTH_LONG).show();
                } else if (locationLoader.isGPSListening()) {
                    showGPSRetryDialog();
                }
    
            } else {
                beginApp();
            }
        }
    
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Normal end of the wait: a location exists and at least 1300 ms have passed.
            beginApp();
        }
    }
}
