/*
 * ViewPager that stops intercepting touches while any TouchImageView or TouchImageBeniView inside
 * a FrameLayout page has a savedScale other than 1. The events then reach the zoomed image for
 * panning. When every image is at scale 1, paging works as usual.
 */
package it.reply.leonardo.mobile.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import it.reply.leonardo.mobile.viewer.TouchImageBeniView;
import it.reply.leonardo.mobile.viewer.TouchImageView;

public class CustomViewPagerGallery extends ViewPager {

	private Context context;
	private TouchImageBeniView imageBeniView;
	/**
	 * Written on each scan but never read in this class.
	 */
	private TouchImageView imageView;

	public CustomViewPagerGallery(Context context) {
		super(context);
		this.context = context;
	}

	public CustomViewPagerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Only delegates, so all paging behaviour comes from onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// a zoomed image keeps the touch events, so paging is disabled
		for (int k = 0; k < getChildCount(); k++) {
			// Every attached page is checked, not just the current one, so a zoomed neighbouring
			// page also blocks paging.
			if (getChildAt(k) instanceof FrameLayout) {

				FrameLayout lay = (FrameLayout) getChildAt(k);

				for (int i = 0; i < lay.getChildCount(); i++) {
					if (lay.getChildAt(i) instanceof TouchImageView) {
						imageView = (TouchImageView) lay.getChildAt(i);
						if (imageView.savedScale != 1) {
							return false;
						}

					} else if (lay.getChildAt(i) instanceof TouchImageBeniView) {
						imageBeniView = (TouchImageBeniView) lay.getChildAt(i);
						if (imageBeniView.savedScale != 1) {
							return false;
						}
					}
				}

			}

		}

		// Reached only when no scanned image is zoomed.
		return super.onInterceptTouchEvent(ev);
	}
}
