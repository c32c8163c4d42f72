/*
 * Stand-in for the AdMob SDK's AdRequest: carries nothing, since no request is ever sent.
 */
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}

	/** Why an ad was not received. */
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
