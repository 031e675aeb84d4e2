/*
 * Shows the consigli screen: a title and a static HTML text, loaded from a string resource into a
 * transparent, non-focusable WebView with network images blocked. setContentView comes first
 * because the findViewById calls after it would otherwise find no views. onCreate passes this
 * screen's menu entry to enableDisableView with false. It sets className to "home", the same value
 * HomeMobileActivity uses. The back key toggles the lateral menu when isExpanded is set and
 * otherwise finishes the activity.
 */
package it.reply.leonardo.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConsigliActivity extends AbstractLeonardoActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.consigli_view);
		
		initialize(this);
		
		RelativeLayout homeButton = null;
		homeButton = (RelativeLayout) this.findViewById(R.id.consigliButton);
		enableDisableView(homeButton, false);
		
	    TextView title = (TextView) findViewById(R.id.titleScheda);
	    title.setText(R.string.consigliTitle);
	    className = "home";
		
		//mostriamo le info dei consigli
		WebView infoScheda = null;
		infoScheda = (WebView) findViewById(R.id.infoConsigliText);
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
		infoScheda.loadData(getString(R.string.consigli_info_text), "text/html", "utf-8");
		infoScheda.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean response = false;
		// Back always returns false; only other keys return the parent's result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isExpanded)
				this.openCloseLateralMenu();
			else
				this.finish();
		}
		else
			response = super.onKeyDown(keyCode, event);
			
		return response;
	}

}
