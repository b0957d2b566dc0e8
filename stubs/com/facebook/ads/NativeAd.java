// Stand-in for Audience Network's NativeAd (the code only declares a field of this type).
package com.facebook.ads;

public class NativeAd implements Ad {
}
