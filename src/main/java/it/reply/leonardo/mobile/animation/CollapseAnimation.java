/*
 * Plays the closing slide of the menu as a TranslateAnimation that is its own listener. The
 * constructor stores the views, sets the left margins of the content and of the overlay to zero,
 * and starts the move at once. When the move ends, onAnimationEnd hides the menu and the overlay.
 * Callers only construct it, and there is no separate start call.
 */
package it.reply.leonardo.mobile.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The reverse of ExpandAnimation: the sliding layout goes back to the left edge, then the menu
 * and the transparent layer are hidden.
 */
public class CollapseAnimation extends TranslateAnimation implements
		Animation.AnimationListener {
	private RelativeLayout slidingLayout;
	private RelativeLayout menuPanel;
	private LinearLayout trasparent_layout;
	int panelWidth;

	public CollapseAnimation(RelativeLayout v, RelativeLayout menuLayout,
			LinearLayout trasp_layout, int panelWidth, int fromXType,
			float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue,
				toYType, toYValue);
		this.slidingLayout = v;
		this.menuPanel = menuLayout;
		this.trasparent_layout = trasp_layout;
		this.panelWidth = panelWidth;

		// The margin ExpandAnimation left is dropped: the move starts from the open position.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidingLayout.getLayoutParams();
		params.leftMargin = 0;
		slidingLayout.setLayoutParams(params);
		// The overlay's params are cast to FrameLayout.LayoutParams, as the sliding layout's are
		// above. Both views must therefore sit in a FrameLayout, or the constructor throws
		// ClassCastException.
		FrameLayout.LayoutParams paramsTrasparentLayout = (FrameLayout.LayoutParams) trasparent_layout.getLayoutParams();
		paramsTrasparentLayout.leftMargin = 0;
		trasparent_layout.setLayoutParams(paramsTrasparentLayout);

		this.setDuration(400);
		// With fillAfter false, the view goes back to its layout position when the move ends. That
		// position is the zero margin set above, so the layout keeps the end state and the
		// animation does not.
		this.setFillAfter(false);
		this.setInterpolator(new AccelerateDecelerateInterpolator());
		this.setAnimationListener(this);
		// The animation starts while the object is still being built, so the listener must already
		// be set; the line before does that.
		slidingLayout.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		menuPanel.setVisibility(View.GONE);
		trasparent_layout.setVisibility(View.GONE);
		// clearAnimation removes the finished animation from the view, and requestLayout lays the
		// view out again at its zero margin.
		slidingLayout.clearAnimation();
		slidingLayout.requestLayout();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
