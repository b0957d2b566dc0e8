/*
 * Drives the SDK's overlays from MainActivity: first-view notices, web pages, the floating ball
 * and its menu, the agreement view, video, the loading dialog, the permission prompt and album
 * saves. Tests call JXLSDKMgr and then inspect what appeared, using views looked up by id name,
 * the shadow WebView's last loaded URL, the latest dialog, and GameHost's callbacks. The public
 * static helpers feed in user and OS input: taps, the Back key, permission answers and URLs a page
 * requests. They idle the main looper afterwards, so posted UI work has run before the next check.
 * Other test classes reuse the helpers too.
 */
package com.dalrovel.unityactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrovel.GameHost;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The web-view and overlay jobs, as the game calls them through JXLSDKMgr from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest
{
	// ---------------------------------------------------------------- helpers (also used by the sdk tests)

	public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/**
	 * Idles first so overlays posted to the main looper exist, then finds the view by id name;
	 * returns null when that view is not on screen.
	 */
	public static <T extends View> T view(Activity a, String id)
	{
		idle();
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/**
	 * The last URL loaded, including javascript: URLs the SDK injects into the page.
	 */
	public static String url(WebView wv) { return shadowOf(wv).getLastLoadedUrl(); }

	/** The page asks for a URL, as a link or script in it would. */
	public static void page(WebView wv, String url) { shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url); idle(); }

	/** A finger tap: the SDK's buttons act on touch, not on click. */
	public static void tap(View v)
	{
		// DOWN then UP at (0,0): the SDK's buttons react to the touch pair, so performClick alone
		// would not reach them.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** The Back key on a focused WebView: the device's WebView hands it to the view's key listener. */
	public static void back(WebView wv)
	{
		// The key listener is read by reflection from View's private mListenerInfo, since View
		// offers no getter for it.
		View.OnKeyListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(wv, "mListenerInfo"), "mOnKeyListener");
		// Both the down and the up event are sent, so a listener that acts on either one sees the
		// press.
		l.onKey(wv, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		l.onKey(wv, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Idles first so a dialog the SDK posts has been shown; returns the most recent AlertDialog.
	 */
	public static AlertDialog dialog() { idle(); return ShadowAlertDialog.getLatestAlertDialog(); }

	public static String dialogMessage() { return shadowOf(dialog()).getMessage().toString(); }

	/**
	 * which is one of DialogInterface's BUTTON_ constants.
	 */
	public static void press(int which) { dialog().getButton(which).performClick(); idle(); }

	/** The system's answer to the last permission request, delivered the way the OS delivers it. */
	public static void answer(Activity a, boolean granted)
	{
		// Granting updates the shadow's permission state, so the SDK's permission check agrees
		// with the result it receives.
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		if (granted)
			shadowOf(a).grantPermissions(r.requestedPermissions);
		// The result intent carries the extras Activity reads; 0 is PERMISSION_GRANTED and -1
		// PERMISSION_DENIED, with one result for the single permission the tests ask for.
		Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { granted ? 0 : -1 });
		// Activity's hidden dispatchRequestPermissionsResult passes the request code and results
		// on to onRequestPermissionsResult, as the OS would.
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, r.requestCode), ClassParameter.from(Intent.class, data));
		idle();
	}

	/** A video file the device can read (its size is what the metadata retriever reports). */
	public static String videoFile(Activity a) throws Exception
	{
		File f = new File(a.getFilesDir(), "intro.mp4");
		// The four bytes only make the file exist; the 640×360 size comes from the metadata
		// registered for this path's data source.
		Files.write(f.toPath(), new byte[] { 0, 0, 0, 24 });
		DataSource ds = DataSource.toDataSource(a, Uri.parse(f.getPath()));
		ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		return f.getPath();
	}

	/** The newest overlay on the game's content view. */
	public static View top(Activity a)
	{
		idle();
		ViewGroup content = a.findViewById(android.R.id.content);
		// The last child of the content view is the newest overlay; returns null if there are
		// none.
		return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void firstViewShowsEachPageThenReportsTheGroup()
	{
		MainActivity main = GameHost.launch().get();
		JXLSDKMgr.FirstView();
		// Waits up to 10 s, since the notice view appears only after the SDK fetches its page.
		assertTrue(GameHost.waitFor(() -> view(main, "x_fv_webview") != null, 10000));
		WebView wv = view(main, "x_fv_webview");
		assertTrue(url(wv), url(wv).contains("target=notice_default_1&platform=Android&channel=local&account_id="));
		// close/1 moves on to the next notice, so the next URL targets notice_default_2.
		page(wv, "jsapi://close/1");
		assertTrue(url(wv), url(wv).contains("target=notice_default_2"));
		view(main, "x_fv_skip").performClick();
		// Skip ends the sequence; the callback reports the group and the view is removed.
		assertEquals("FirstViewFinishCB default 1", GameHost.awaitCallback("FirstViewFinishCB"));
		assertNull(view(main, "x_fv_webview"));
	}

	@Test
	public void webPagesOpenOnTheirUrlAndClose()
	{
		MainActivity main = GameHost.launch().get();
		// The character id 42 and server id 7 set here reappear as cid and sid in every redirect
		// URL below.
		JXLSDKMgr.OnCallGameStart("", "42", "7", "Hero");
		JXLSDKMgr.OpenWebView("news", "&lang=en");
		WebView wv = view(main, "x_WebView");
		for (String arg : new String[] { "method=mobile.redir&", "&aid=", "&target=news&", "&sid=7&", "&cid=42&", "&token=", "&char_name=Hero&" })
			assertTrue(url(wv), url(wv).contains(arg));
		// The extra query string is appended unchanged at the end of the URL.
		assertTrue(url(wv), url(wv).endsWith("&lang=en"));
		page(wv, "jsapi://abc/show/it's");
		// The page's request becomes a JavaScript call to show, with the argument quoted, ending
		// in "\/", and wrapped in try/catch so errors go to console.error.
		assertEquals("javascript:try{show(\"it's\\/\")}catch(error){console.error(error.message);}", url(wv));
		page(wv, "jsapi://close");
		assertNull(view(main, "x_WebView"));

		JXLSDKMgr.OnShowPayRuleView();
		wv = view(main, "x_WebView");
		assertTrue(url(wv), url(wv).contains("target=payrule&sid=7&cid=42"));
		back(wv);
		assertNull(view(main, "x_WebView"));

		// A full URL is loaded exactly as given, with no redirect parameters added.
		JXLSDKMgr.OpenWebView("http://127.0.0.1:18080/help");
		assertEquals("http://127.0.0.1:18080/help", url(view(main, "x_WebView")));
	}

	@Test
	public void floatingBallShowsAtItsCornerAndDocksAtItsHeight()
	{
		// Shown on an activity that is then recreated, it shows again on the new one.
		ActivityController<MainActivity> first = GameHost.launch();
		JXLSDKMgr.ShowFloatingBall(1, 8);
		first.pause().stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.findViewById(android.R.id.content);
		((View) root.getParent()).setPadding(0, 24, 0, 0); // below a status bar
		idle();
		JXLSDKMgr.ShowFloatingBall(1, 8);
		View ball = ((ViewGroup) top(main)).getChildAt(0);
		// The ball starts in the bottom-right corner: x is the root width minus the ball width,
		// and y is the root height minus the ball height, both in root coordinates, so the 24 px
		// top padding does not shift them.
		float y = root.getHeight() - ball.getLayoutParams().height;
		assertEquals(root.getWidth() - ball.getLayoutParams().width, ball.getX(), 0);
		assertEquals(y, ball.getY(), 0);
		// After 3 s idle the ball docks half off the right edge at the same height: with a root
		// 320 wide and a ball 40 wide, x goes from 280 to 300.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(root.getWidth() - ball.getWidth() / 2, ball.getX(), 0);
		assertEquals(y, ball.getY(), 0);
	}

	@Test
	public void floatingBallMenuOpensPagesSupportAndHides()
	{
		MainActivity main = GameHost.launch().get();
		assertFalse(JXLSDKMgr.IsFloatingBallShow());
		JXLSDKMgr.ShowFloatingBall(1, 1);
		View ball = ((ViewGroup) top(main)).getChildAt(0);
		assertTrue(JXLSDKMgr.IsFloatingBallShow());
		// Tapping the ball opens its menu and hides the ball itself.
		tap(ball);
		assertEquals(View.INVISIBLE, ball.getVisibility());

		tap(view(main, "x_floatball_news"));
		WebView wv = view(main, "x_fw_webview");
		assertTrue(url(wv), url(wv).contains("method=mobile.redir") && url(wv).contains("&target=news&"));
		// The close button removes the page the news item opened.
		tap(view(main, "x_fw_close"));
		assertNull(view(main, "x_fw_webview"));

		// xlfloatball_aihelp is 1: support is AIHelp's FAQ, with the config the server gives.
		tap(view(main, "x_floatball_cs"));
		assertTrue(GameHost.waitFor(() -> GameHost.logs("ELvaChatServiceSdk").contains("showFAQs"), 10000));

		tap(view(main, "x_floatball_hide"));
		// Hiding asks for confirmation first; only the positive button reports FloatBallHideCB and
		// clears the shown state.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("FloatBallHideCB", GameHost.callback("FloatBallHideCB"));
		assertFalse(JXLSDKMgr.IsFloatingBallShow());
	}

	@Test
	public void agreeViewOkOnlyWhenTickedThenReportsAndEnablesPush()
	{
		// Shown on an activity that is then recreated, it shows again on the new one.
		ActivityController<MainActivity> first = GameHost.launch();
		JXLSDKMgr.OnShowAgreeView();
		first.pause().stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JXLSDKMgr.OnShowAgreeView();
		View ok = view(main, "xl_av_ok");
		// OK stays disabled until both the term and the regulation boxes are ticked.
		assertFalse(ok.isEnabled());
		view(main, "xl_av_term").performClick();
		assertFalse(ok.isEnabled());
		view(main, "xl_av_regulation").performClick();
		assertTrue(ok.isEnabled());

		view(main, "xl_av_term_show").performClick();
		WebView wv = view(main, "x_WebView");
		assertTrue(url(wv), url(wv).contains("target=license"));
		page(wv, "jsapi://close");
		view(main, "xl_av_regula_show").performClick();
		wv = view(main, "x_WebView");
		assertTrue(url(wv), url(wv).contains("target=agreement"));
		page(wv, "jsapi://close");

		// Accepting reports AgreeViewOKCB, turns push on (hence the toast), and removes the view.
		ok.performClick();
		assertEquals("AgreeViewOKCB", GameHost.callback("AgreeViewOKCB"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Notifications are on."));
		assertNull(view(main, "xl_av_ok"));
	}

	@Test
	public void videoPlaysPausesAndEndsOnSkip() throws Exception
	{
		ActivityController<MainActivity> c = GameHost.launch();
		MainActivity main = c.get();
		String path = videoFile(main);
		// The video layout must be 320 wide, and the skip button must be visible.
		JXLSDKMgr.PlayVideo(path, 2, false, 10, 20, 320, 180, "");
		ViewGroup layout = (ViewGroup) top(main);
		VideoView vv = (VideoView) layout.getChildAt(0);
		View skip = layout.getChildAt(1);
		assertEquals(path, shadowOf(vv).getVideoURIString());
		assertEquals(320, layout.getLayoutParams().width);
		assertEquals(View.VISIBLE, skip.getVisibility());
		// Pausing the activity pauses the video and resuming restarts it, without reporting the
		// video as finished.
		c.pause();
		assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(vv).getCurrentVideoState());
		c.resume();
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		assertNull(GameHost.callback("OtherEventsCB"));

		// Skipping reports XLSDK_PLAYVIDEO_FINISH with an empty argument and detaches the layout.
		skip.performClick();
		idle();
		assertEquals("OtherEventsCB XLSDK_PLAYVIDEO_FINISH ", GameHost.callback("OtherEventsCB"));
		assertNull(layout.getParent());
	}

	@Test
	public void loadingProgressShowsChangesAndHides()
	{
		GameHost.launch();
		JXLSDKMgr.ShowLoadingProgress("Wait");
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ProgressBar bar = find(d.getWindow().getDecorView(), ProgressBar.class);
		// The message text is the second child of the progress bar's parent.
		TextView text = (TextView) ((ViewGroup) bar.getParent()).getChildAt(1);
		assertEquals("Wait", text.getText().toString());

		JXLSDKMgr.SetLoadingProgressMsg("Almost");
		JXLSDKMgr.SetLoadingProgressMsgColor("#FF0000");
		JXLSDKMgr.SetLoadingProgressBarColor("#00FF00");
		idle();
		assertEquals("Almost", text.getText().toString());
		assertEquals(Color.RED, text.getCurrentTextColor());
		// The bar color is applied as a MULTIPLY color filter on the indeterminate drawable.
		assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY), bar.getIndeterminateDrawable().getCurrent().getColorFilter());

		JXLSDKMgr.HideLoadingProgress();
		idle();
		assertFalse(d.isShowing());
	}

	@Test
	public void permissionRequestExplainsAsksAndReportsGranted()
	{
		MainActivity main = GameHost.launch().get();
		JXLSDKMgr.PermissionRequest("android.permission.CAMERA");
		// The explanation dialog comes first; the system request is made only after the positive
		// button, under request code 1001.
		assertEquals("The camera is used to send photos to customer support.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest r = shadowOf(main).getLastRequestedPermission();
		assertEquals("[android.permission.CAMERA] 1001", Arrays.toString(r.requestedPermissions) + " " + r.requestCode);
		answer(main, true);
		// The granted answer is reported as the permission name followed by ":1".
		assertEquals("OtherEventsCB XLSDK_PERMISSION_REQUEST android.permission.CAMERA:1", GameHost.callback("OtherEventsCB"));
	}

	@Test
	public void savePictureWritesItToTheAlbum()
	{
		MainActivity main = GameHost.launch().get();
		// The write permission is granted up front, so saving needs no prompt.
		shadowOf(main).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		// The first picture of a fresh device gets id 1 in the media store.
		ByteArrayOutputStream album = new ByteArrayOutputStream();
		shadowOf(main.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
		JXLSDKMgr.savePictureToAlbum(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, 0);
		assertEquals("OtherEventsCB XLSDK_PHOTO_SAVE_STATE 1", GameHost.callback("OtherEventsCB"));
		// 0x89 is 137, which reads back as the signed byte -119; 'P', 'N' and 'G' are 80, 78 and
		// 71.
		assertEquals("[-119, 80, 78, 71]", Arrays.toString(album.toByteArray()));
		String values = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues().toString();
		// The insert sets the album's relative path and the PNG mime type.
		assertTrue(values, values.contains("relative_path=DCIM/Dalrovel") && values.contains("mime_type=image/png"));
	}

	/**
	 * Depth-first search that checks the view itself first and then its children in order; returns
	 * the first match, or null.
	 */
	static <T extends View> T find(View v, Class<T> type)
	{
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
