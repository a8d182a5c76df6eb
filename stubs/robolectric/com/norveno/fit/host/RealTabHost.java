/*
 * Part of the system stand-in: Robolectric's own TabHost shadow keeps tabs in a list of its own and
 * adds no indicator to the TabWidget. These shadows implement nothing, so TabHost's real code runs,
 * as on a phone. Registered in src/test/resources/robolectric.properties.
 */
package com.norveno.fit.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
