/*
 * Supplies the grid's cells for a list of Resource items, each showing its 1-based position, the
 * first three characters of its score and a thumbnail loaded off the UI thread. getView looks up
 * the item's pid in mImageMap. On a miss it shows a placeholder and a spinner, and starts an
 * ImageLoader unless that pid is already in mloaderSet. The task checks the shared
 * BitmapCacheResolver memory cache, then loads at 240 by 240, then falls back to the placeholder
 * drawable. onPostExecute hands the bitmap to setImage on the UI thread, which clears the pid,
 * stores the bitmap and redraws the grid.
 */
package it.reply.leonardo.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class GridViewAdapter extends BaseAdapter {
	
	/**
	 * Delivered bitmaps keyed by pid; nothing removes entries, so once a pid has a bitmap later
	 * getView calls reuse it without a new task.
	 */
	private final HashMap<String, Bitmap> mImageMap;
	/**
	 * Pids with a task in flight; getView runs many times for the same cell while scrolling, and
	 * this set keeps it to one task per pid.
	 */
	private final HashSet<String> mloaderSet;

	private ArrayList<Resource> listResource = null;
	private Context _context = null;
	private Activity activity = null;
	
	/**
	 * Only the most recently started task is kept here; earlier ones keep running unreferenced.
	 */
	private ImageLoader imageLoader;


	public GridViewAdapter(Activity activity, Context context, ArrayList<Resource> list){
		super();
		this.listResource = list;
		this._context = context;
		this.activity = activity;
		
		mImageMap = new HashMap<String, Bitmap>();
        mloaderSet = new HashSet<String>();

		
	}
	
	/**
	 * The pid is removed first so a failed load can be retried by a later getView; a non-null
	 * bitmap is stored and notifyDataSetChanged makes the grid call getView again, which now takes
	 * the cached branch.
	 */
	public void setImage(String pid, Bitmap bitmap) {
        mloaderSet.remove(pid);
        if (bitmap != null) {
            mImageMap.put(pid, bitmap);
            notifyDataSetChanged();
        }
    }
	
	/**
	 * Holds the four child views of one grid_row layout.
	 */
	public static class ViewHolder {
		public ImageView imgViewThumb;
		public TextView txtViewTitle;
		public ProgressBar progressBar;
		public TextView txtViewScore;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder view;
		LayoutInflater inflator = activity.getLayoutInflater();
		
		final Resource res = getItem(position);
		if (convertView == null)
		{
			view = new ViewHolder();
			convertView = inflator.inflate(R.layout.gridview_row, null);
		

			view.imgViewThumb = (ImageView) convertView.findViewById(R.id.rowView);
			view.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarRowGrid);
			view.txtViewTitle = (TextView) convertView.findViewById(R.id.imageNameRowGrid);
			view.txtViewScore = (TextView) convertView.findViewById(R.id.imageScoreRowGrid);
			view.txtViewTitle.setText("n. "+(position+1)+"");
			// The score string needs at least three characters, e.g. "0.8731" is shown as "0.8"; a
			// shorter one makes substring throw.
			view.txtViewScore.setText(""+res.getScore().substring(0,3));
			convertView.setTag(view);
			
		}
		else
		{
			// A recycled cell still shows the item it was last bound to, so its views are looked
			// up and both labels set again for this position.
			view = new ViewHolder();
			
			view.imgViewThumb = (ImageView) convertView.findViewById(R.id.rowView);
			view.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarRowGrid);
			view.txtViewTitle = (TextView) convertView.findViewById(R.id.imageNameRowGrid);
			view.txtViewScore = (TextView) convertView.findViewById(R.id.imageScoreRowGrid);
			view.txtViewTitle.setText("n. "+(position+1)+"");
			view.txtViewScore.setText(""+res.getScore().substring(0,3));
			
			
			
		}
		
		String pid = res.getPid();
		
		
		// Cache hit: the bitmap replaces whatever the cell showed and the spinner is hidden.
		if (mImageMap.containsKey(pid)) {
            Bitmap bitmap = mImageMap.get(pid);
            
            view.imgViewThumb.setImageBitmap(bitmap);
            view.progressBar.setVisibility(View.GONE);
            
        } else {
        	// The placeholder also covers a recycled cell's previous bitmap while this item loads.
        	view.imgViewThumb.setImageResource(R.drawable.cctpc_logo);
			view.progressBar.setVisibility(View.VISIBLE);
        	
            // Skipping pids already loading means a redraw during the load does not queue a
            // duplicate task.
            if (!mloaderSet.contains(pid)) {
                imageLoader = new ImageLoader();
                mloaderSet.add(pid);
                imageLoader.execute(pid, _context, res, this);
            }
        }

		return convertView;
	}
	
	public int getCount() {
		return this.listResource.size();
	}

	public Resource getItem(int position) {
		return this.listResource.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they are not stable if listResource changes order.
		return position;
	}
	
	

	/**
	 * Expects execute arguments in the order pid, Context, Resource, adapter; any other order
	 * fails at the casts.
	 */
	final class ImageLoader extends AsyncTask<Object, Resource, Bitmap> {
        private String pid;
        private Context _context;
        private Resource res;
        private GridViewAdapter mAdapter;

        @Override
        protected Bitmap doInBackground(Object... params) {
            pid = (String) params[0];
            _context = (Context) params[1];
            res = (Resource) params[2];
            mAdapter = (GridViewAdapter) params[3];
            
            
            Bitmap bitmap  = null;
            
             bitmap = BitmapCacheResolver.getInstance().getBitmapFromMemCache(res.getPid());
            
            // Below Honeycomb the cache is not consulted and every task loads from scratch; on
            // newer versions loading happens only on a cache miss.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) || (bitmap == null)){
        		
            	bitmap = Utils.loadBitmapWithRealSize(res.getPid(), 60+"", res, _context,240,240);
            	// With this fallback the task hands back a bitmap whenever the placeholder
            	// decodes, so the pid leaves mloaderSet and the spinner stops.
            	if (bitmap == null){
					bitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.cctpc_logo);
				 }
            	
            	// The fallback placeholder is cached as well, so a later lookup of this pid
            	// returns it without loading again.
            	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)&& (bitmap!=null)){
            		BitmapCacheResolver.getInstance().addBitmapToMemoryCache(res.getPid(), bitmap);
            	}
        	
            }


            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // When the result is null, setImage is not called and the pid stays in mloaderSet, so
            // getView will not start another task for it.
            if (result != null) {
                mAdapter.setImage(pid, result);
            }
        }
    };


	/**
	 * Returns the task started most recently by getView, or whatever setImageLoader stored last.
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}


	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

}
