// Stand-in for the Facebook SDK's GameRequestDialog: sends the request through the stand-in FacebookActivity.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * show() opens this stub's FacebookActivity instead of Facebook's request dialog; Result has no
 * request id, unlike the SDK's, and an OK result without recipients becomes onError.
 */
public class GameRequestDialog {
	public static final class Result {
		private final List<String> m_Recipients;

		Result(List<String> recipients) {
			m_Recipients = recipients;
		}

		public List<String> getRequestRecipients() {
			return m_Recipients;
		}
	}

	private final Activity m_Activity;

	public GameRequestDialog(Activity activity) {
		m_Activity = activity;
	}

	// The result comes back as an Activity result that the caller forwards to callbackManager.
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(CallbackManager.GAME_REQUEST_CODE, new CallbackManager.Callback() {
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_CANCELED)
					callback.onCancel();
				else if (resultCode != Activity.RESULT_OK || data == null || data.getStringArrayListExtra("recipients") == null)
					callback.onError(new FacebookException("Game request failed with result " + resultCode));
				else
					callback.onSuccess(new Result(data.getStringArrayListExtra("recipients")));
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent(m_Activity, FacebookActivity.class);
		intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_GAME_REQUEST);
		intent.putExtra(FacebookActivity.EXTRA_CONTENT, content.toString());
		m_Activity.startActivityForResult(intent, CallbackManager.GAME_REQUEST_CODE);
	}
}
