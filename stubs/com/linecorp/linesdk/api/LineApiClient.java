// Stand-in for the LINE SDK's LineApiClient: logout forgets the channel's sign-in on this device.
package com.linecorp.linesdk.api;

import android.content.Context;
import android.util.Log;

import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
	final Context m_Context;
	final String m_ChannelId;

	LineApiClient(Context context, String channelId) {
		m_Context = context.getApplicationContext();
		m_ChannelId = channelId;
	}

	public void logout() {
		LineLoginApi.store(m_Context).edit().remove(m_ChannelId).apply();
		Log.i("LineApiClient", "logout channel " + m_ChannelId);
	}
}
