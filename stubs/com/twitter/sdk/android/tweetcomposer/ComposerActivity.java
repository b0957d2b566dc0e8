// Stand-in for Twitter Kit's tweet composer: logs the tweet it is given and finishes with RESULT_OK.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity extends Activity {
	static final String EXTRA_USER_NAME = "user_name";
	static final String EXTRA_TEXT = "text";
	static final String EXTRA_IMAGE = "image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Log.i("TweetComposer", "Tweet by @" + in.getStringExtra(EXTRA_USER_NAME) + ": " + in.getStringExtra(EXTRA_TEXT)
				+ " image: " + in.getParcelableExtra(EXTRA_IMAGE));
		// Nothing is posted and no editor is shown, unlike Twitter Kit's composer; the result is
		// RESULT_OK even when the text is null.
		setResult(RESULT_OK);
		finish();
	}

	public static class Builder {
		final Context m_Context;
		TwitterSession m_Session;
		String m_Text;
		Uri m_Image;

		public Builder(Context context) {
			m_Context = context;
		}

		public Builder session(TwitterSession session) {
			if (session == null)
				throw new IllegalArgumentException("TwitterSession must not be null.");
			m_Session = session;
			return this;
		}

		public Builder text(String text) {
			m_Text = text;
			return this;
		}

		public Builder image(Uri image) {
			m_Image = image;
			return this;
		}

		public Intent createIntent() {
			if (m_Session == null)
				throw new IllegalStateException("Must set a TwitterSession.");
			Intent intent = new Intent(m_Context, ComposerActivity.class);
			intent.putExtra(EXTRA_USER_NAME, m_Session.getUserName());
			intent.putExtra(EXTRA_TEXT, m_Text);
			intent.putExtra(EXTRA_IMAGE, m_Image);
			return intent;
		}
	}
}
