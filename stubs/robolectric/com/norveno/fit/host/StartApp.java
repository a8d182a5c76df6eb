/*
 * The start command (README): runs the app in its host, Robolectric, with the bracelet stand-in as
 * the phone's bracelet. It launches the launcher activity, pairs the bracelet through Settings'
 * Bluetooth row and the scan screen, lets the service connect and sync, then prints what each tab
 * shows and writes target/start/tab-N.png. Not part of the test run: `mvn -B test -Dtest=StartApp`.
 */
package com.norveno.fit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norveno.fit.R;
import com.norveno.fit.activity.SportsMainActivity;
import com.norveno.fit.blebracelet.sportsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		Host h = Host.start(null);
		System.out.println("started " + h.main.getClass().getSimpleName());
		Activity settings = tab(h, 2);
		settings.findViewById(R.id.layout_settings_bluetooth).performClick();
		ListView list = ((android.app.ListActivity) h.follow(settings)).getListView();
		h.waitFor(() -> list.getCount() > 0, 5000);
		System.out.println("scan found " + list.getCount() + " bracelet(s); pairing the first");
		shadowOf(list).performItemClick(0);
		System.out.println("connected: " + h.waitConnected(60000));
		Date today = new Date();
		System.out.println("synced: " + h.waitFor(() -> sportsDB.getInstance(null).get_month_data(new ArrayList<Object>(), today, today) > 0, 60000));
		File dir = new File("target/start");
		dir.mkdirs();
		for (int i = 0; i < 4; i++) {
			Activity a = tab(h, i);
			StringBuilder text = new StringBuilder();
			texts(a.getWindow().getDecorView(), text);
			System.out.println("tab " + i + " (" + a.getClass().getSimpleName() + "):" + text);
			View root = h.main.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			try (FileOutputStream out = new FileOutputStream(new File(dir, "tab-" + i + ".png"))) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("frames the bracelet received: " + h.bracelet.getFrames().size());
		h.stop();
	}

	private static Activity tab(Host h, int index) {
		SportsMainActivity.tabHost.setCurrentTab(index);
		h.idle();
		return h.main.getLocalActivityManager().getCurrentActivity();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
