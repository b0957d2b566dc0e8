// Stand-in for Play services' Api: the key of an API added to a GoogleApiClient with its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
