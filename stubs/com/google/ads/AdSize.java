/*
 * Stand-in for the AdMob SDK's AdSize.
 */
package com.google.ads;

public class AdSize {
	/** The standard banner. */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
