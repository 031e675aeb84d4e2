/*
 * Shows one marker for a fixed company address on a Google Map. onCreate checks that Google Play
 * Services is available, gets the map from the layout's SupportMapFragment, sets the title and
 * address, shows a progress dialog and starts LoadMap. LoadMap geocodes the address off the main
 * thread. Back on the main thread it places a marker at the first match, gives it an info window
 * built from the title and address, zooms in on it and closes the progress dialog.
 */
package it.reply.leonardo.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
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

import java.io.IOException;
import java.util.List;

public class ReplyMapActivity extends FragmentActivity {
	private GoogleMap map;
	private Context context;
	private ProgressDialog progressDialog;
	private LatLng latLng = null;
	private String addressStr;
	private String addressText;
	private MarkerOptions markerOptions;
	private String title;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.sedi_map);

		context = this;

		// When Play Services is not available, an error dialog is shown with request code 12 and
		// setup still continues, so the map may be null later; LoadMap checks for that. A failure
		// to show the dialog is only logged.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are
												// not available

			int requestCode = 12;

			try {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
				dialog.show();

			} catch (Exception e) {
				Utils.LogCatMessage("Error: GooglePlayServiceUtil: ", e.getMessage());
			}

		}

		// Getting reference to the SupportMapFragment
		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		// Getting Map for the SupportMapFragment
		map = fragment.getMap();
	    title = "Example Company";
		addressStr = "Via Esempio 1, 00000 Citta Esempio";
		
		// Dismissed in onPostExecute on every path, including a failed lookup and a null map.
		progressDialog = ProgressDialog.show(ReplyMapActivity.this, "", 
				getString(R.string.caricamentoInCorso), true);
		
		LoadMap mapLoader = new LoadMap();
		mapLoader.execute(context);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * doInBackground returns null on an IOException, and onPostExecute treats that like finding no
	 * match.
	 */
	final class LoadMap extends AsyncTask<Object, Object, List<Address>> {
		
		private Context _context = null;
			
		@Override
		  protected List<Address> doInBackground(Object... params) {

			  _context = (Context) params[0];
			  Geocoder geocoder = new Geocoder(getBaseContext());
			  List<Address> addresses = null;

			  try {
			    // Getting a maximum of 5 Address that matches the input
			    // text
			    addresses = geocoder.getFromLocationName(addressStr, 5);
			  } catch (IOException e) {
			    e.printStackTrace();
			 }
			   return addresses;
		  }

		  @Override
		  protected void onPostExecute(List<Address> addresses) {
			  
			  // With no match a toast is shown and the map is left untouched; with matches but a
			  // null map the marker is skipped without any message.
			  if(addresses==null || addresses.size() == 0){

				Toast.makeText(getBaseContext(), getString(R.string.no_location), Toast.LENGTH_SHORT).show();
			    
			   }else if (map != null) {	
				    // Clears all the existing markers on the map
				    map.clear();
			    
				    // Adding a marker on Google Map for the first matching address
				    Address address = addresses.get(0);

				    // Creating an instance of LatLng, to display in Google Map
				    latLng = new LatLng(address.getLatitude(),
				    address.getLongitude());

				    addressText = String.format("%s\n%s, %s",
				    	title,
				    	address.getMaxAddressLineIndex() >= 0 ? address
				    	.getAddressLine(0) : "", address.getCountryName());
				    
				    markerOptions = new MarkerOptions();
				    markerOptions.position(latLng);
				    markerOptions.title(addressText);
				    markerOptions.visible(true);
				    
				    // getInfoWindow returns null, so the Maps API keeps its default frame and
				    // takes only the contents from getInfoContents, which shows addressText.
				    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				    	
				    	@Override
				    	  public View getInfoWindow(Marker marker) {
				    	   
				    		return null;
				    	 }
				    	
				    	@Override
				    	  public View getInfoContents(Marker marker) {
				    	 
				    	   View v = getLayoutInflater().inflate(R.layout.info_map_reply, null);
				    	 
				    	   TextView note = (TextView) v.findViewById(R.id.address);
				    	   note.setText(addressText);
				    	    
				    	   return v;

				    	  }
				    	});
				    
				    // showInfoWindow opens the info window at once instead of waiting for a tap on
				    // the marker.
				    map.addMarker(markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_reply))).showInfoWindow();                   
				    
				    // moveCamera jumps straight to the marker at zoom level 18; the animateCamera
				    // call after it also targets level 18, over 2000 ms.
				    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
				  //zoom in
			        map.animateCamera(CameraUpdateFactory.zoomTo(18), 2000, null);  
			}
		    
		    if (progressDialog != null)
				progressDialog.dismiss();
		  }
		 } 
	
}
