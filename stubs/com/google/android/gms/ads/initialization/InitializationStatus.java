// Stand-in for the Google Mobile Ads InitializationStatus: the state of each ad adapter.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
	Map<String, String> getAdapterStatusMap();
}
