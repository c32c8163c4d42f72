/*
 * Stand-in for the SlidingMenu library's opened listener (OnOpenedListener under its short name).
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface m {
	/** Called once the menu has opened. */
	void b();
}
