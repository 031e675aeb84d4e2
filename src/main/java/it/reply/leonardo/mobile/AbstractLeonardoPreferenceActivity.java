/*
 * Builds a sliding lateral menu for preference screens. initialize looks up the menu panel, the
 * sliding content panel and a transparent overlay, then sizes the menu to three quarters of the
 * screen width, hides it and wires the navigation buttons. Each navigation button closes an open
 * menu, shows a progress dialog and hands an Intent to StartActivityLoading, which starts the
 * target activity and dismisses that dialog. openCloseLateralMenu flips isExpanded and runs the
 * expand or collapse animation; the menu button, the overlay, the sliding panel and the swipe
 * listeners set by detectSlider all call it. initialize must run after a content view holding all
 * these ids is set, because every lookup goes through findViewById.
 */
package it.reply.leonardo.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.animation.CollapseAnimation;
import it.reply.leonardo.mobile.animation.ExpandAnimation;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.viewer.OnSwipeTouchListener;

/**
 * This class is used to manage Lateral Menu
 *
 */
public class AbstractLeonardoPreferenceActivity extends PreferenceActivity{

	/**
	 * Shared between the click handlers, which create it, and StartActivityLoading, which
	 * dismisses it.
	 */
	public ProgressDialog progressDialog;
	/**
	 * True while the menu is open; every open or close path reads it to pick the direction of the
	 * next animation.
	 */
	public boolean isExpanded;
	
	
	private RelativeLayout menuPanel;
	private RelativeLayout slidingPanel;
	private LinearLayout trasparent_layout;
	private FrameLayout.LayoutParams slidingPanelParameters;
	private FrameLayout.LayoutParams menuPanelParameters;
	
	public StartActivityLoading loading;
	
	protected TextView userNameMenu;
	
	protected ImageView menuViewButton; 
	protected ImageView menuLateralBtnm;

	/**
	 * The context passed to initialize; it owns the progress dialogs and is the source of every
	 * navigation Intent.
	 */
	private Context context;
	/**
	 * Menu width in pixels, computed once in initialize and passed to both animations.
	 */
	private int panelWidth;
	private DisplayMetrics metrics;
	
	/**
	 * Same file name as the one AndroidLoginActivity uses, so both read and write the same shared
	 * preferences.
	 */
	public static final String PREFS_NAME = "loginrememberme";
	
	private static final String PREF_REMEMBER = "rememberMeCookie";
	
