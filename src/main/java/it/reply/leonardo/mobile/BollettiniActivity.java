/*
 * Shows the list of bollettini as a grid fetched from the public client. onCreate shows a progress
 * dialog and starts MakeServerCall, which stores the result in listBollettiniGrid. Its
 * onPostExecute sets the title to the item count and builds the grid, or shows an error dialog
 * when the list is null or empty. Tapping a cell passes the chosen bean as the "bollettino" extra
 * to BeniBollettiniActivity, started through StartActivityLoading. Back closes the lateral menu if
 * it is open and otherwise finishes.
 */
package it.reply.leonardo.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.adapter.BollettiniGridViewAdapter;
import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.OggBollettinoBean;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.ArrayList;

/**
 * Description: This class is for showing the bollettini gallery.
 */

public class BollettiniActivity extends AbstractLeonardoActivity implements AdapterView.OnItemClickListener{
	
	/** LOG CAT */
	private static final String TAG = "BollettiniActivity";
	
	/** Personalize gridView*/
	private GridView gridView;
	
	/** Adapter */
	private BaseAdapter adapter;
	
	/** List */
	private ArrayList<OggBollettinoBean> listBollettiniGrid;
	
	/** ProgressDialog*/
	private ProgressDialog progressDialog;
	
	/** Text  */
	private TextView title;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main);
		
		initialize(this);
		
		RelativeLayout bollettiniButton = (RelativeLayout)findViewById(R.id.bollettiniButton);
		// The bollettini button in this screen's layout is disabled here.
		enableDisableView(bollettiniButton, false);
		
		title = (TextView)findViewById(R.id.titleScheda);
		
		// Dismissed in MakeServerCall.onPostExecute, or in onDestroy if the activity ends first.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.caricamentoInCorso), true);

//		Do public server call with AsyncTask
		MakeServerCall server_task = new MakeServerCall();
		server_task.execute(this);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		Utils.LogCatMessageError(TAG, "onRestart");
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Utils.LogCatMessageError(TAG, "onResume");
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Utils.LogCatMessageError(TAG, "onStart");
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Utils.LogCatMessageError(TAG, "onPause");
    }
	
	@Override
	protected void onStop()
	{
		super.onStop();
		Utils.LogCatMessageError(TAG, "onStop");
    }
	
	@Override
	protected void onDestroy()
	{
		Utils.LogCatMessageError(TAG, "onDestroy");
		
		// Dismissing here keeps a dialog that is still showing from outliving the activity's
		// window.
		if(progressDialog != null)
			progressDialog.dismiss();
		
		super.onDestroy();
	}
	
	/** Create grid */
	private void createGridGallery()
	{
		if(listBollettiniGrid != null)
		{
			// The adapter and click listener are created only on the first call; later calls reuse
			// the same adapter and replay the fade-in.
			if(gridView == null)
			{
				adapter = new BollettiniGridViewAdapter(this, this, listBollettiniGrid);
    			gridView = (GridView)findViewById(R.id.gridView1);
    			gridView.setOnItemClickListener(this);
			}
			
			gridView.setAdapter(adapter);
			
			Utils.fadeInAnimation(this, gridView);
		}
		else
		{
			Utils.showDialog(this, getApplicationContext(), getString(R.string.errorImages), true);
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) 
	{
		progressDialog = ProgressDialog.show(this, "", getString(R.string.caricamentoInCorso), true);
		
		Intent i = new Intent(this, BeniBollettiniActivity.class); 
		
		// This putExtra overload requires the bean to be Serializable or Parcelable.
		i.putExtra("bollettino", listBollettiniGrid.get(position));
        	
		//creo l'oggetto da passare alla Task che istaziare una nuova Activity
		StartActivityLoading load = new StartActivityLoading(i);
		
		//attivo il Task che creera' la nuova Activity
		load.execute();
		
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// isExpanded and openCloseLateralMenu come from AbstractLeonardoActivity; the back key
			// always returns false here.
			if(isExpanded)
				openCloseLateralMenu();
			else
				finish();
		}
		else
		{
			// Only keys other than back clear the bitmap cache before the default handling.
			BitmapCacheResolver.getInstance().removeList();
			
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	/**
	 * Make server call
	 */
	final class MakeServerCall extends AsyncTask<Object, Resource, ArrayList<OggBollettinoBean>>
	{
		private Context _context;
		
		@Override
		protected ArrayList<OggBollettinoBean> doInBackground(Object... params) 
		{
			_context = (Context)params[0];
			
			try 
			{
				// Fetches with a null argument; on an exception the trace is printed and the list
				// keeps its previous value, which is null on the first load.
				listBollettiniGrid = (ArrayList<OggBollettinoBean>)LeonardoPublicClient.getInstance(_context).getBollettini(null);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return listBollettiniGrid;
		}

		@Override
		protected void onPostExecute(ArrayList<OggBollettinoBean> result) 
		{
			if(listBollettiniGrid != null)
			{
				if(listBollettiniGrid != null && listBollettiniGrid.size() != 0)
				{
					// Example: 12 bollettini gives "12  " followed by the result string.
					String message = listBollettiniGrid.size()+"  "+getString(R.string.result);
					//Imposto il valore della ricerca nel textview in formato leggibile
					title.setText(message); 
					createGridGallery();
				}
				else
					Utils.showDialog(BollettiniActivity.this, _context, getString(R.string.errorBollettiniNotFound), true);
			}
			else
			{
				Utils.showDialog(BollettiniActivity.this, _context, getString(R.string.errorBollettiniNotFound), true);
			}
			
			if(progressDialog != null)
				progressDialog.dismiss();
			
		}
	}
	
	class StartActivityLoading extends AsyncTask<Object, Resource, Object>
	{
		private Intent intent;
		
		public StartActivityLoading(Intent _intent)
		{
			intent = _intent;
		}
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			//Creo il contesto della Nuova Activity
			startActivity(intent);
			
			if(progressDialog != null)
				progressDialog.dismiss();

			return true;
		}
	}
}
