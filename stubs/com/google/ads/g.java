/*
 * Stand-in for the AdMob SDK's AdSize under its short name g.
 */
package com.google.ads;

public class g {
	/** The standard banner. */
	public static final g b = new g();

	private g() {
	}
}
