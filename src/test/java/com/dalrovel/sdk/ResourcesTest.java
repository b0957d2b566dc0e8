/*
 * Checks the resources the SDK reads and two of its layouts. The first test compares R's ids with
 * lookups by name and reads the configured values. The second inflates the startup and link
 * layouts in portrait and landscape, lays each out at the screen's pixel width, and walks the view
 * tree with assertFits, which adds up left offsets to place each button against the screen edge.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrovel.unityactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	@Test
	public void settingsAreReadAtTheIdsOfR()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The id found by name must equal R's, so lookups by name and by R reach the same entry.
		assertEquals(R.string.xlogin_url, app.getResources().getIdentifier("xlogin_url", "string", app.getPackageName()));
		assertEquals("http://127.0.0.1:18080/api/xl_api.php", app.getString(R.string.xlogin_url));
		// 1 selects fragment mode, the mode the account tests expect by default.
		assertEquals(1, app.getResources().getInteger(R.integer.xllogin_subview));
	}

	// On the default narrow screen, upright and turned, every button of the startup and link screens
	// (and the agreement links) lies inside the screen and is wide enough to tap.
	@Test
	public void startupAndLinkRowsFitTheScreen()
	{
		for (String qualifiers : new String[] { "port", "land" })
		{
			RuntimeEnvironment.setQualifiers("+" + qualifiers);
			Activity ac = Robolectric.buildActivity(Activity.class).setup().get();
			float density = ac.getResources().getDisplayMetrics().density;
			// Converts dp to pixels, e.g. 320 dp at density 2 gives 640 px.
			int width = (int) (ac.getResources().getConfiguration().screenWidthDp * density);
			for (String layout : new String[] { "x_startup", "x_link_account" })
			{
				ViewGroup root = (ViewGroup) ac.getLayoutInflater().inflate(ac.getResources().getIdentifier(layout, "layout", ac.getPackageName()), null);
				// Exact width with unbounded height: rows must fit across, while the layout may
				// grow downward.
				root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				root.layout(0, 0, width, root.getMeasuredHeight());
				// 40 dp in pixels is the narrowest width a checked view may have.
				assertFits(root, root, width, 40 * density, qualifiers + " " + layout);
			}
		}
	}

	static void assertFits(ViewGroup group, View root, int width, float minWidth, String where)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View v = group.getChildAt(i);
			if (v.getVisibility() == View.GONE)
				continue;
			if (v instanceof ViewGroup)
				assertFits((ViewGroup) v, root, width, minWidth, where);
			// Views without an id get an empty name, which never matches the agreement prefix, so
			// among them only Buttons are checked.
			String name = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			if (!(v instanceof Button) && !name.startsWith("x_startup_agreement"))
				continue;
			int left = 0;
			// getLeft is relative to the parent, so the sum up to root gives the view's x position
			// within root.
			for (View p = v; p != root; p = (View) p.getParent())
				left += p.getLeft();
			assertTrue(where + " " + name + " at " + left + ".." + (left + v.getWidth()), left >= 0 && left + v.getWidth() <= width && v.getWidth() >= minWidth);
		}
	}
}
