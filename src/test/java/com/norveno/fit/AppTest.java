package com.norveno.fit;

import android.content.Context;

import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.blebracelet.sportsDetailDB;
import com.norveno.fit.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Each test runs as a fresh install: the databases are singletons that outlive one test's
 * application, so each test hands them its own; a started Host's service loop ends with the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Host h;

	@Before
	public void freshDatabases() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		clear(sportsDB.class, "m_sportdb");
		clear(sportsDetailDB.class, "m_sportdetaildb");
		clear(ExerciseDB.class, "m_exercisedb");
		sportsDB.getInstance(app);
		sportsDetailDB.getInstance(app);
		ExerciseDB.getInstance(app);
	}

	@After
	public void stopHost() {
		if (h != null)
			h.stop();
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
