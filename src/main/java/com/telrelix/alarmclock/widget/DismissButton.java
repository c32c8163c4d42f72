/*
 * A Button that listens to its own clicks and forwards each one to a DismissListener that is set
 * later.
 */
package com.telrelix.alarmclock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The dismiss control of the alert screen: a click tells the DismissListener.
 */
public class DismissButton extends Button implements View.OnClickListener {

	private DismissListener dismissListener = null;

	public DismissButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// It registers itself, so a later setOnClickListener call from outside would replace this
		// forwarding.
		setOnClickListener(this);
	}

	public void setDismissListener(DismissListener listener) {
		// Passing null stops the forwarding.
		this.dismissListener = listener;
	}

	/**
	 * A click before setDismissListener does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}
}
