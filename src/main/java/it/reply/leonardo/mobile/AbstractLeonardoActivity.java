/*
 * A base activity that builds a sliding side menu and its navigation buttons for subclasses that
 * call initialize once their layout is set. initialize sizes the menu panel to 75% of the screen
 * width, forces the Italian locale and wires each menu row. Each row closes the menu if it is
 * open, shows a progress dialog and starts its target through StartActivityLoading. The credits
 * row instead uses startActivityForResult, and the result reruns onCreate. The isExpanded flag is
 * shared by every handler and flipped only by openCloseLateralMenu, and onResume restores the
 * background of the last tapped row.
 */
package it.reply.leonardo.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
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

import java.util.Locale;

public class AbstractLeonardoActivity extends Activity{

	private RelativeLayout buttonVisualSearch;
	private RelativeLayout buttonObjId;
	private RelativeLayout buttonSedi;
	private RelativeLayout buttonContatti;
	private RelativeLayout buttonBollettini;
	private RelativeLayout buttonHome;
	private RelativeLayout privacyButton;
	public static final	String	PREFS_NAME						= "loginrememberme";
	private static final String	PREF_REMEMBER					= "rememberMeCookie";
	private static final String	TAG								= "AbstractLeonardoActivity";
	private LinearLayout trasparent_layout;
	private Context context;
	/**
	 * True while the menu panel is shown; every button handler reads it to decide whether to
	 * collapse the menu before navigating.
	 */
	public boolean isExpanded;
	private RelativeLayout menuPanel;
	/**
	 * Set in initialize to 75% of the display width, truncated to pixels; on a 1080-pixel-wide
	 * screen, 1080 * 0.75 = 810.
	 */
	private int panelWidth;
	private FrameLayout.LayoutParams menuPanelParameters;
	private FrameLayout.LayoutParams slidingPanelParameters;
	private RelativeLayout btn_consigli;
	protected TextView userNameMenu;
	protected ImageView menuViewButton;
	protected ImageView menuLateralBtnm;
	protected boolean enableMenu=true;
	private RelativeLayout slidingPanel;
	private DisplayMetrics metrics;
	/**
	 * Both fields are overwritten on every navigation tap; the task dismisses whichever dialog the
	 * field holds when it runs.
	 */
	public StartActivityLoading loading;
	public ProgressDialog progressDialog ;
	/**
	 * Sent to CreditsActivity as the "className" extra; it stays empty unless a subclass assigns
	 * it.
	 */
	protected String className="";
	/**
	 * Must run after the subclass has set a content view containing every id looked up here; a
	 * missing id yields null and the next call on it throws NullPointerException. The context is
	 * kept for dialogs and intents.
	 */
	protected void initialize(Context context){
		this.context=context;
		userNameMenu=(TextView)findViewById(R.id.userNameMenu);
		userNameMenu.setText(R.string.app_name);
		//Initialize menuPanel
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only this width is applied to the menu panel; the sliding panel below gets the full
		// width.
		panelWidth = (int) ((metrics.widthPixels*0.75));
		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);
		// The menu starts hidden and is only shown by ExpandAnimation when openCloseLateralMenu
		// opens it.
		menuPanel.setVisibility(View.GONE);
		
