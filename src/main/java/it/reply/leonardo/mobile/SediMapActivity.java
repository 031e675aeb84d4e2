/*
 * Shows one office on a Google map, chosen by the "tag" extra. onCreate reads the office's label,
 * subtitle, address, phone, mail and coordinates from string resources whose names end with the
 * tag, then runs LoadMap. LoadMap's onPostExecute runs back on the UI thread: it places a marker
 * with a custom info window, or shows a toast when a coordinate is zero. Tapping the info window
 * forwards the same fields as extras to SingleContactActivity. The fields set in onCreate are the
 * shared state that LoadMap and the listeners read, so onCreate fills them before the task starts.
 */
package it.reply.leonardo.mobile;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.reply.leonardo.mobile.utils.Utils;

import java.util.List;
import java.util.Locale;

public class SediMapActivity extends FragmentActivity
{
	private GoogleMap map = null;
    private Context context;
    /**
     * Zero doubles as "no location": onPostExecute draws the map only when latitudine and
     * longitudine are both non-zero.
     */
    private double latitudine;
    private double longitudine;
    private String addressStr;
    private String addressText;
    private LatLng latLng = null;
    private MarkerOptions markerOptions;
    private String title;
    private String subTitle;
    private String phone;
    private String mail;
    private String image;
    private String mail2;
    private ProgressDialog progressDialog;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sedi_map);
        
        context = this;
        // Reset to 0.0 so that a failed parse below leaves the value that sends LoadMap into its
        // no-location branch.
        latitudine = 0.0;
        longitudine = 0.0;

        // When Play services are not available, the error dialog is shown, but onCreate still goes
        // on to load the map.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
    
        /* check for Google Play services availability */
        if( result != ConnectionResult.SUCCESS )
        {
            try
            {
            	GooglePlayServicesUtil.getErrorDialog( result, SediMapActivity.this, 12 ).show();
            }
            catch( Exception e )
            {
                Utils.LogCatMessage("Error: GooglePlayServiceUtil: ", e.getMessage());
            }
        }

        map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    // The tag selects every per-office resource below; for example, tag "Milano" reads
	    // sediLabelMilano, sediAddressMilano and so on. getIdentifier returns 0 for a missing
	    // name, and getString(0) then throws Resources.NotFoundException.
	    String tag = extras.getString("tag");
	    
	    title = getString(getResources().getIdentifier("sediLabel" + tag, "string", getPackageName()));
	    subTitle = getString(getResources().getIdentifier("sediSubLabel" + tag, "string", getPackageName()));	    
	    addressStr = getString(getResources().getIdentifier("sediAddress" + tag, "string", getPackageName()));
	    phone = getString(getResources().getIdentifier("sediPhone" + tag, "string", getPackageName()));
	    mail = getString(getResources().getIdentifier("sediMail" + tag, "string", getPackageName()));
	    
	    
	    // The drawable name is lower-cased, so tag "Milano" gives "sede_milano", which
	    // SingleContactActivity looks up as a drawable.
	    image = "sede_"+tag.toLowerCase();
	    // Stays null for every tag but one. SingleContactActivity shows its second mail row only
	    // when this extra is non-null.
	    mail2 = null;
	    if ( tag.equalsIgnoreCase("Roma")) {
	    	mail2 = "contact@mail.example";
	    }
	    
	    try 
	    {
		    // Double.valueOf throws NumberFormatException on text such as "41,9". If latitude
		    // fails, longitude is never parsed; if only longitude fails, it stays 0.0. Either way
		    // at least one coordinate remains 0.0.
		    latitudine = Double.valueOf(getString(getResources().getIdentifier("sediLatitudine" + tag, "string", getPackageName())));
		    longitudine = Double.valueOf(getString(getResources().getIdentifier("sediLongitudine" + tag, "string", getPackageName())));
	    } 
	    catch (NumberFormatException e) {
	    	Utils.LogCatMessage("Errore parsing coordinate gps: ", e.getMessage());
		}

	    progressDialog = ProgressDialog.show(SediMapActivity.this,"", getString(R.string.caricamentoInCorso), true);
	    LoadMap mapLoader = new LoadMap();
	    mapLoader.execute(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Does no work off the UI thread: doInBackground only stores the context and returns null. The
     * task therefore serves to run the map setup in onPostExecute after the progress dialog is
     * shown.
     */
    final class LoadMap extends AsyncTask<Object, Object, List<Address>>
    {
    	
    	private Context _context = null;
        protected List<Address> doInBackground(Object... params)
        {
        	_context = (Context) params[0];
            return null;
        }
        
        protected void onPostExecute(List<Address> address)
        {
        	// Either coordinate at 0.0, whether the default or left by a failed parse, leads to
        	// the toast branch. The progress dialog is dismissed in both branches.
        	if ( (latitudine != 0.0) && (longitudine != 0.0 ) ) {

	        	if (progressDialog != null )
	        		progressDialog.dismiss();
	
        		if( map != null )
		        {
		        	// Removes earlier markers so that only this office's marker remains.
		        	map.clear();
		        	
		        	Address Indirizzo = new Address(Locale.ITALY);
		    		Indirizzo.setLatitude(latitudine);
		    		Indirizzo.setLongitude(longitudine);
		    		Indirizzo.setCountryName("Italia");
		    		Indirizzo.setAddressLine(0, addressStr);
                    latLng = new LatLng( latitudine, longitudine);
		            addressText = String.format("%s\n%s, %s", 
		            		title,
		        			Indirizzo.getMaxAddressLineIndex() >= 0 ? Indirizzo.getAddressLine(0) : "", 
		        			Indirizzo.getCountryName());
		    		markerOptions = new MarkerOptions();
		    		markerOptions.position(latLng);
		    		markerOptions.title(addressText);
		    		markerOptions.visible(true);
		    		
		    		// Returning null from getInfoWindow keeps the default frame. getInfoContents
		    		// fills that frame with the info_window_map layout showing addressText.
		    		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
	
	                    @Override
	                    public View getInfoWindow(Marker marker) {
	                        return null;
	                    }
	
	                    @Override
	                    public View getInfoContents(Marker marker) {
	                        View v = getLayoutInflater().inflate(
	                        		R.layout.info_window_map, null);
	
	                        TextView note = (TextView) v.findViewById(R.id.address);
	                        note.setText(addressText);
	                        return v;
	                    }
	                });
		    		
		    		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.cctpc_logo));
			        // showInfoWindow opens the bubble right away, without waiting for a tap on the
			        // marker.
			        map.addMarker(markerOptions).showInfoWindow();
			        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						
						@Override
						public void onInfoWindowClick(Marker marker) 
						{
							Intent intent = new Intent(context, SingleContactActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("subTitle", subTitle);
							intent.putExtra("address", addressStr);
							intent.putExtra("phone", phone);
							intent.putExtra("mail", mail);
							intent.putExtra("mail2", mail2);
							intent.putExtra("image", image);
							startActivity(intent);
						}
					});
			        // Jumps straight to the marker at zoom 18, then animates to the same zoom over
			        // 2000 ms.
			        map.moveCamera(CameraUpdateFactory.newLatLngZoom( latLng, 18));
	                
			        map.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);
		        }
        	} else {
        		if (progressDialog != null )
        			progressDialog.dismiss();
        		Toast toast = Toast.makeText(getBaseContext(),
        				getString(R.string.no_location),
        			    Toast.LENGTH_SHORT);
        			toast.show();
            	return;
            }
        }
    }
}
