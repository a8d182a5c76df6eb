package com.norveno.fit;

import android.content.Context;

import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.blebracelet.sportsDetailDB;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The databases are singletons that outlive one test's application: hand each test its own. */
public final class Databases {
	public static void reset() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		clear(sportsDB.class, "m_sportdb");
		clear(sportsDetailDB.class, "m_sportdetaildb");
		clear(ExerciseDB.class, "m_exercisedb");
		sportsDB.getInstance(app);
		sportsDetailDB.getInstance(app);
		ExerciseDB.getInstance(app);
	}

	private static void clear(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
