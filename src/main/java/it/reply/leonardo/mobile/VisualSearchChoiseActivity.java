/*
 * Shows the visual search start page: a disabled gallery button, a title, an HTML help text in a
 * transparent WebView and a button that opens an image picker. The picker offers a gallery pick
 * and, as an extra choice, a camera capture that writes to the file at _path. onActivityResult
 * turns the result into a URI, taken from the returned data or else from that file, and passes it
 * as "value" to VisualSearchActivity. Back closes the lateral menu when it is open and otherwise
 * ends the activity.
 */
package it.reply.leonardo.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Activity per visualizzare l'interfaccia nella quale è possibile effettuare la ricerca visuale
 *
 */
public class VisualSearchChoiseActivity extends AbstractLeonardoActivity{
	private Button button;
	/**
	 * Fixed capture target shared by the click handler, which hands it to the camera, and by
	 * onActivityResult, which reads it back when the result carries no data URI.
	 */
	protected String _path = Environment.getExternalStorageDirectory()+"/leonardo/tempImage.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visualsearchchoise);
		this.initialize(this);
		RelativeLayout galleryButton = (RelativeLayout) this.findViewById(R.id.galleryButton);
		this.enableDisableView(galleryButton, false);
		TextView title = (TextView) this.findViewById(R.id.titleScheda);
		title.setText(this.getString(R.string.VisualSearchPageLabel));
		button = (Button) this.findViewById(R.id.buttonChoisePhoto);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The folder is created first so the camera has somewhere to write _path.
				final File f = new File(Environment.getExternalStorageDirectory()+"/leonardo");
				if(!f.exists())
					f.mkdirs();
				File file = new File(_path);
				Uri outputFileUri = Uri.fromFile(file);
				final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				captureIntent.putExtra(Intent.EXTRA_TITLE, "Camera");
				
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
	            galleryIntent.setType("image/*");
	            // The gallery pick is the chooser's main intent; the camera intent joins it
	            // through EXTRA_INITIAL_INTENTS, so both appear in one list.
	            Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.selectImage));
	            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
	            startActivityForResult(chooserIntent, 1);
			}
		});
		WebView webView = (WebView) this.findViewById(R.id.infoText);
		WebSettings webSettings = webView.getSettings();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Images fetched from the network are blocked in the help HTML.
		webSettings.setBlockNetworkImage(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setGeolocationEnabled(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSaveFormData(false);
		
		
		webView.setFocusable(false);
    	webView.setFocusableInTouchMode(false);
    	
    	webView.loadData(this.getString(R.string.visualSearch_info_text), "text/html", "utf-8");
		webView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("<<<<<<<<<<< ON ACTIVITY RESULTS >>>>>>>>>>>> : "+resultCode);
		// The switch is on resultCode, not requestCode: RESULT_OK starts the search, 100 reloads
		// through ricaricaIntent, and any other code, such as a cancel, does nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Uri uri = null;
			if(data != null && data.getData() != null){
				uri = data.getData();
			}
			else{
				// With no data URI, as can happen when the camera wrote to EXTRA_OUTPUT, the
				// capture file is used instead; if it is missing too, uri stays null and
				// VisualSearchActivity still starts with a null "value".
				File f = new File(_path);
				if(f.exists())
				    uri = Uri.fromFile(f);
			}
			Bundle sendBundle = new Bundle();
            sendBundle.putParcelable("value", uri);
			Intent visualSearchIntent = new Intent(this, VisualSearchActivity.class);
			visualSearchIntent.putExtras(sendBundle);
			visualSearchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(visualSearchIntent);

			
			break;
		case 100:
			this.ricaricaIntent();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here and returns false; every other key goes to the superclass.
		boolean trasmetti_evento = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(this.isExpanded)
				this.openCloseLateralMenu();
			else{
				finish();
			}
		}
		else {
			trasmetti_evento = super.onKeyDown(keyCode, event);
		}
		return trasmetti_evento;
	}

}
