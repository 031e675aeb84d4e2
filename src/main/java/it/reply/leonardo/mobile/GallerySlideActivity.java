/*
 * Displays the resources from a JSON search result one per page in a swipeable pager. It starts at
 * the page index passed in the intent, with an image-n-of-m label and an info area half the screen
 * wide. ImagePagerAdapter builds each page around a TouchImageView. Unless the bitmap is already
 * cached by pid, it starts an ImageLoaderAdapter task that decodes the image off the UI thread at
 * a size derived from getScreenResolution. mImageMap and mloaderSet, both keyed by pid, are shared
 * by the adapter and the tasks, so no second task starts for a pid that is loading or already
 * loaded. DetailOnPageChangeListener refreshes the label during swipes, and the info views open an
 * ImageBoardDialog for the page the adapter last marked primary.
 */
package it.reply.leonardo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.dialog.ImageBoardDialog;
import it.reply.leonardo.mobile.gallery.CustomViewPagerGallery;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.utils.Utils;
import it.reply.leonardo.mobile.viewer.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class GallerySlideActivity extends Activity
{
	private CustomViewPagerGallery pager;
	private Context context;
	private DetailOnPageChangeListener listener;
	private ImagePagerAdapter pagerAdapter;
	private ArrayList<Resource> listResource;
	/**
	 * Stays 0 when the intent has no extras. Bundle.getInt also gives 0 when the key is absent, so
	 * a missing position opens the first page.
	 */
	public int initPosition = 0;
	public TextView numberImage;
	private TextView resultSearch;
	public TextView textScore;
	public Button buttonScheda = null;
	public ProgressBar progressBar;
	public RelativeLayout infoLayout = null; 
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_visual_slide);
		String jsonRes = null;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 
		if (extras != null) {
			initPosition = extras.getInt("position");
		}
		context = this;
		if (extras != null) {
			jsonRes = (String) extras.get("resultSearch");
		}

		if ((jsonRes == null) || (jsonRes.equals(""))) {
			Utils.showDialog(this, this,
					getString(R.string.errorImagesNotFound), true);
		} else {
			// The list is parsed again from the same JSON that GalleryActivity received, so the
			// position extra indexes the same order as the grid.
			listResource = (ArrayList<Resource>)JsonUtils.toResourceList(jsonRes);
			if(listResource != null && listResource.size() != 0) {
				pager = (CustomViewPagerGallery) findViewById(R.id.pager);
				pagerAdapter = new ImagePagerAdapter(listResource);
				pager.setAdapter(pagerAdapter);
				// The listener is registered only after the start page is set, so this jump
				// triggers none of its callbacks; the label set below covers the start page
				// instead.
				pager.setCurrentItem(initPosition);
				listener = new DetailOnPageChangeListener();
				pager.setOnPageChangeListener(listener);	
			}else {
				Utils.showDialog(this, this,
						getString(R.string.errorImagesNotFound), true);
			}
		}
		
	    Point size = new Point();
	    int width = 0;
	    WindowManager w = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    // getSize exists from HONEYCOMB_MR2 on; older devices use the deprecated Display.getWidth.
	    // Either way the width is halved, for example 720 pixels gives 360.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

	        w.getDefaultDisplay().getSize(size);
	        width = size.x / 2;
	    } else {
	        Display d = w.getDefaultDisplay();
	        width = d.getWidth() / 2;
	    }
		
		resultSearch = (TextView)findViewById(R.id.resultSearch);
		// The label shows a 1-based number; position 0 in a list of 12 reads 1 of 12. Without an
		// adapter, the total reads 0.
		resultSearch.setText(context.getString(R.string.imgN)+"   "+(initPosition+1)+"   "+context.getString(R.string.imgOf)+"   "+(pagerAdapter != null ? pagerAdapter.getCount() : 0)); 
		
		buttonScheda = (Button)findViewById(R.id.buttonScheda);
		textScore = (TextView) findViewById(R.id.scoreText);
		infoLayout = (RelativeLayout) findViewById(R.id.infoLayout);
		// The cast requires infoLayout to sit directly inside a FrameLayout in
		// gallery_visual_slide; otherwise it throws ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
	    params.width = width;
	    infoLayout.setLayoutParams(params);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only back, clears the BitmapCacheResolver list before the default
		// handling runs.
		BitmapCacheResolver.getInstance().removeList();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Keeps the last selected page index. On every scroll step, it resets touch fields on one
	 * TouchImageView and refreshes the page label.
	 */
	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		private int currentPage;

		@Override
		public void onPageSelected(int position)
		{
			currentPage = position;
		}

		public int getCurrentPage()
		{
			return currentPage;
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			super.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			TouchImageView tempView = null;
			// The break leaves only the inner loop, so the search goes on through later children.
			// tempView ends as the TouchImageView of the last FrameLayout child, in child order,
			// that holds one.
			for(int i=0;i<pager.getChildCount();i++){
				if(pager.getChildAt(i) instanceof FrameLayout)
				{
					FrameLayout t = (FrameLayout)pager.getChildAt(i);
					
					for(int l=0;l<t.getChildCount();l++){
						
						if(t.getChildAt(l) instanceof TouchImageView)
						{
							tempView = (TouchImageView)t.getChildAt(l);
							break;
						}
						
							
					}
				}
			}
			
			if(tempView!=null){
				tempView.mode = 4;
				tempView.isOnlySingleTap = false;
			}
			
			// ViewPager reports the page at the left edge here. While dragging from index 2 toward
			// 3, the label stays at 3 until the new page settles; while dragging from 3 back
			// toward 2, it already reads 3 of m.
			resultSearch.setText(context.getString(R.string.imgN)+"   "+(position+1)+"   "+context.getString(R.string.imgOf)+"   "+pagerAdapter.getCount());
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}
	
	/**
	 * Loads one page's bitmap in the background. The arguments must be, in order, a Context, the
	 * Resource and the TouchImageView to fill, as passed in instantiateItem. The fields keep the
	 * last two for onPostExecute.
	 */
	final class ImageLoaderAdapter extends AsyncTask<Object, Resource, Bitmap> {
		
		private Context _context;
		private TouchImageView imageView;
		private Resource res;

		@Override
		protected Bitmap doInBackground(Object... params) {
			_context = (Context) params[0];
			res = (Resource) params[1];
			imageView = (TouchImageView)params[2];
			Point screen_resolution = getScreenResolution();
			int width_screen = screen_resolution.x;
			int heigth_screen = screen_resolution.y;
			// dim is the screen width capped at 800 and passed as a string. For example, a 720 x
			// 1280 screen gives "720" as dim and min(576, 1024) = 576 for both size limits.
			int dim = width_screen;
			if(dim > 800)
				dim = 800;
			// Both dimensions shrink by 20% with integer math, e.g. 1080 becomes 864. The call
			// below passes the smaller of the two for both limits.
			width_screen = width_screen - 20*width_screen/100;
			heigth_screen = heigth_screen - 20*heigth_screen/100;
			Bitmap bitmap = Utils.loadBitmapWithRealSize(
					res.getPid(), dim + "", res,
					_context, Math.min(width_screen, heigth_screen), Math.min(width_screen, heigth_screen));
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			
			// A null bitmap leaves the view as it was and frees the pid for a later page; a bitmap is
			// also kept for the page when it is built again.
			if(result!=null){
				imageView.setImageBitmap(result);
				pagerAdapter.mImageMap.put(res.getPid(), result);
			}
			else
				pagerAdapter.mloaderSet.remove(res.getPid());
			
		}
	}

	/**
	 * Builds pager pages from the resource list. imageLayout and imageView hold only the most
	 * recently built page, and currentPosition is the page last made primary. mImageMap and
	 * mloaderSet live as long as the adapter.
	 */
	private class ImagePagerAdapter extends PagerAdapter
	{

		private List<Resource> images;
		private LayoutInflater inflater;
		private FrameLayout imageLayout = null;
		private final HashMap<String,Bitmap> mImageMap;
		private final HashSet<String> mloaderSet;
		private TouchImageView imageView;
		private int currentPosition;

		ImagePagerAdapter(List<Resource> images)
		{
			this.images = images;
			inflater = getLayoutInflater();
			mImageMap = new HashMap<String,Bitmap>();
			mloaderSet = new HashSet<String>();
		}

		/**
		 * Removing a page's view leaves its bitmap in mImageMap, so scrolling back to it shows the
		 * bitmap again without a new load.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container)
		{
		}

		@Override
		public int getCount()
		{
			// images is non-null here because onCreate builds the adapter only after the non-empty
			// check.
			return images.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object)
		{
			// The three info click listeners read currentPosition, so a tap opens the dialog for
			// the page last made primary.
			currentPosition = position;
			super.setPrimaryItem(container, initPosition, object);
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
						
			imageLayout = (FrameLayout) inflater.inflate(
					R.layout.item_pager_image, null);
			// A new TouchImageView is made on every build of a page. It receives the pager, the
			// resource, the total count and its own index.
			imageView = new TouchImageView(context, container, images.get(position),getCount(),position);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			
			String pid = images.get(position).getPid();
			
			// There are three cases by pid. A cached bitmap is shown at once and the spinner
			// hidden. A pid with no task yet gets one. A pid whose task is still running gets
			// nothing new, so this page's spinner stays visible.
			if(mImageMap.containsKey(pid)){
				Bitmap bitmap = mImageMap.get(pid);
				imageView.setImageBitmap(bitmap);
				spinner.setVisibility(View.GONE);
			}else if (!mloaderSet.contains(pid)){
				ImageLoaderAdapter task = new ImageLoaderAdapter();
				// The pid is marked before the task runs, so a rebuild of the same page, or
				// another page with the same pid, does not start a duplicate task.
				mloaderSet.add(pid);
				// From HONEYCOMB on, AsyncTask.execute runs tasks one at a time, so the thread
				// pool executor lets neighbouring pages load in parallel. The argument order
				// matches what doInBackground reads.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context,images.get(position),imageView);
				}else 
					task.execute(context,images.get(position),imageView);
			}

			// These listeners are set again on every page build, and each one reads
			// currentPosition only when clicked.
			infoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openInfoDialog(images.get(currentPosition));
				}
			});
			
			buttonScheda.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openInfoDialog(images.get(currentPosition));
				}
			});
			
			textScore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openInfoDialog(images.get(currentPosition));
				}
			});
			
			imageLayout.addView(imageView);
			
			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page layout itself, so a page view matches its key by
			// equality.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		/**
		 * No adapter state is saved, and restoreState ignores what it receives.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}
		
		@SuppressLint("NewApi")
		private void openInfoDialog(Resource res)
		{
			ImageBoardDialog infoDialog = new ImageBoardDialog(context, res);
			// Touches outside the dialog do not dismiss it.
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.show();
		}
		
	}
	
	/**
	 * Returns the full screen width and height in pixels. It uses getSize from HONEYCOMB_MR2 on
	 * and the deprecated Display getters before that; doInBackground calls it off the UI thread.
	 */
	private Point getScreenResolution(){
		
		final Point size = new Point();
		WindowManager w = this.getWindowManager();

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

	        w.getDefaultDisplay().getSize(size);

	    } else {
	        Display d = w.getDefaultDisplay();
	         size.x = d.getWidth();
	         size.y = d.getHeight();
	    }
		
		return size;
	}
}
