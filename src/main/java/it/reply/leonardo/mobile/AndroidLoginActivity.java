/*
 * Login screen that first tries a silent login with a stored remember-me cookie. onCreate shows
 * the splash layout and starts a LoginExecutor with empty credentials and the saved cookie. The
 * task calls LeonardoPublicClient.login on a background thread and hands the UtenteModel to
 * loginOperations on the main thread. On success, loginOperations fills SessionBean and opens
 * HomeMobileActivity. On failure it reports the error and, after an automatic attempt, replaces
 * the splash with the login form through renderPage. The form, the registration wizard and the
 * preferences screen all feed back through the same task or through onActivityResult.
 */
package it.reply.leonardo.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.model.TypeErrorLogin;
import it.reply.leonardo.mobile.model.UtenteModel;
import it.reply.leonardo.mobile.preference.GadmPreference;
import it.reply.leonardo.mobile.session.SessionBean;
import it.reply.leonardo.mobile.utils.Constants;
import it.reply.leonardo.mobile.utils.Utils;

public class AndroidLoginActivity extends Activity {
	
	private EditText un;
	private EditText pw;
	private Button ok;
	private Button reg;
	private Context context;
	private ProgressDialog progress;
	/**
	 * Set to true in onCreate and reset on the first failed result. It decides whether success
	 * waits for the splash delay and whether failure must render the form.
	 */
	private boolean autoLogin = false;
	
	private SharedPreferences prefs;
	
	/**
	 * Stays true until renderPage runs; onMenuOpened reads it to block the options menu on the
	 * splash.
	 */
	private boolean isSplash = true;
	
	public static final String PREFS_NAME = "loginrememberme";
	
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD= "password";
	
	private static final String PREF_REMEMBER = "rememberMeCookie";
	
	/**
	 * Delay in milliseconds before an automatic login leaves the splash.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 3000;
	
	/**
	 * Expects its parameters in the order username, password, cookie, saveLogin. The casts in
	 * doInBackground fail if the order or the types differ.
	 */
	class LoginExecutor extends AsyncTask<Object, Resource, Object> {
		
		private String username;
		private String password;
		private String remember;
		private Boolean saveLogin;
	
		@Override
		protected Object doInBackground(Object... params) {
			username = (String)params[0];
			password = (String)params[1];
			remember = (String)params[2];
			saveLogin = (Boolean)params[3];
			
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			
			 UtenteModel utente = null;
		    // Any exception from the login call is printed and leaves utente null. loginOperations
		    // then shows the must-register dialog.
		    try {
		    	utente = LeonardoPublicClient.getInstance(getApplicationContext()).login(username, password, remember, saveLogin);

			} catch (Exception e) {
				e.printStackTrace();
			}
		    // On the automatic path progress has not been created yet, so this check skips the
		    // dismiss.
		    if(progress != null){
		    	progress.dismiss();
		    }
			return utente;
		}

		@Override
		protected void onPostExecute(Object result) {
			UtenteModel utente = (UtenteModel)result;
			loginOperations(utente);
		}
		
	}
	
