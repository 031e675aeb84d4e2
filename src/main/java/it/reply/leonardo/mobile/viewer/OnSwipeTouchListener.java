/*
 * Stores where a touch went down, compares the release point with it, and calls onSwipeRight or
 * onSwipeLeft, which subclasses override.
 */
package it.reply.leonardo.mobile.viewer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a horizontal swipe: a move of more than SWIPE_THRESHOLD pixels
 * between down and up, wider than it is tall. Other touches are left to the view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;

	private float downX;
	private float downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float diffX = event.getX() - downX;
			float diffY = event.getY() - downY;
			// Example: down at x=50, up at x=200 with y moved 30. Then diffX is 150, which is more
			// than 30 and more than 100, so onSwipeRight runs and the event is consumed.
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD) {
				if (diffX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}
}
