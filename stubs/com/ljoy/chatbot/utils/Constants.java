// Stand-in for the AIHelp (ELva) SDK's Constants.
package com.ljoy.chatbot.utils;

public class Constants {
	public static final String SDK_VERSION_DETAIL = "1.7.3 (stand-in)";
}
