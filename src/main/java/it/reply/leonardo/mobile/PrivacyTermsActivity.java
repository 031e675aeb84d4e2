/*
 * Shows the privacy and terms text as HTML in a transparent, non-focusable WebView under a fixed
 * title, after the inherited initialize has set up the shared screen. Back closes the lateral menu
 * when the inherited isExpanded flag is set, and otherwise finishes.
 */
package it.reply.leonardo.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Activity in which you show the privacy and terms condition
 * */
public class PrivacyTermsActivity extends AbstractLeonardoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_terms_view);
		
		initialize(this);
		
		RelativeLayout privacyButton = (RelativeLayout) findViewById(R.id.privacyButton);
		// This screen's own privacyButton layout is handed to the inherited enableDisableView with
		// false.
		enableDisableView(privacyButton, false);
		
		TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(getString(R.string.terminiTitle));
		
		WebView webView = (WebView) findViewById(R.id.infoText);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBlockNetworkImage(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSaveFormData(false);
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.loadData(getString(R.string.privacy_info_tex), "text/html", "utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;

		// Back is handled here and returns false in both branches; any other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExpanded) {
				openCloseLateralMenu();
			}
			else 
				finish();
		}
		else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}
}
