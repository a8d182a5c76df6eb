/*
 * Part of the system stand-in: a phone's LocalActivityManager launches a tab's activity through
 * ActivityThread, which Robolectric does not set up. This shadow builds the tab's activity with
 * Robolectric, pauses the tab left and resumes the tab chosen, and hands TabHost the activity's
 * window. Registered in src/test/resources/robolectric.properties.
 */
package com.norveno.fit.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class TabActivities {
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
	private ActivityController<? extends Activity> current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> c = started.get(id);
		if (current != null && current != c)
			current.pause();
		if (c == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			started.put(id, c);
		} else if (current != c) {
			c.resume();
		}
		current = c;
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = started.get(id);
		return c == null ? null : c.get();
	}
}
