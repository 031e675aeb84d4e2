/*
 * Shows a screen with a static HTML text block and a button that leads to BollettiniActivity.
 * onCreate sets the layout and runs the shared initialize step. It then passes this screen's own
 * menu entry to enableDisableView with false, sets the title, and loads the info text from a
 * string resource into a transparent WebView. A click on the button hands an intent for
 * BollettiniActivity to a StartActivityLoading task. The back key toggles the lateral menu when
 * isExpanded is set, and otherwise finishes the activity.
 */
package it.reply.leonardo.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BollettiniChoiseActivity extends AbstractLeonardoActivity{
	
	private Context context=null;
	private Button button = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bollettini_choise);
		
		initialize(this);
		// The activity is kept in a field because inside the anonymous click listener below, this
		// would refer to the listener, not the activity.
		context = this;
		RelativeLayout bollettiniButton = (RelativeLayout) findViewById(R.id.bollettiniButton);
		enableDisableView(bollettiniButton, false);
		
		TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(getString(R.string.bollettini_home));
		
		button = (Button) findViewById(R.id.buttonShowBollettini);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, BollettiniActivity.class);
				StartActivityLoading task = new StartActivityLoading(intent);
				task.execute();
			}
		});
		
		//mostriamo le info del bollettino
		WebView infoScheda = (WebView) findViewById(R.id.infoText);
		WebSettings webSettings = infoScheda.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Images from the network are blocked while image loading in general stays on, so the HTML
		// from the resource shows no remote images.
		webSettings.setBlockNetworkImage(true); 
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSaveFormData(false);
		infoScheda.setFocusable(false);
		infoScheda.setFocusableInTouchMode(false);
		infoScheda.loadData(getString(R.string.bollettini_info_text), "text/html", "utf-8");
		infoScheda.setBackgroundColor(Color.TRANSPARENT);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean response = false;
		// For back, the result stays false whether the menu is toggled or the activity finishes.
		// Every other key goes to the parent's handling and returns its result.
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
