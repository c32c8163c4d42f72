/*
 * Stand-in for the SlidingMenu library's closed listener (OnClosedListener under its short name).
 */
package com.jeremyfeinstein.slidingmenu.lib;

public interface j {
	/** Called once the menu has closed. */
	void a();
}
