/*
 * Drives XlPermissionCheck through JXLSDKMgr, XlFloatingBall and XlPhoto, and checks the dialogs,
 * the system requests with their codes, and the OtherEventsCB reports. In each flow a dialog is
 * answered positively before the system request; then a simulated grant moves on, a denial with a
 * rationale explains and asks again, and a denial without one offers the app's settings page. The
 * request codes tell the callers apart: 1000 startup, 1001 single request, 1002 float page, 1003
 * picture saving.
 */
package com.dalrovel.sdk;

import static com.dalrovel.unityactivity.ViewJobsTest.answer;
import static com.dalrovel.unityactivity.ViewJobsTest.dialog;
import static com.dalrovel.unityactivity.ViewJobsTest.dialogMessage;
import static com.dalrovel.unityactivity.ViewJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.dalrovel.unityactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Permissions through JXLSDKMgr (xlpermissions_enable is 1), granted and denied. */
@RunWith(RobolectricTestRunner.class)
public class XlPermissionCheckTest
{
	static final String CAMERA = "android.permission.CAMERA";
	static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	static String requested(MainActivity main)
	{
		// Only the first permission of the latest request is read, with its code, e.g.
		// "android.permission.CAMERA 1001".
		ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
		return r.requestedPermissions[0] + " " + r.requestCode;
	}

	@Test
	public void startupAsksEachListedPermissionInTurn()
	{
		MainActivity main = GameHost.launch().get();
		JXLSDKMgr.PermissionStartup();
		assertEquals("The game reads the phone state to identify this device.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.permission.READ_PHONE_STATE 1000", requested(main));
		answer(main, true);
		// After the first grant nothing is reported yet; the startup list goes on to storage.
		assertNull(GameHost.callback("OtherEventsCB"));
		assertEquals("The game saves pictures and downloads to storage.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(STORAGE + " 1000", requested(main));
		answer(main, true);
		// The startup report with 1 comes only once every listed permission is granted.
		assertEquals("OtherEventsCB XLSDK_PERMISSION_STARTUP 1", GameHost.callback("OtherEventsCB"));
	}

	@Test
	public void denialExplainsAsksAgainThenOffersSettings()
	{
		MainActivity main = GameHost.launch().get();
		JXLSDKMgr.PermissionRequest(CAMERA);
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();

		// Denied once: the explanation, and Access asks the system again (no request dialog first).
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		answer(main, false);
		assertEquals("Without the camera permission photos cannot be taken.", dialogMessage());
		AlertDialog explanation = dialog();
		press(DialogInterface.BUTTON_POSITIVE);
		// A new request object with code 1001, and the explanation still the latest dialog, show
		// that the system was asked again straight from the explanation.
		assertNotSame(first, shadowOf(main).getLastRequestedPermission());
		assertEquals(CAMERA + " 1001", requested(main));
		assertTrue(explanation == dialog());

		// Denied for good: only the app's settings can grant it.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
		answer(main, false);
		assertEquals("Please allow the camera permission in Settings.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings intent targets this app's details page through a package: URI.
		assertEquals("package:" + main.getPackageName(), settings.getDataString());
		// The request is reported as denied, with :0, once the settings page has opened.
		assertEquals("OtherEventsCB XLSDK_PERMISSION_REQUEST " + CAMERA + ":0", GameHost.callback("OtherEventsCB"));
	}

	@Test
	public void anInterruptedPromptOrAnEmptyStartupListIsReported()
	{
		MainActivity main = GameHost.launch().get();
		JXLSDKMgr.PermissionRequest(CAMERA);
		press(DialogInterface.BUTTON_POSITIVE);
		// The system interrupts its prompt: empty arrays.
		main.onRequestPermissionsResult(XlPermissionCheck.PERMISSION_REQUEST, new String[0], new int[0]);
		// An empty answer counts as a denial and is reported with :0.
		assertEquals("OtherEventsCB XLSDK_PERMISSION_REQUEST " + CAMERA + ":0", GameHost.callback("OtherEventsCB"));

		// Startup as StartupPermission leaves it when xlpermissions_array lists nothing.
		XlPermissionCheck check = XlPermissionCheck.getInstance(main);
		// Setting the request code by hand puts the singleton on the startup path without the
		// startup dialogs.
		check.m_nRequestCode = XlPermissionCheck.PERMISSION_STARTUP;
		check.CheckPermissions();
		assertEquals("OtherEventsCB XLSDK_PERMISSION_STARTUP 1", GameHost.callback("OtherEventsCB"));
	}

	@Test
	public void floatPageAsksForTheCameraOnceStorageIsGranted()
	{
		MainActivity main = GameHost.launch().get();
		// The float page asks for storage first; the camera request, also with code 1002, follows
		// only after the grant.
		XlFloatingBall.getInstance(main).startFloatWebView("cs");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(STORAGE + " 1002", requested(main));
		answer(main, true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CAMERA + " 1002", requested(main));
	}

	@Test
	public void aRecreatedActivityGetsTheRequests()
	{
		ActivityController<MainActivity> c = GameHost.launch();
		// getInstance is given the recreated activity, and the request must be made on it, not on
		// the destroyed first one.
		MainActivity main = c.recreate().get();
		XlPermissionCheck.getInstance(main).RequestPermission(CAMERA);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CAMERA + " 1001", requested(main));

		// A second recreate, this time through XlPhoto, whose storage request uses 1003.
		main = c.recreate().get();
		XlPhoto.getInstance(main).SavePictureToAlbum(new byte[] { 1, 2, 3 });
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(STORAGE + " 1003", requested(main));
	}

	@Test
	public void pictureIsNotSavedWhenStorageIsRefused()
	{
		MainActivity main = GameHost.launch().get();
		JXLSDKMgr.savePictureToAlbum(new byte[] { 1, 2, 3 }, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(STORAGE + " 1003", requested(main));
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		answer(main, false);
		// With a rationale the denial shows the explanation; its negative button gives up, and
		// saving reports state 0.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("OtherEventsCB XLSDK_PHOTO_SAVE_STATE 0", GameHost.callback("OtherEventsCB"));
		// No insert went through the content resolver, so nothing was added to the album.
		assertTrue(shadowOf(main.getContentResolver()).getInsertStatements().isEmpty());
	}
}
