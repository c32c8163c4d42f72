/*
 * Stand-in for the AdMob SDK's Ad: the type ad callbacks name.
 */
package com.google.ads;

public interface Ad {
}
