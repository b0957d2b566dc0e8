// Test helper: switches the billing stand-in between unpaid (its default) and paid; only tests may call it.
package com.android.vending.util;

public class IabTestStore {
	public static void setPaid(boolean bPaid) {
		IabHelper.s_bPaid = bPaid;
	}
}
