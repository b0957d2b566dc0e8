// Stand-in for Play services' SignInButton: a plain view group.
package com.google.android.gms.common;

import android.content.Context;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
	public SignInButton(Context context) {
		super(context);
	}
}
