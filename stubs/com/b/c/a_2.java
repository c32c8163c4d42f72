/*
 * Stand-in for NineOldAndroids' ViewHelper (short name a): sets view properties directly.
 */
package com.b.c;

import android.view.View;

public class a_2 {
	private a_2() {
	}

	public static void a(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static void b(View view, float translationY) {
		view.setTranslationY(translationY);
	}
}
