// Stand-in for Audience Network's Ad: the type handed to ad listeners.
package com.facebook.ads;

public interface Ad {
}
