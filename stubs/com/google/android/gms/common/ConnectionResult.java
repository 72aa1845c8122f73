// Stand-in for Google Play Services' ConnectionResult: the outcome of connecting to Play
// Services; only SUCCESS is used.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
}
