/*
 * Holds the MAPS_RECEIVE permission name as a compile-time string constant.
 */
package it.reply.leonardo.mobile;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MAPS_RECEIVE = "it.reply.leonardo.mobile.permission.MAPS_RECEIVE";
	}
}
