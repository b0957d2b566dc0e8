package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;


import com.dalrovel.unityactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	@Test
	public void settingsAreReadAtTheIdsOfR()
	{
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(R.string.xlogin_url, app.getResources().getIdentifier("xlogin_url", "string", app.getPackageName()));
		assertEquals("http://127.0.0.1:18080/api/xl_api.php", app.getString(R.string.xlogin_url));
		assertEquals(1, app.getResources().getInteger(R.integer.xllogin_subview));
	}
}
