/*
 * Shows the about screen: a fixed about text, plus a footer that places the installed package's
 * version name between two string resources. The footer's home button opens whatever activity
 * class the application object names as home.
 */
package com.zalsanix.milan.ui.activity.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsanix.milan.api.app.MilanApp;
import com.zalsanix.milan.ui.R;

public class AboutActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milan_lib_ui_layout_about);

		// Stays empty if the package lookup fails, so the footer then shows only the two resources
		// with a space between them.
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView aboutTv = (TextView) findViewById(R.id.about_text);
		aboutTv.setText(getResources().getString(R.string.about_text));

		TextView footerTv = (TextView) findViewById(R.id.about_footer);
		String text = getResources().getString(R.string.about_footer)
				+ version + " "
				+ getResources().getString(R.string.about_footer_2);
		footerTv.setText(text);
	}

	/**
	 * Builds an explicit intent to the class returned by getHomeActivityClass; getApplication must
	 * return a MilanApp or the cast throws ClassCastException.
	 */
	public void onClickHome(View view) {
		Intent intent = new Intent(this.getApplicationContext(),
				((MilanApp) getApplication()).getHomeActivityClass());
		startActivity(intent);
	}

}
