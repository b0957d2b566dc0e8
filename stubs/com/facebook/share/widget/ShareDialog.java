// Stand-in for the Facebook SDK's ShareDialog: posts the content as the local user through the stand-in FacebookActivity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
	/**
	 * Only two of the SDK's modes; its native and web modes are absent.
	 */
	public enum Mode {
		AUTOMATIC, FEED
	}

	private final Activity m_Activity;

	public ShareDialog(Activity activity) {
		m_Activity = activity;
	}

	// The result comes back as an Activity result that the caller forwards to callbackManager.
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerCallback(CallbackManager.SHARE_REQUEST_CODE, new CallbackManager.Callback() {
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED)
					callback.onCancel();
				else if (resultCode != Activity.RESULT_OK || data == null)
					callback.onError(new FacebookException("Share failed with result " + resultCode));
				else
					callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
			}
		});
	}

	/**
	 * Any ShareContent subclass passes, unlike the SDK, which also checks that a dialog for that
	 * content type can be shown.
	 */
	public static boolean canShow(Class<?> contentType) {
		return ShareContent.class.isAssignableFrom(contentType);
	}

	public void show(ShareContent content) {
		show(content, Mode.AUTOMATIC);
	}

	public void show(ShareContent content, Mode mode) {
		Intent intent = new Intent(m_Activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
		intent.putExtra(FacebookActivity.EXTRA_CONTENT, mode + " " + content);
		m_Activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
	}
}
