/*
 * Gallery that lets a horizontal drag scroll the strip only while the selected image is not
 * zoomed, and that updates an image-counter caption when a fling happens. onInterceptTouchEvent
 * looks inside the selected item for a TouchImageView or TouchImageBeniView and caches the one it
 * finds in a field. onFling then uses those cached views to reset their state and rewrite their
 * caption. Because of this order, a fling before any intercepted touch updates nothing.
 */
package it.reply.leonardo.mobile.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.viewer.TouchImageBeniView;
import it.reply.leonardo.mobile.viewer.TouchImageView;

public class CustomGallery extends Gallery {

	private Context context;
	/**
	 * Both cached views stay null until onInterceptTouchEvent finds a matching child, and each
	 * keeps the last one found.
	 */
	private TouchImageBeniView imageBeniView;
	private TouchImageView imageView;

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomGallery(Context context) {

		super(context);
		this.context = context;
	}

	@Override
	public void setSelection(int position) {

		super.setSelection(position);
	};

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// The position is zero-based, so the caption shows p + 1: the third item (p = 2) of 10
		// reads imgN, 3, imgOf, 10.
		int p = getSelectedItemPosition();

		// Only views that an earlier intercepted touch has cached get their mode, tap flag and
		// caption changed.
		if (imageView != null) {
			imageView.mode = 4;
			imageView.isOnlySingleTap = false;
			imageView.resultSearch.setText(context
					.getString(R.string.imgN)
					+ "   "
					+ (p + 1)
					+ "   "
					+ context.getString(R.string.imgOf)
					+ "   " + imageView.numElement);
		}
		if (imageBeniView != null) {
			imageBeniView.mode = 4;
			imageBeniView.isOnlySingleTap = false;
			imageBeniView.resultSearch.setText(context
					.getString(R.string.imgN)
					+ "   "
					+ (p + 1)
					+ "   "
					+ context.getString(R.string.imgOf)
					+ "   "
					+ imageBeniView.numElement);
		}

		// horizontal velocity is dropped so a fling moves one item at a time
		return super.onFling(e1, e2, 0f, velocityY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Only a RelativeLayout item is scanned, so with any other item the cached fields keep
		// their old values.
		if (getSelectedView() instanceof RelativeLayout) {

			RelativeLayout lay = (RelativeLayout) getSelectedView();
			for (int i = 0; i < lay.getChildCount(); i++) {
				if (lay.getChildAt(i) instanceof TouchImageView) {
					imageView = (TouchImageView) lay.getChildAt(i);
					// A savedScale of 1 means the image is unzoomed, so the event is also fed to
					// the gallery's own touch handling and the strip scrolls; a zoomed image
					// leaves the gesture to the image.
					if (imageView.savedScale == 1) {
						this.onTouchEvent(ev);
					}

				} else if (lay.getChildAt(i) instanceof TouchImageBeniView) {
					imageBeniView = (TouchImageBeniView) lay.getChildAt(i);
					if (imageBeniView.savedScale == 1) {
						this.onTouchEvent(ev);
					}
				}
			}
		}

		// The intercept decision itself always comes from Gallery.
		return super.onInterceptTouchEvent(ev);
	}
}
