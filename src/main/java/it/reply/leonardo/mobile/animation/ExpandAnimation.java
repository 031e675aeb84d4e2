/*
 * Slides a layout sideways with a 400 ms accelerate-decelerate translate animation that starts as
 * soon as the object is constructed, while the menu panel and the transparent overlay are made
 * visible. When the animation ends, the moved position is made permanent by setting a left margin
 * of panelWidth on both the sliding layout and the overlay.
 */
package it.reply.leonardo.mobile.animation;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ExpandAnimation extends TranslateAnimation implements
		Animation.AnimationListener {
	private RelativeLayout slidingLayout;
	private RelativeLayout menuPanel;
	private LinearLayout trasparent_layout;
	int panelWidth;

	public ExpandAnimation(RelativeLayout v, RelativeLayout menuLayout,
			LinearLayout trasp_layout, int panelWidth, int fromXType,
			float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
				toYType, toYValue);
		this.slidingLayout = v;
		this.menuPanel = menuLayout;
		this.trasparent_layout = trasp_layout;
		this.panelWidth = panelWidth;

		// Fill-after is off, so the translated position is dropped when the animation ends;
		// onAnimationEnd keeps the layout in place by setting margins instead.
		this.setDuration(400);
		menuPanel.setVisibility(View.VISIBLE);
		trasparent_layout.setVisibility(View.VISIBLE);
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateDecelerateInterpolator());
		this.setAnimationListener(this);
		// Construction alone runs the slide, so callers only need to create the object.
		slidingLayout.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The cast needs both the sliding layout and the overlay to have FrameLayout parents, or
		// it throws ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
		params.leftMargin = panelWidth;
		params.gravity = Gravity.LEFT;
		
		// Shift the transparent overlay together with the sliding layout
		FrameLayout.LayoutParams paramsTrasparentLayout = (FrameLayout.LayoutParams) trasparent_layout.getLayoutParams();
		paramsTrasparentLayout.leftMargin = panelWidth;
		
		paramsTrasparentLayout.gravity = Gravity.LEFT;
		trasparent_layout.setLayoutParams(paramsTrasparentLayout);
		
		// Clearing the finished animation before applying the new params leaves the margin as the
		// only thing positioning the view.
		slidingLayout.clearAnimation();
		slidingLayout.setLayoutParams(params);
		slidingLayout.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
