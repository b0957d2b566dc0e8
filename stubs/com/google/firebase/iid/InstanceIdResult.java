// Stand-in for Firebase's InstanceIdResult: an instance id with its push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getId();

	String getToken();
}
