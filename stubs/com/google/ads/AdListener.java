/*
 * Stand-in for the AdMob SDK's AdListener. The stand-in ads only ever call onFailedToReceiveAd.
 */
package com.google.ads;

public interface AdListener {
	/** An ad was received. */
	void a(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	/** An ad is shown full screen. */
	void b(Ad ad);

	/** A full screen ad was dismissed. */
	void c(Ad ad);

	/** An ad click leaves the application. */
	void d(Ad ad);
}
