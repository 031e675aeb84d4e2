/*
 * Shows the home screen: a title and a static HTML text from home_info_text, in a transparent,
 * non-focusable WebView with network images blocked. onCreate sets the layout and runs the shared
 * initialize step with this activity. It also passes the home menu entry to enableDisableView with
 * false and sets className to "home". Pressing back while the lateral menu is not expanded blanks
 * the stored session id, then finishes the activity.
 */
package it.reply.leonardo.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class HomeMobileActivity extends AbstractLeonardoActivity {
	
	/*-------------------------------------------------------------------------*/
    /* M E M B E R   D A T A                                                   */
    /*-------------------------------------------------------------------------*/
    protected TextView _field;
    protected ImageView _image;
    /**
     * Key under which a session id is kept in the PREFS_NAME preferences; the back handler
     * overwrites it with an empty string.
     */
    protected static final String PREF_JSESSION = "jsessionId";
    /**
     * Holds this activity; the back handler reads preferences through it.
     */
    private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home);
		context = this;
		
		initialize(context);
		RelativeLayout homeButton = (RelativeLayout) this.findViewById(R.id.homeButton);
		enableDisableView(homeButton, false);
		
		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView1);
		
	    TextView title = (TextView) findViewById(R.id.titleScheda);
	    title.setText(R.string.hello);
	    className = "home";
		
		//mostriamo le info nella home page
		WebView infoScheda = (WebView) findViewById(R.id.infoTextHome);
		WebSettings webSettings = infoScheda.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBlockNetworkImage(true); 
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSaveFormData(false);
		infoScheda.setFocusable(false);
		infoScheda.setFocusableInTouchMode(false);
		infoScheda.loadData(getString(R.string.home_info_text), "text/html", "utf-8");
		infoScheda.setBackgroundColor(Color.TRANSPARENT);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false in both branches; other keys return the parent's result.
		boolean response = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isExpanded)
				this.openCloseLateralMenu();
			else{
				// Only the PREF_JSESSION entry is changed; other keys in the PREFS_NAME file keep
				// their values.
				SharedPreferences prefsLogin = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefsLogin.edit();
				editor.putString(PREF_JSESSION, "");
				// apply queues an asynchronous write, and commit then writes synchronously, so the
				// empty value is stored before finish runs.
				editor.apply();
				editor.commit();
				this.finish();
				
			}
		}
		else
			response = super.onKeyDown(keyCode, event);
			
		return response;
	}

}
