/*
 * Shows the object ID start screen: a title, an HTML info text in a WebView and a button that
 * opens ObjectIdActivity. onCreate sets the layout and runs the inherited initialize before it
 * touches this screen's views. onKeyDown uses the inherited isExpanded flag to decide whether back
 * closes the lateral menu or ends the screen.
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

/**
 * Activity where you can: 
 * generate a new ObjectID  
 * */
public class ObjectIdChoiseActivity extends AbstractLeonardoActivity {

	private Button button;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.object_id_choise);

		// Inizializzo il menù dell'applicazione
		initialize(this);

		context = this;

		RelativeLayout objectIdButton = (RelativeLayout) findViewById(R.id.objectIdButton);
		enableDisableView(objectIdButton, false);

		TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(getString(R.string.objectIdHome));

		button = (Button) findViewById(R.id.buttonCreateObj);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// context is set in onCreate before any click can happen; the launch goes through
				// StartActivityLoading rather than a direct startActivity.
				Intent intent = new Intent(context, ObjectIdActivity.class);
				StartActivityLoading startWholeActivity = new StartActivityLoading(intent);
				startWholeActivity.execute();
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.infoText);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBlockNetworkImage(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSaveFormData(false);
		// The text is an HTML string resource, so network images are blocked and nothing is
		// cached, and the view cannot take focus away from the button.
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.loadData(getString(R.string.objID_info_text), "text/html", "utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		// Back returns false whether it closes the open lateral menu or finishes; every other key
		// keeps the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isExpanded) {

				openCloseLateralMenu();

			} else
				
				finish();
		}

		else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}
}
