/*
 * Stand-in for Google Play services' ConnectionResult (not served by Maven Central): only the
 * constant the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
