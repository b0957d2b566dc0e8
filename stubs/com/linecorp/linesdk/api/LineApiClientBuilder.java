// Stand-in for the LINE SDK's LineApiClientBuilder.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
	final Context m_Context;
	final String m_ChannelId;

	public LineApiClientBuilder(Context context, String channelId) {
		if (channelId == null || channelId.isEmpty())
			throw new IllegalArgumentException("channel id is empty");
		m_Context = context;
		m_ChannelId = channelId;
	}

	public LineApiClient build() {
		return new LineApiClient(m_Context, m_ChannelId);
	}
}