	protected void initialize(Context context) {
		this.context = context;

		userNameMenu = (TextView)findViewById(R.id.userNameMenu);
		userNameMenu.setText(R.string.app_name);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The cast truncates the product: a 1080 px wide display gives 810, and a 1081 px display
		// gives 810.75, which becomes 810.
		panelWidth = (int) ((metrics.widthPixels) * 0.75);
		
		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams)menuPanel.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);
		// The menu starts hidden and closed, which matches the initial false value of isExpanded.
		menuPanel.setVisibility(View.GONE);
		
		slidingPanel = (RelativeLayout) findViewById(R.id.sliding_panel);
		slidingPanelParameters = (FrameLayout.LayoutParams)slidingPanel.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);
		
		menuViewButton = (ImageView)findViewById(R.id.menuLateralBtn);  
		menuViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
					openCloseLateralMenu();
			}
		}); 
		
		RelativeLayout buttonHome = (RelativeLayout) findViewById(R.id.homeButton);
		buttonHome.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closing first keeps isExpanded and the panel positions in the closed state
				// before another screen opens.
				if(isExpanded){
					openCloseLateralMenu();
				}
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);
				
				Intent intent = new Intent(context, HomeMobileActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();
				
			}
		}); 
		
		RelativeLayout buttonFirstStep = (RelativeLayout) findViewById(R.id.galleryButton);
		buttonFirstStep.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isExpanded){
					openCloseLateralMenu();
				}
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);

				Intent intent = new Intent(context, VisualSearchChoiseActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();
			}
		});
		
		RelativeLayout buttonBollettini = (RelativeLayout) findViewById(R.id.bollettiniButton);
		buttonBollettini.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isExpanded){
					openCloseLateralMenu();
				}
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);

				Intent intent = new Intent(context, BollettiniActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();
			}
		});
		
		RelativeLayout privacyButton = (RelativeLayout) findViewById(R.id.privacyButton);
		privacyButton.setOnClickListener(new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			if(isExpanded){
				openCloseLateralMenu();
			}
			
			progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);

			Intent intent = new Intent(context, PrivacyTermsActivity.class);
			loading = new StartActivityLoading(intent);
			loading.execute();
		  }
		});
		
		RelativeLayout buttonSedi = (RelativeLayout) findViewById(R.id.sediButton);
		buttonSedi.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isExpanded){
					openCloseLateralMenu();
				}
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);

				Intent intent = new Intent(context, SediActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();
			}
		});
		
		RelativeLayout buttonContatti = (RelativeLayout) findViewById(R.id.contactButton);
		buttonContatti.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isExpanded){
					openCloseLateralMenu();
				}
				progressDialog = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);

				Intent intent = new Intent(context, ContactsActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();
			}
		});
		
		// Tapping the overlay goes through the same toggle as the menu button.
		trasparent_layout = (LinearLayout) findViewById(R.id.trasparent_layout);
		trasparent_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCloseLateralMenu();
			}
		});
		
	}
	
	
	/**
	 * Runs startActivity for the given Intent in doInBackground, then dismisses whatever dialog
	 * progressDialog refers to at that moment.
	 */
	class StartActivityLoading extends AsyncTask<Object, Resource, Object> {
		
		private Intent intent;
		
		public StartActivityLoading(Intent intent){
			this.intent = intent;
		}

		@Override
		protected Object doInBackground(Object... param) {
			startActivity(intent);
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			return true;
		}
		
	}
	
	/**
	 * Toggles the menu. When it is closed, the sliding panel moves from 0 to 0.75 of its own
	 * width. When it is open, the same values run in reverse.
	 */
	public void openCloseLateralMenu(){
		if (!isExpanded){
			isExpanded = true;
			new ExpandAnimation(slidingPanel, menuPanel, trasparent_layout,panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.75f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
					0.0f);
			// The listener is set on every expand, and the collapse branch does not remove it.
			slidingPanel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					openCloseLateralMenu();
				}
			});
			slidingPanel.setEnabled(false);
		}
		else {
			isExpanded = false;
			new CollapseAnimation(slidingPanel, menuPanel,trasparent_layout,
					panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
					0.0f);
			
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Method that manages sliding effects on sliding panel
	 * 
	 */
	 protected void detectSlider(View view, final Context context){
	       
	       // A right swipe opens the menu only when it is closed, and a left swipe closes it only
	       // when it is open, so repeated swipes in one direction do nothing.
	       view.setOnTouchListener(new OnSwipeTouchListener() { 
	    	   @Override
				public void onSwipeRight() {
	    		   if (!isExpanded){
	    			openCloseLateralMenu();
		       		}
				}
				
				@Override
				public void onSwipeLeft() { 
					if (isExpanded ){
						openCloseLateralMenu();
			       		} 
			}
		}); 
	       
		       // Recursion gives every descendant its own swipe listener, so a swipe is detected
		       // whichever child receives the touch.
		       if (view instanceof ViewGroup) {
		    	   ViewGroup group = (ViewGroup)view;
		           for (int idx = 0 ; idx < group.getChildCount() ; idx++)
		               detectSlider(group.getChildAt(idx), context);
		           return;
		       }
	   }  
	
	/**
	 * Sets enabled on the view and, recursively, on every descendant. Each ViewGroup in the tree
	 * also gets the laterl_manu_bg_disabled background, whichever value enabled has.
	 */
	protected void enableDisableView(View view, boolean enabled) {
	    view.setEnabled(enabled);
	    if ( view instanceof ViewGroup ) {
	    	
	    	ViewGroup group = (ViewGroup)view;
	    	group.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
            for (int idx = 0 ; idx < group.getChildCount() ; idx++) {
            	enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }
}
