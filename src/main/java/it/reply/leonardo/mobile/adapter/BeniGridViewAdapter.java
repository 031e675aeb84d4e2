/*
 * Feeds a grid of goods, each cell showing "n." with its 1-based position and a thumbnail fetched
 * by the good's gallery pid. Thumbnails load off the UI thread in ImageBollettinoLoader, which
 * checks BitmapCacheResolver first and otherwise loads a 240x240 bitmap through Utils; successes
 * reach mImageMap through setImage, which refreshes the grid. mloaderSet keeps at most one load
 * per pid in flight, tempPid2Position maps pids to grid positions, and failed loads add their
 * position to the list returned by getUncompletedElementPosition. stopAllTask and restartAllTask
 * toggle a flag that makes loads return nothing.
 */
package it.reply.leonardo.mobile.adapter;

import android.annotation.SuppressLint;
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
import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

public class BeniGridViewAdapter extends BaseAdapter {
	public ArrayList<BeneBollettinoBean> listBollettini;
	private Context _context;
	private Activity activity;
	/**
	 * Per-adapter bitmap cache keyed by pid; getView reads it before starting any load.
	 */
	private final HashMap<String, Bitmap> mImageMap;
	/**
	 * Pids with a load in flight; added in getView, removed by setImage or after a failed load.
	 */
	private final HashSet<String> mloaderSet;
	/**
	 * Read when a task's doInBackground runs, so stopping affects tasks that have not yet passed
	 * that check, not a load already inside Utils.
	 */
	private boolean stopTask = false;
	private ImageBollettinoLoader imageLoader;
	/**
	 * Last position bound for each pid; a failed load looks its position up here.
	 */
	private HashMap<String, Integer> tempPid2Position = new HashMap<String, Integer>();
	private static final String CLASS_TAG = "BeniGridViewAdapter";
	private ArrayList<Integer> uncompletedPosition = new ArrayList<Integer>();
	

	public BeniGridViewAdapter(Activity activity, Context context, List<BeneBollettinoBean> listBollettini) {
        super();
        // The list is cast, not copied, so it must be an ArrayList, and addElementToGrid adds to
        // the caller's own list.
        this.listBollettini=(ArrayList<BeneBollettinoBean>) listBollettini;
        this._context=context;
        this.activity=activity;
	    mImageMap = new HashMap<String, Bitmap>();
	    mloaderSet = new HashSet<String>();
	}    

	public void setImage(String pid, Bitmap bitmap) {
        // Clearing the pid even when bitmap is null lets a later getView try it again.
        mloaderSet.remove(pid);
        if (bitmap != null) {
            mImageMap.put(pid, bitmap);
            notifyDataSetChanged();
        }
        
        
    }
	
	public void restartAllTask(){
		this.stopTask = false;
		Utils.LogCatMessage(CLASS_TAG, "restartAllTask");
	}
	
	public void stopAllTask(){
		this.stopTask = true;
		Utils.LogCatMessage(CLASS_TAG, "stopAllTask");
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflator = activity.getLayoutInflater();
	    BeneBollettinoBean bollettino = getItem(position);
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
	        // The label is 1-based: position 0 shows "n. 1".
	        view.txtViewTitle.setText("n. "+(position+1));
	        convertView.setTag(view);
	    } else {
	        // A recycled view gets a fresh holder from new lookups; the tag is not read back.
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
	    }
	    String pid = bollettino.getGalleriaPid();
        if(pid != null){
	    	// Written on every bind, so if two positions share a pid the later bind wins.
	    	this.tempPid2Position.put(pid, position);
	        if(mImageMap.containsKey(pid)){
	            // load cached images
	            Bitmap bitmap = mImageMap.get(pid);
	            view.imgViewThumb.setImageBitmap(bitmap);
	            view.progressBar.setVisibility(View.GONE);
	        } 
	        else {
	        	// Placeholder logo and spinner stay until setImage stores the bitmap and
	        	// notifyDataSetChanged rebinds the cell.
	        	view.imgViewThumb.setImageResource(R.drawable.cctpc_logo);
	        	view.progressBar.setVisibility(View.VISIBLE);
	            if(!mloaderSet.contains(pid)){
	            	imageLoader = new ImageBollettinoLoader();
		        	mloaderSet.add(pid);
		        	// From Honeycomb on, the thread pool executor lets thumbnails load in
		        	// parallel; older versions use plain execute.
		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		        		Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
		        		imageLoader.executeOnExecutor(executor, pid, this._context, this);
		        	}
		        	else
		        		imageLoader.execute(pid, this._context, this);
	            }
	        }
        }
        else
        {
        	imageLoader = new ImageBollettinoLoader();
    		// With no pid the task gets null, so doInBackground loads nothing.
    		imageLoader.execute(null, this._context, this);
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
	public BeneBollettinoBean getItem(int position) {
		return listBollettini.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends without calling notifyDataSetChanged; null or empty input is ignored.
	 */
	public void addElementToGrid(List<BeneBollettinoBean> listaElementi){
		if(listaElementi != null && listaElementi.size() > 0)
			for (BeneBollettinoBean beneBollettinoBean : listaElementi) {
				this.listBollettini.add(beneBollettinoBean);
			}
	}
	
	
	final class ImageBollettinoLoader extends AsyncTask<Object, BeneBollettinoBean, Bitmap>{
	    private BeniGridViewAdapter mAdapter;
	    private String pid;
	    private Context _context; 
	    private String class_tag = "ImageBollettinoLoader BENI GRID";
		
	    @Override
	    protected Bitmap doInBackground(Object... args) {
	        Bitmap bitmap = null;
	        pid = (String)args[0];
	        this._context = (Context)args[1];
	        mAdapter = (BeniGridViewAdapter)args[2];
	        // With stopTask set or no pid the task returns null.
	        if(pid != null && !stopTask){
		        bitmap = BitmapCacheResolver.getInstance().getBitmapFromMemCache(pid);
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				// Before Honeycomb any cache hit is overwritten: the bitmap is always loaded
				// through Utils and never stored in the shared cache.
				if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB || bitmap == null) {
			        bitmap = Utils.loadBitmapBollettinoWithRealSize2(pid, "60", this._context, 240, 240);
					if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && bitmap != null) {
						BitmapCacheResolver.getInstance().addBitmapToMemoryCache(pid, bitmap);
					}
				}
	        }
	        return bitmap;
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap bitmap){
	        // On success the bitmap goes to the adapter. On failure the pid is freed for a retry
	        // and its position is recorded; a good without a pid has none.
	        if(bitmap != null){
	            mAdapter.setImage(pid, bitmap);
	            tempPid2Position.remove(pid);
	        }
	        else if(pid != null){
	        	mloaderSet.remove(pid);
	        	uncompletedPosition.add(tempPid2Position.get(pid));
	        	tempPid2Position.remove(pid);
	        }
	    }

	}
	
	/**
	 * Returns the live list, not a copy, so callers see later failures and can change it.
	 */
	public ArrayList<Integer> getUncompletedElementPosition(){
		return this.uncompletedPosition;
	}
}
