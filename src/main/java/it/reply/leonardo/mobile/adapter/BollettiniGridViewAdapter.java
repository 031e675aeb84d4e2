/*
 * Feeds a grid of bulletins where each cell shows "n." with its 1-based position, the bulletin's
 * year, and a fixed cover drawable with its spinner hidden. The adapter also holds a thumbnail
 * pipeline: ImageBollettinoLoader takes a pid, context, adapter and year, reads
 * BitmapCacheResolver and otherwise loads a 240x240 cover for that year through Utils. setImage
 * stores a bitmap in mImageMap, clears the pid from mloaderSet and refreshes the grid. getView
 * itself does not start the loader or read mImageMap.
 */
package it.reply.leonardo.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.model.OggBollettinoBean;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class BollettiniGridViewAdapter extends BaseAdapter {
	/**
	 * Stored as given, so later changes to the caller's list reach the grid once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<OggBollettinoBean> listBollettini;
	private Context _context;
	private Activity activity;
	private final HashMap<String, Bitmap> mImageMap;
	private final HashSet<String> mloaderSet;
	private ImageBollettinoLoader imageLoader;
	

	
	public BollettiniGridViewAdapter(Activity activity, Context context, ArrayList<OggBollettinoBean> listBollettini) {
        super();
        this.listBollettini=listBollettini;
        this._context=context;
        this.activity=activity;
	    mImageMap = new HashMap<String, Bitmap>();
	    mloaderSet = new HashSet<String>();
	}    

	/**
	 * A null bitmap only frees the pid; the map and the grid stay as they were.
	 */
	public void setImage(String pid, Bitmap bitmap) {
        mloaderSet.remove(pid);
        if (bitmap != null) {
            mImageMap.put(pid, bitmap);
            notifyDataSetChanged();
        }
        
        
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflator = activity.getLayoutInflater();
	    OggBollettinoBean bollettino = getItem(position);
	    ViewHolder view;
	 
	    if (convertView == null) {
	        view = new ViewHolder();
	        convertView = inflator.inflate(R.layout.gridview_row, null);
	 
	        view.imgViewThumb = (ImageView) convertView
	                .findViewById(R.id.rowView);
	        view.progressBar = (ProgressBar) convertView
	        		.findViewById(R.id.progressBarRowGrid);
	        view.txtViewTitle = (TextView) convertView
	                .findViewById(R.id.imageNameRowGrid);
	        view.txtViewScore = (TextView) convertView
	                .findViewById(R.id.imageScoreRowGrid);
	        view.txtViewTitle.setText("n. "+(position+1));
	        // String concatenation turns whatever getAnno returns into the cell's text.
	        view.txtViewScore.setText(""+bollettino.getAnno());
	        convertView.setTag(view);
	    } else {
	        // A recycled view gets a new holder from fresh lookups; the tag set above is not read
	        // back.
	        view = new ViewHolder();
	        view.imgViewThumb = (ImageView) convertView
	                .findViewById(R.id.rowView);
	        view.progressBar = (ProgressBar) convertView
	        		.findViewById(R.id.progressBarRowGrid);
	        view.txtViewTitle = (TextView) convertView
	                .findViewById(R.id.imageNameRowGrid);
	        view.txtViewScore = (TextView) convertView
	                .findViewById(R.id.imageScoreRowGrid);
	        view.txtViewTitle.setText("n. "+(position+1));
	        view.txtViewScore.setText(""+bollettino.getAnno());
	    }
	    
        {
    		// Every cell, new or recycled, shows the same cover and hides its spinner.
    		view.progressBar.setVisibility(View.INVISIBLE);
        	view.imgViewThumb.setImageResource(R.drawable.cover_bollettino);

    		
        }
	    return convertView;
	}
	
	public static class ViewHolder {
		public ImageView imgViewThumb;
		public ProgressBar progressBar;
		public TextView txtViewTitle;
		public TextView txtViewScore;

	
	}
	
	///////////////////////////////////////
	//PARTE LOGICA DEL MODELLO
	/////////////////////////////////////
	
	@Override
	public int getCount() {
		return listBollettini.size();
	}
	
	@Override
	public OggBollettinoBean getItem(int position) {
		return listBollettini.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	final class ImageBollettinoLoader extends AsyncTask<Object, OggBollettinoBean, Bitmap>{
	    private BollettiniGridViewAdapter mAdapter;
	    private String pid;
	    private String anno;
	    private Context _context; 
		
	    @Override
	    protected Bitmap doInBackground(Object... args) {
	        Bitmap bitmap = null;
	        pid = (String)args[0];
	        this._context = (Context)args[1];
	        mAdapter = (BollettiniGridViewAdapter)args[2];
	        // The fourth argument is the year as a String; the year picks the cover, while the pid
	        // only keys the cache.
	        anno =  (String)args[3];
	        bitmap = BitmapCacheResolver.getInstance().getBitmapFromMemCache(pid);
			int currentapiVersion = Build.VERSION.SDK_INT;
			// Before Honeycomb any cache hit is discarded and the cover is always reloaded; from
			// Honeycomb on, the loaded cover is also stored under the pid.
			if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB || bitmap == null) {
		        bitmap = Utils.loadBitmapBollettinoCoverWithRealSize(anno, this._context, 240, 240);
				if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
					BitmapCacheResolver.getInstance().addBitmapToMemoryCache(pid, bitmap);
				}
			}
	        return bitmap;
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap bitmap){
            // Every result, null included, goes to setImage, which frees the pid either way.
            mAdapter.setImage(pid, bitmap);
	    }

	}
}
