/*
 * Lets a signed-in user send a text report tagged with the place they are at. The send button is
 * enabled only while the text is non-empty. Pressing it checks GPS and may offer the location
 * settings; then inviaSegnalazione locks the return controls, takes a last known fix and runs
 * LocalizationTask, which turns the fix into an address line off the UI thread. Its onPostExecute
 * sends the report with the username, text and address, and closes the dialog on success or
 * unlocks it on failure. dismiss stops the location updates a send may have started.
 */
package it.reply.leonardo.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.SessionBean;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageSignalDialog extends Dialog implements LocationListener{

	private EditText editSegnalazione;
	private Button btnSandSignal;
    private Resource resource;
    private Context context;
    private ProgressBar bar;
    private LocationManager locMan;
    private ImageView returnButton;
    /**
     * Package-private fix shared with LocalizationTask. It is set in inviaSegnalazione and kept
     * across sends, since only the lookups there overwrite it.
     */
    Location location = null;

	protected ImageSignalDialog(Activity context, boolean cancelable, OnCancelListener cancelListener, int type) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * This constructor stores the resource and the context; every button colour, alert and task in
	 * the dialog reads the context field.
	 */
	public ImageSignalDialog(Context context, Resource res) {
		super(context, R.style.ThemeWithCorners);
		resource = res;
		this.context = context;
	}

	protected ImageSignalDialog(Context context, boolean cancelable, OnCancelListener cancelListener, Resource res) {
		super(context, cancelable, cancelListener);
	}

	
	
	/**
	 * True while a send is under way, from the moment LocalizationTask starts until a send fails;
	 * onKeyDown swallows BACK while it is set.
	 */
	private boolean disableReturn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_dialog_signal_content);
        TextView title = (TextView) findViewById(R.id.titleScheda);
		title.setText(R.string.sign);
		
		disableReturn = false;
        
		returnButton = (ImageView) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageSignalDialog.this.cancel();
			}
		});

		btnSandSignal =  (Button) findViewById(R.id.btnSandSignal);
        // Send starts disabled and gray; the watcher below enables it once the text has at least
        // one character.
        btnSandSignal.setEnabled(false);
    	btnSandSignal.setTextColor(context.getResources().getColor(R.color.gray));
    	
		editSegnalazione = (EditText) findViewById(R.id.editSignalText);
		
		editSegnalazione.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(editSegnalazione.getText().length()>0) {
					btnSandSignal.setEnabled(true);
	    	        btnSandSignal.setTextColor(context.getResources().getColor(R.color.white));
				}
				else {
					btnSandSignal.setEnabled(false);
		    	    btnSandSignal.setTextColor(context.getResources().getColor(R.color.gray));
				}
				
				
			}
		});
		
		
		bar = (ProgressBar) findViewById(R.id.signProgress);
		
		btnSandSignal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any exception from the GPS check or from the send it starts is only printed.
				try {
					checkEnableGPS();	
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		
	}
	private void checkEnableGPS() throws Exception {
		
		// locMan is first set here, and inviaSegnalazione relies on it, so every send has to go
		// through this check.
		locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    if(!locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	    	
	    		
		        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		        // Setting Dialog Title
		        alertDialog.setTitle(context.getString(R.string.alertLeonardo));
		 
		        // Setting Dialog Message
		        alertDialog.setMessage(context.getString(R.string.enableGps));
		        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		 
		        // Setting OK Button: opens the location settings
		        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		        // OK only opens the location settings and sends nothing, so the user has to press
		        // send again after coming back.
		        public void onClick(DialogInterface dialog, int which) {
		            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		            context.startActivity(myIntent);
		            alertDialog.dismiss();
		            }
		        });
		        
		        // Setting No Button: sends the report without GPS
		        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.no), new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
				        inviaSegnalazione();
			            }
			        });
		 
		        // Showing Alert Message
		        alertDialog.show();
		    } else {
		    	inviaSegnalazione();
		    }
	}
	
	private void inviaSegnalazione() {
		// Disabling send and return first keeps a second report from starting while this one is
		// running.
		btnSandSignal.setEnabled(false);
	    btnSandSignal.setTextColor(context.getResources().getColor(R.color.gray));
        returnButton.setEnabled(false);
		
		Utils.fadeOutAnimation(context, editSegnalazione);
		Utils.fadeInAnimation(context, bar);

    	List<String> providers = locMan.getProviders(true);
    	
    	// getProviders(true) lists only enabled providers. With neither GPS nor network enabled no
    	// lookup runs and location keeps its previous value; if there is none, the task yields an
    	// empty place.
    	if((locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)||locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER))&&providers!=null&&providers.size()>0)
    	{
    		if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // Zero time and distance limits request every update, until the dialog is
                // dismissed. onLocationChanged stores nothing, so location comes only from last
                // known fixes.
                locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
                location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // Falls back to the network's last fix when GPS gave none, for example when GPS has no
            // fix yet.
            if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
                location = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
    	}
    	
        LocalizationTask task = new LocalizationTask();
        task.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {    
		// While sending, BACK is not passed to Dialog.onKeyDown, where the dialog handles BACK, so
		// the dialog stays open.
		if(disableReturn&&keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyDown(keyCode, event);    
	}

	
	@Override
	public void dismiss() {
		// locMan is null if send was never pressed. Dialog.cancel also ends in dismiss, so the
		// return button stops the updates too.
		if (locMan != null)
			locMan.removeUpdates(this);
		super.dismiss();
	}
	final class LocalizationTask extends AsyncTask<Object, String, String> {
		
		@Override
		protected String doInBackground(Object... params) {
			
			// Set here on a worker thread, so BACK is blocked only once the task has started.
			disableReturn = true;
			
			if(location!=null) {
				
				ArrayList<Address> addresses =  null;
				
				// up to three geocoding attempts
				for(int i = 0; i < 3 ; i++ )
				{
					try
		            {
		                Geocoder gCoder = new Geocoder(context);
		                addresses = (ArrayList<Address>) gCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

		                break;
		            }
		            catch(Exception e)
		            {
		                e.printStackTrace();
		                continue;
		            }
				}
				
				if(addresses!=null && !addresses.isEmpty() && addresses.get(0) != null)
                {   
					// Up to three address lines, as many as the address has.
					String luogo = addresses.get(0).getAddressLine(0);
					for (int l = 1; l <= Math.min(2, addresses.get(0).getMaxAddressLineIndex()); l++)
						luogo += " , " + addresses.get(0).getAddressLine(l);
					return luogo;
                }
				
			}
			// An empty place still lets onPostExecute send the report.
			return "";
		}
		 
		
		protected void onPostExecute(String result) {
			
			Utils.fadeOutAnimation(context, bar);
			Utils.fadeInAnimation(context, editSegnalazione);
			
			try {
				// The report goes out with the session username, the typed text and the place
				// string.
				boolean esito = LeonardoPublicClient.getInstance(context).inviaSegnalazione(SessionBean.getInstance().getUsername(), editSegnalazione.getText().toString(), result);
				if(esito)
				{
					Utils.showDialog(null, context, context.getString(R.string.signalOk), false);
					// dismiss also removes the location updates.
					ImageSignalDialog.this.dismiss();
				}
				else {
					// On failure the return button and BACK work again and the text is shown
					// again. Send stays disabled until the next edit re-enables it.
					disableReturn = false;
			        returnButton.setEnabled(true);
			        Utils.showDialog(null, context, context.getString(R.string.errorSignalSend),false);
					
				}
			}
			catch (Exception e) {
				disableReturn = false;
		        returnButton.setEnabled(true);
		        Utils.showDialog(null, context, context.getString(R.string.errorSignalSend),false);
			}
			
			// Inside the task this resolves to AsyncTask.cancel(boolean), not the dialog's
			// cancel(), so it does not close the dialog.
			cancel(false);
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		
		// The parameter shadows the location field, and its values are read and dropped.
		location.getAltitude();
		location.getLatitude();
		
		
	}


	@Override
	public void onProviderDisabled(String provider) {
		
		
	}


	@Override
	public void onProviderEnabled(String provider) {
		
		
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		
	}
	
}
