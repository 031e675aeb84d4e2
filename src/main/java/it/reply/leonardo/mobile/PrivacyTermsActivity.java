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
		
		// Passing false switches off the privacyButton entry while this screen is open.
		RelativeLayout privacyButton = (RelativeLayout) findViewById(R.id.privacyButton);
		enableDisableView(privacyButton, false);
		
		TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(getString(R.string.terminiTitle));
		
		WebView localWebView = (WebView) findViewById(R.id.infoText);
		WebSettings localWebSettings = localWebView.getSettings();
		localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Only images embedded in the loaded string can show.
		localWebSettings.setBlockNetworkImage(true);
		localWebSettings.setLoadsImagesAutomatically(true);
		localWebSettings.setGeolocationEnabled(false);
		localWebSettings.setNeedInitialFocus(false);
		localWebSettings.setSaveFormData(false);
		localWebView.setFocusable(false);
		localWebView.setFocusableInTouchMode(false);
		// The string is given as-is, not base64, so '#' and '%' must already be escaped.
		localWebView.loadData(getString(R.string.privacy_info_tex), "text/html", "utf-8");
		localWebView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	/**
	 * Back closes the expanded lateral menu first, otherwise finishes; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;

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
