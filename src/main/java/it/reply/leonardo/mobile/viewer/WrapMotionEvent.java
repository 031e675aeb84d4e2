/*
 * Thin wrapper that forwards each read straight to the held MotionEvent. wrap builds a new
 * instance on every call; the constructor is protected, so only subclasses and the package can
 * call it directly.
 */
package it.reply.leonardo.mobile.viewer;

import android.view.MotionEvent;

/**
 * Gives the touch views one way to read the action and the position of each pointer of a
 * MotionEvent.
 */
public class WrapMotionEvent {

	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}
}
