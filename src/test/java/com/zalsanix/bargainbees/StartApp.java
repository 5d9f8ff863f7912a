/*
 * Runs the app from its launcher intent at a location given by system properties and reports where
 * it ends up. After the launch, it waits until the home screen has categories or has started
 * another activity. It then prints either the list rows or every visible text of the other screen.
 * It renders that screen at 480 by 800 pixels into target/start.png and stops the local
 * marketplace server.
 */
package com.zalsanix.bargainbees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalsanix.milan.ui.activity.lists.CategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * README's start, not a test (mvn test runs it only when named): the app from its launcher intent
 * at the GPS fix -Dlat, -Dlng (Dam Square by default) against the marketplace stand-in. Prints the
 * screen it ends on with its rows and saves its picture as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dlat or -Dlng, the driver's default coordinates are used. A value that is not a
		// number fails in parseDouble.
		double lat = Double.parseDouble(System.getProperty("lat", String.valueOf(AppDriver.LAT)));
		double lng = Double.parseDouble(System.getProperty("lng", String.valueOf(AppDriver.LNG)));
		final CategoryListActivity home = AppDriver.launch(lat, lng);
		// The home screen either fills its list or hands over to another screen, such as the
		// out-of-area one, so either outcome ends the wait.
		AppDriver.until("the categories or the out-of-area screen", 30, new Callable<Boolean>() {
			public Boolean call() {
				return home.getListAdapter().getCount() > 0 || shadowOf(home).peekNextStartedActivity() != null;
			}
		});
		// If both have happened, the filled list wins and the started activity is not opened.
		Activity screen = home.getListAdapter().getCount() > 0 ? home : AppDriver.follow(home);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		if (screen == home) {
			ListAdapter rows = home.getListAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				System.out.println("  " + rows.getItem(i));
			}
		} else {
			printTexts(screen.getWindow().getDecorView());
		}
		View root = screen.getWindow().getDecorView();
		// Fixed exact specs make the picture's size independent of the emulated display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Real pixels come out only because the class runs in Robolectric's native graphics mode.
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start.png");
		// The server is stopped only when every earlier step has succeeded.
		AppDriver.server().stop();
	}

	private static void printTexts(View view) {
		// Only shown TextViews with non-empty text are printed. TextViews inside hidden containers
		// are still visited but skipped, because isShown is false for them.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				printTexts(((android.view.ViewGroup) view).getChildAt(i));
			}
		}
	}
}