	/**
	 * A null user opens the registration dialog, over the login form after the automatic attempt.
	 * A user with errorLogin set clears the stored cookie and username, then shows the error. Any
	 * other user fills the session and opens the home screen.
	 */
	private void loginOperations(UtenteModel utente){
		if(utente == null){
			showLoginErrorDialog();
			if(autoLogin){
				renderPage();
				autoLogin = false;
			}
		}
		else if(utente.getErrorLogin() != null){
			// Empty strings overwrite the stored cookie and username. Null would leave them
			// untouched, as setRememberMePreferences shows.
			setRememberMePreferences("", "", "");
			if (utente.getErrorLogin().equals(TypeErrorLogin.BAD_PASSWORD)){
				// The text for BAD_PASSWORD comes from the enum's description, while the other
				// errors use a string resource.
				showError(TypeErrorLogin.BAD_PASSWORD.getDescError());
			}
			else if(utente.getErrorLogin().equals(TypeErrorLogin.GENERIC_ERROR) || utente.getErrorLogin().equals(TypeErrorLogin.SERVER_NOT_RUN)) {
				showError(getString(R.string.errorRetryLogin));
			}
			else{
			  showLoginErrorDialog();	
			}
			if(autoLogin){
				renderPage();
				autoLogin = false;
			}
		}
		else{
			SessionBean.getInstance().setPassword(utente.getPassword());
			SessionBean.getInstance().setUsername(utente.getUsername());
			SessionBean.getInstance().setLdapUser(utente.isLdapUser());
			if(progress != null){
				progress.dismiss();
			}
			
			// A null cookie keeps the stored cookie; only the username is refreshed, and the
			// password key is still removed.
			setRememberMePreferences(null, utente.getUsername(), null);
			if(autoLogin){
				// The automatic path waits 3000 ms so the splash stays visible. Finishing
				// afterwards keeps this screen out of the back stack.
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	Intent intent = new Intent(AndroidLoginActivity.this, HomeMobileActivity.class);
						startActivity(intent);
						AndroidLoginActivity.this.finish();
		            }
		        }, SPLASH_DISPLAY_LENGTH);
			}else{
				Intent intent = new Intent(this, HomeMobileActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState); 
	  // The task starts before setContentView and before autoLogin is set. This works because
	  // onPostExecute runs on the main thread, after onCreate returns, so it already sees
	  // autoLogin as true.
	  LoginExecutor task = new LoginExecutor();
	  context = this;
	  prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

	  String remember = prefs.getString(PREF_REMEMBER, "");
	  // With no cookie stored, the lookup above yields an empty string and the task still runs.
	  task.execute("", "", remember, true);
	  	  
	  setContentView(R.layout.splash_view);
	  autoLogin = true;  
	}
	
	/**
	 * Switches from the splash to the form and pre-fills the username saved by the last successful
	 * or failed login.
	 */
	private void renderPage(){
		isSplash = false;
		setContentView(R.layout.login); 
		TextView title = (TextView)findViewById(R.id.titleScheda);
		title.setText(getString(R.string.app_name));
		 
		un = (EditText)findViewById(R.id.et_un); 
		un.setText(prefs.getString(PREF_USERNAME, ""));
		
		pw = (EditText)findViewById(R.id.et_pw);
		ok  = (Button)findViewById(R.id.btn_login);
	    reg = (Button)findViewById(R.id.registrer);
	    
	    ImageView logoTop = (ImageView) findViewById(R.id.imageLogoTop);
		logoTop.setVisibility(View.GONE);
	    
	    reg.setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View v) {
	    		
	    		Bundle sendBundle = new Bundle();
	    		sendBundle.putInt(Constants.REGISTRATION_STEP, Constants.WIZARD_REG_FIRST);
	    		Intent intent = new Intent(AndroidLoginActivity.this, RegisterAccountActivity.class);
	    		intent.putExtras(sendBundle);
	    		startActivityForResult(intent, 0);
			}  
		});
	    
	    ok.setOnClickListener(new Button.OnClickListener() {  
	    	public void onClick(View v) {
	    		
	    		String username = un.getText().toString();
				String password = pw.getText().toString();
				progress = ProgressDialog.show(context, "", getString(R.string.caricamentoInCorso), true);
				LoginExecutor task = new LoginExecutor();
				// Passes null in place of the cookie, unlike the automatic attempt, which sends
				// the stored one.
				task.execute(username, password, null, true);
			}
		});
	}
	
	/**
	 * The positive button opens the first step of the registration wizard, and the negative button
	 * only closes the dialog.
	 */
	private void showLoginErrorDialog(){   
		if(progress != null){
			progress.dismiss();
	    }
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.alertLeonardo));
		TextView myMsg = new TextView(context);
		myMsg.setText(getString(R.string.errorUserMustRegistered));
		LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are given in pixels: 20 above and 20 below the message.
		lastTxtParams.setMargins(0, 20, 0, 20);
		myMsg.setTextSize(20);
		myMsg.setTextColor(context.getResources()
				.getColor(R.color.white));
		myMsg.setLayoutParams(lastTxtParams);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

		alertDialog.setView(myMsg);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	dialog.cancel();
	    	Bundle sendBundle = new Bundle();
    		sendBundle.putInt(Constants.REGISTRATION_STEP, Constants.WIZARD_REG_FIRST);
    		Intent intent = new Intent(AndroidLoginActivity.this, RegisterAccountActivity.class);
    		intent.putExtras(sendBundle);
    		startActivityForResult(intent, 0);
	    }
	    });
	    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.no) , new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	        dialog.cancel();
	      }  
	    });
	    alertDialog.show();
	}
	
	private void showError(String error){
		Utils.showDialog(this, this, error, false);
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Switches on resultCode, not requestCode. 100 reloads through ricaricaIntent. A finished
        // wizard restores the username read from the session before SessionBean.newInstance
        // replaces it.
        switch (resultCode) {
	        case 100:
	        	ricaricaIntent();
	            break;
	        case Constants.WIZARD_ESITO_FINISH_OK:
	        	String username = SessionBean.getInstance().getUsername();
	        	
	        	SessionBean.newInstance();
	        	// un is assigned only in renderPage, so this path relies on the login form having
	        	// been rendered.
	        	un.setText(username);
	        	break;
	        default:
	            break;
        }
    }

	public void ricaricaIntent(){
		// Calling onCreate directly shows the splash again and starts a new automatic login with
		// the stored cookie.
		onCreate(null);
	}
	
	/**
	 * A null argument skips its key and an empty string overwrites it. The password key is removed
	 * on every call, and commit writes synchronously.
	 */
	private void setRememberMePreferences(String rememberMeCookie, String username, String password){
		
		SharedPreferences.Editor editor = prefs.edit();
		if(rememberMeCookie != null){
			editor.putString(PREF_REMEMBER, rememberMeCookie);
		}
		if(username != null){
			editor.putString(PREF_USERNAME, username);
		}
		editor.remove(PREF_PASSWORD);
		editor.commit();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Back sends the whole task to the background instead of finishing this activity, and the
		// event is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 	moveTaskToBack(true);
		}
		else {
			returnValue = super.onKeyUp(keyCode,  event);
		}
		return returnValue;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		switch (item.getItemId()) {
	     	case R.id.preferenceMenu:
	     		Intent intent = new Intent(this, GadmPreference.class);
	     		intent.putExtra("className", "login");
	     		// Request code 100 opens the preferences screen.
	     		startActivityForResult(intent, 100);
	     		
	     		break;
	     	default:
	            break;
         }
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the options menu closed while the splash is shown.
		return isSplash? false : super.onMenuOpened(featureId, menu);
	}
}