		//force locale
		Configuration config = getApplicationContext().getResources()
				.getConfiguration();
		// Overrides the locale on the application-wide resources, so strings read afterwards, such
		// as the loading message, come from the Italian resources whatever the device language is.
		config.locale = Locale.ITALY;
		getApplicationContext().getResources().updateConfiguration(config,
				getApplicationContext().getResources().getDisplayMetrics());
		
		
		//INITITALIZE SLIDING PANEL
		slidingPanel = (RelativeLayout)findViewById(R.id.sliding_panel);
		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);
		buttonHome=(RelativeLayout) findViewById(R.id.homeButton);
		buttonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The greyed background is tap feedback; storing the row in clickedLayout lets
				// onResume restore it when the user comes back.
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				// An indeterminate dialog with an empty title; StartActivityLoading dismisses it
				// after the new activity is started.
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				Intent intent = new Intent(context, HomeMobileActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();			
				clickedLayout=(RelativeLayout) v;
			}
		});
		buttonVisualSearch=(RelativeLayout) findViewById(R.id.galleryButton);
		buttonVisualSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				// Same sequence as the home row, targeting the visual search choice screen.
				Intent intent = new Intent(context, VisualSearchChoiseActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();				
				clickedLayout=(RelativeLayout) v;
			}
		});
		buttonBollettini=(RelativeLayout) findViewById(R.id.bollettiniButton);
		buttonBollettini.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				// Same sequence, targeting the bulletins choice screen.
				Intent intent = new Intent(context, BollettiniChoiseActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();				
				clickedLayout=(RelativeLayout) v;
				
			}
		});
		privacyButton=(RelativeLayout) findViewById(R.id.privacyButton);
		privacyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				// Same sequence, targeting the privacy terms screen.
				Intent intent = new Intent(context, PrivacyTermsActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();				
				clickedLayout=(RelativeLayout) v;
				
			}
		});
		buttonSedi=(RelativeLayout) findViewById(R.id.sediButton);
		buttonSedi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				// Same sequence, targeting the offices screen.
				Intent intent = new Intent(context, SediActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();				
				clickedLayout=(RelativeLayout) v;
			}
		});
		buttonContatti=(RelativeLayout) findViewById(R.id.contactButton);
		buttonContatti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				// Same sequence, targeting the contacts screen.
				Intent intent = new Intent(context, ContactsActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();				
				clickedLayout=(RelativeLayout) v;
			}
		});
		btn_consigli = (RelativeLayout) findViewById(R.id.consigliButton);
		btn_consigli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				// Same sequence, targeting the advice screen.
				Intent intent = new Intent(context, ConsigliActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();				
				clickedLayout=(RelativeLayout) v;
			
				
			}
		});
		buttonObjId = (RelativeLayout) findViewById(R.id.objectIdButton);
		buttonObjId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
				if(isExpanded)
					openCloseLateralMenu();
				progressDialog =ProgressDialog.show(context,"", getString(R.string.caricamentoInCorso), true);
				// Same sequence, targeting the object id choice screen.
				Intent intent = new Intent(context, ObjectIdChoiseActivity.class);
				loading = new StartActivityLoading(intent);
				loading.execute();				
				clickedLayout=(RelativeLayout) v;
			}
		});
		// Unlike the other rows, credits shows no dialog and uses no task; it starts
		// CreditsActivity for result code 100, which onActivityResult handles by calling
		// ricaricaIntent.
		credits = (RelativeLayout) findViewById(R.id.creditsButton);
		credits.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
						if(isExpanded)
							openCloseLateralMenu();
						Intent intent = new Intent(context, CreditsActivity.class);
						intent.putExtra("className", className);
						startActivityForResult(intent,100);				
						clickedLayout=(RelativeLayout) v;
					}
		});
		// Tapping this layout toggles the menu, just as the menu button does.
		trasparent_layout = (LinearLayout)findViewById(R.id.trasparent_layout);
		trasparent_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCloseLateralMenu();
			}
		});

		menuViewButton=(ImageView)findViewById(R.id.menuLateralBtn);
		menuViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCloseLateralMenu();
			}
		});		
	}
	/*
	 * Handle the opening and closing of the menù
	 */
	public void openCloseLateralMenu(){
		/*"isExpanded" checks if the drawer is already open. Once it's tested, it's negated so that it's correctly set for the next time the function is called*/
		if(!isExpanded){
			isExpanded=true;
			// The object is only constructed and never stored. X runs from 0.0 to 0.75 of the
			// view's own size and Y stays at 0; the 0.75 matches the fraction used for panelWidth.
			new ExpandAnimation(slidingPanel,menuPanel,trasparent_layout, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			// A new listener is attached on each expand, replacing the earlier one, so a tap on
			// the sliding panel runs the toggle again and takes the collapse branch.
			slidingPanel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openCloseLateralMenu();
				}
			});
			slidingPanel.setEnabled(false);
		}      
		else{
			isExpanded=false;
			// Uses the same arguments as the expand call with the X fractions swapped, running
			// from 0.75 back to 0.0.
			new CollapseAnimation(slidingPanel,menuPanel,trasparent_layout, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		}
	}	
	private RelativeLayout credits;
	/**
	 * The last menu row tapped; it stays null until the first tap, and onResume skips it while
	 * null.
	 */
	private RelativeLayout clickedLayout;
	/**
	 * Run with execute() and no arguments; doInBackground ignores params, starts the stored
	 * intent, dismisses the shared progress dialog if one is set and returns true as an Object.
	 */
	class StartActivityLoading extends AsyncTask<Object, Resource, Object>{

		private Intent intent;

		public StartActivityLoading(Intent intent)
		{
			this.intent=intent;
		}

		@Override
		protected Object doInBackground(Object... params) {
			startActivity(intent);
			if(progressDialog!=null)
				progressDialog.dismiss();
			return true;
		}
	}// end load background loading

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode)
		{
		// Only code 100, the credits request, triggers a reload; resultCode and data are ignored.
		case 100:
			this.ricaricaIntent();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		// Undoes the greyed background that the row's click handler set before leaving this
		// screen.
		if(clickedLayout!=null)
			clickedLayout.setBackgroundResource(R.drawable.laterl_manu_bg);
		super.onResume();
	}
	public void ricaricaIntent()
	{
		// Calls this activity's onCreate directly with a null Bundle, rerunning whatever setup
		// that method does without any saved state.
		this.onCreate(null);
	}
	
	/**
	 * Walks the view tree depth-first, setting the enabled flag on every view. Each ViewGroup,
	 * including the root, also gets the disabled background whatever value enabled has. For a
	 * RelativeLayout holding a TextView and an ImageView, this makes three setEnabled calls and
	 * one background change.
	 */
	protected void enableDisableView(View view, boolean enabled)
	{
	    view.setEnabled(enabled);

	    if (view instanceof ViewGroup)
	    {
	    	ViewGroup vg=(ViewGroup) view;
	    	view.setBackgroundResource(R.drawable.laterl_manu_bg_disabled);
	        for (int idx = 0; idx < vg.getChildCount(); idx++)
	        {
	            enableDisableView(vg.getChildAt(idx), enabled);
	        }
	    }
	}
}
