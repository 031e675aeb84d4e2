/*
 * Shows the app's preference screen inside a custom layout and listens for preference changes.
 * onCreate builds the view, adapts it to the caller named in the Intent extras and registers the
 * listener. When the language entry changes, the listener switches the locale, saves the language
 * with the server address and port fields, and rebuilds the screen by calling onCreate again.
 */
package it.reply.leonardo.mobile.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.reply.leonardo.mobile.AbstractLeonardoPreferenceActivity;
import it.reply.leonardo.mobile.R;

import java.util.Locale;

/**
 * Questa activity si occupa del inizializzazione della
 * schermata delle preference per tutta l'aplicazione LEONARDO MOBILE
 */
public class GadmPreference extends AbstractLeonardoPreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String MY_LANGUAGE_PREFERENCES = "listLanguagePreferences";
	/**
	 * These defaults are overwritten in onCreate before any change can fire, and
	 * onSharedPreferenceChanged saves whatever they then hold.
	 */
	private String ipAdress = "10.0.6.125";
	private String serverPort = "8080";
	private String classname = "";


	/**
	 * Si inizializza la schermata e si registra il listener delle shared preference
	 * @param bundle
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.preference_view);
        Intent myIntent = this.getIntent();
        // The launching Intent must carry extras; a className of "login" hides the side-menu
        // button.
        classname = myIntent.getExtras().getString("className");
        initialize(this);
        TextView title = (TextView) findViewById(R.id.titleScheda);
        if(classname!=null && classname.equals("login")){
        	((ImageView) findViewById(R.id.menuLateralBtn)).setVisibility(View.GONE);
        }
        ipAdress = "services.example";
        serverPort = "80";
        title.setText(R.string.GadmPreferencesPageLabel);
        addPreferencesFromResource(R.xml.preferences);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Once registered, onSharedPreferenceChanged runs for each value this screen saves.
        prefs.registerOnSharedPreferenceChangeListener(this);
        FrameLayout main_layout = (FrameLayout) findViewById(R.id.preference_layout);
        detectSlider(main_layout, this);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
          String key) {
       Log.v("PREFERENCE CHANGE VALUES", "[" + key + "]");
       if (key.equals(MY_LANGUAGE_PREFERENCES)) {
    	   String language = sharedPreferences.getString(MY_LANGUAGE_PREFERENCES, "it_IT");
    	   // Expects a code shaped like "fr_FR": language "fr" comes from the first two characters
    	   // and country "FR" from the fourth onward.
    	   Locale locale = new Locale(language.substring(0, 2), language.substring(3)); 
    	   Locale.setDefault(locale);
    	   Configuration config = getApplicationContext().getResources().getConfiguration();
    	   // Only these three codes set the resource locale, with "en_EN" mapped to Locale.UK; any
    	   // other code keeps the current configuration locale while the default Locale still
    	   // changes.
    	   if(language.equals("it_IT")) {
    		    config.locale = Locale.ITALY;
    		} 
    		else if(language.equals("fr_FR")) { 
    		    config.locale = Locale.FRANCE;
    	   }
    	   else if(language.equals("en_EN")) {
    	    	config.locale = Locale.UK;
    	   }
    	   getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
    	   // If the address and port values change, their keys reach this listener again but are
    	   // only logged, since they do not match the language key.
    	   SharedPreferences.Editor edit = sharedPreferences.edit();
    	   edit.putString(MY_LANGUAGE_PREFERENCES, language);
    	   edit.putString("ipAddressServer", ipAdress);
    	   edit.putString("serverPort", serverPort);
		   edit.commit();
		   ricaricaIntent();
       }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Result code 100 goes to the caller's onActivityResult, and the key event is still
	    	// passed to the superclass afterward.
	    	setResult(100);
	    	finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
    // Ricostruisce la schermata per applicare la nuova lingua
    public void ricaricaIntent(){
    	// Running onCreate again with no saved state reloads the layout, title and preferences, so
    	// their text uses the new locale.
    	onCreate(null);
    }

}
