/*
 * Stand-in for NineOldAndroids' ViewPropertyAnimator (short name c): hands on to the platform's
 * View.animate().
 */
package com.b.c;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class c {
	private final ViewPropertyAnimator animator;

	private c(View view) {
		animator = view.animate();
	}

	/** The animator for the view; each call starts on the next frame. */
	public static c a(View view) {
		return new c(view);
	}

	/** Duration in milliseconds. */
	public c a(long duration) {
		animator.setDuration(duration);
		return this;
	}

	/** Animates translationY to the value. */
	public c a(float translationY) {
		animator.translationY(translationY);
		return this;
	}

	/** Animates alpha to the value. */
	public c b(float alpha) {
		animator.alpha(alpha);
		return this;
	}
}
