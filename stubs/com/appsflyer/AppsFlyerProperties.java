// Stand-in for AppsFlyer's properties (the e-mail crypt type).
package com.appsflyer;

public class AppsFlyerProperties {
	public enum EmailsCryptType { SHA256 }
}
