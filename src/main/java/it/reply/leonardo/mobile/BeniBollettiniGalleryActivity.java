/*
 * Shows a swipeable gallery of the items of one bollettino, using the list already held in the
 * application object (OggBollettinoLoader) rather than fetching it. onCreate reads the start
 * position, bollettino id and total from the intent extras, builds an ImagePagerAdapter over that
 * list and opens the pager at the start position. When a page is built, a cached bitmap is reused,
 * and otherwise an ImageLoaderAdapter task is started unless one for the same pid is already
 * pending. That task sizes the request to the screen and stores the finished bitmap in the
 * adapter's map. The page listener keeps the "image N of M" text current while swiping. Pressing
 * back clears the shared bitmap cache and list and sets stopTask, so tasks that have not yet
 * started return no bitmap.
 */
package it.reply.leonardo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.dialog.ImageBoardDialog;
import it.reply.leonardo.mobile.gallery.CustomViewPagerGallery;
import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.model.OggBollettinoBean;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.session.BitmapCacheResolver;
import it.reply.leonardo.mobile.utils.OggBollettinoLoader;
import it.reply.leonardo.mobile.utils.Utils;
import it.reply.leonardo.mobile.viewer.TouchImageBeniView;
import it.reply.leonardo.mobile.viewer.TouchImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * Description: Class for gallery 
 * of BenI of SINGLE SET 
 */
@SuppressLint("NewApi")
public class BeniBollettiniGalleryActivity extends Activity
{
	/**
	 * Log tag used by the image loading task's LogCat messages.
	 */
	private static final String TAG = "BeniBollettiniGalleryActivity";
	
	private static Logger logger = Logger.getLogger(BeniBollettiniGalleryActivity.class.getCanonicalName());
	
	/** ProgressDialog*/
	private ProgressDialog progressDialog;
	
	/** Pager */
	private CustomViewPagerGallery pager;
	
	/** List */
	private OggBollettinoBean listBeni;
	
	/** Pager adapter */
	private ImagePagerAdapter pagerAdapter;
	
	/** ResultSearch object */
	private TextView resultSearch;
	
	public TextView textScore;
	
	public TextView numberImage;
	
	/** Context */
	private Context context;
	
	/** Listener*/
	private DetailOnPageChangeListener listener;

	private RelativeLayout infoLayout = null;
	
	public Button buttonScheda = null;
	
	/**
	 * Zero-based index of the page to open first, taken from the "position" extra; the counter
	 * shows it plus one.
	 */
	private int initPosition = 0;
	
	private Long idBollettino;
	
	/**
	 * Number of items to request, from the "total" extra; MakeServerCall passes it as the fetch
	 * size.
	 */
	private int totalBeniCount = 0;
	
	//dichiarazione della boolean per interrompere il task "in background"
	private boolean stopTask = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_beni_single);
		 
		Intent intent=getIntent();
		Bundle extras = intent.getExtras();
		
		// Bundle.getInt gives 0 when "position" is absent, so the gallery then opens on the first
		// page.
		initPosition = extras.getInt("position");
	    
		context = this;
		
		resultSearch = (TextView)findViewById(R.id.resultSearch);
		buttonScheda = (Button)findViewById(R.id.buttonScheda);
		infoLayout = (RelativeLayout)findViewById(R.id.infoLayout);
		
		idBollettino = extras.getLong("bollettino");
		
		totalBeniCount = extras.getInt("total");
		
		// The list is already in memory, so this dialog is dismissed again at the end of this same
		// onCreate.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.caricamentoInCorso), true);
		
		//Recupero dall'oggetto globale la lista dei Bp per la galleria
	    OggBollettinoLoader oggBollettinoLoader = (OggBollettinoLoader)getApplicationContext();
	    // The caller must put the list into the application object before starting this activity;
	    // a null or empty list leads to the error dialog below.
	    listBeni = oggBollettinoLoader.getListaBeni();
	    
	    //Controllo se la lista e'' piena
		if(listBeni != null && listBeni.getListaBeniBollettino() != null && listBeni.getListaBeniBollettino().size() != 0)
		{
			pager = (CustomViewPagerGallery)findViewById(R.id.pager);
			
			pagerAdapter = new ImagePagerAdapter(listBeni.getListaBeniBollettino());
			
			pager.setAdapter(pagerAdapter);
			
			// Set after setAdapter, because ViewPager only accepts a current item once it has an
			// adapter with items to count.
			pager.setCurrentItem(initPosition);
			
			listener = new DetailOnPageChangeListener();
			
			pager.setOnPageChangeListener(listener);
			
			// Example: initPosition 2 with 10 items gives "imgN 3 imgOf 10".
			resultSearch.setText(context.getString(R.string.imgN)+"   "+ 
					(initPosition+1) + "   " + context.getString(R.string.imgOf) + "   " + pagerAdapter.getCount());
		}
		else
		{
			Utils.showDialog(this, context, getString(R.string.errorImagesNotFound), true);
		}
		
		if(progressDialog != null)
			progressDialog.dismiss(); 
		
	}
	
	/**
	 * Load task
	 */
	final class MakeServerCall extends AsyncTask<Object, Resource, OggBollettinoBean>
	{
		private Context _context;
		
		@Override
		protected OggBollettinoBean doInBackground(Object... params) 
		{
			// Expects the Context as the first param and the intent extras Bundle as the second.
			_context = (Context)params[0];
			
			Bundle extras = (Bundle)params[1];
			
			
			if (extras != null)
			{
				idBollettino = extras.getLong("bollettino");
				totalBeniCount = extras.getInt("total");

				try {
					//Recupero i beni per bollettino con 1 come offset
					listBeni = LeonardoPublicClient.getInstance(_context).getBeneByBollettino(idBollettino, 1, totalBeniCount);
				} catch (Exception e) {
					logger.error("Errore nel recupero dei beni per bollettino --- " ,e);
				}
			}
			
			return listBeni;
		}

		@Override
		protected void onPostExecute(OggBollettinoBean result) 
		{
			//Controllo se la lista e'' piena
			if(listBeni != null && listBeni.getListaBeniBollettino().size() != 0)
			{
				// Builds the pager the same way onCreate does, but from the freshly fetched list.
				if(listBeni.getListaBeniBollettino() != null && listBeni.getListaBeniBollettino().size() != 0)
				{
					pager = (CustomViewPagerGallery)findViewById(R.id.pager);
					
					pagerAdapter = new ImagePagerAdapter(listBeni.getListaBeniBollettino());
					
					pager.setAdapter(pagerAdapter);
					
					pager.setCurrentItem(initPosition);
					
					listener = new DetailOnPageChangeListener();
					
					pager.setOnPageChangeListener(listener);
					
					resultSearch.setText(context.getString(R.string.imgN)+"   "+ 
							(initPosition+1) + "   " + context.getString(R.string.imgOf) + "   " + pagerAdapter.getCount());
				}
				else
					Utils.showDialog(BeniBollettiniGalleryActivity.this, _context, getString(R.string.errorImagesNotFound), true);
			}
			else
			{
				Utils.showDialog(BeniBollettiniGalleryActivity.this, _context, getString(R.string.errorImagesNotFound), true);
			}
			
			if(progressDialog != null)
				progressDialog.dismiss();
			
		}
	}
	
	/**
	 * On back it clears the bitmap cache and the global list, and stops image loads that have not
	 * yet started.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Cache and global list are cleared before super, which by default finishes the activity
		// on back.
		BitmapCacheResolver.getInstance().removeList();
		//Cancello la lista dei Beni inserita nell'oggetto globale
		OggBollettinoLoader oggBollettinoLoader = (OggBollettinoLoader)getApplicationContext();
		oggBollettinoLoader.cleanListaBeni();
		
		//setto a true il booleano che interrompe il task
		stopTask = true;
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Listener
	 */
	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener 
	{
		private int currentPage;
		
		@Override
		public void onPageSelected(int position)
		{
			// Only records the page; the counter text is updated in onPageScrolled instead.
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
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// The inner break only leaves the inner loop, so the TouchImageView found in the last
			// FrameLayout child of the pager is the one updated.
			TouchImageView imageView = null;
			
			for (int i=0; i<pager.getChildCount(); i++)
			{
				if (pager.getChildAt(i) instanceof FrameLayout)
				{
					FrameLayout frameView = (FrameLayout) pager.getChildAt(i);
					for (int j=0; j<frameView.getChildCount(); j++)
					{
						if (frameView.getChildAt(j) instanceof TouchImageView)
						{
							imageView = (TouchImageView) frameView.getChildAt(j);
							break;
						}
					}
				}
			}
			
			if (imageView != null)
			{
				imageView.mode = 4;
				imageView.isOnlySingleTap = false;
			}
			
			// Uses the position reported while scrolling, which during a drag is the page left of
			// the visible edge; position 4 shows "5".
			resultSearch.setText(context.getString(R.string.imgN)+"   "+ 
					(position+1) + "   " + context.getString(R.string.imgOf) + "   " + pagerAdapter.getCount());
			
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		
	}
	
	/**
	 * Load images used within my pager
	 */
	final class ImageLoaderAdapter extends AsyncTask<Object, Resource, Bitmap>
	{
		private Context _context;
		
		/** ImageView of gallery*/
		private TouchImageBeniView imageView;

		private BeneBollettinoBean bollettino;
		
		public ImageLoaderAdapter(TouchImageBeniView img)
		{
			imageView = img;
		}
		
		@Override
        protected void onPreExecute()
		{
			// Touch manipulation stays off while the bitmap loads; onPostExecute turns it back on
			// whatever the result.
			imageView.setCanManipolateImage(false);
        }
		
		@Override
		protected Bitmap doInBackground(Object... params) 
	    {
			Bitmap bitmap = null;
			
			// stopTask is checked only here, so a task already past this point still loads its
			// bitmap.
			if (stopTask)
				return bitmap; 
			
			_context = (Context)params[0];
			bollettino = (BeneBollettinoBean)params[1];
			
			//recupero la risoluzione dello schermo
			Point screen_resolution = getScreenResolution();
			int width_screen = screen_resolution.x;
			int heigth_screen = screen_resolution.y;
			
			// Requested size is the screen width capped at 800: width 1080 gives 800, width 720
			// gives 720; it is passed as a string.
			int dim = width_screen;
			if(dim > 800)
				dim = 800;
			
			Utils.LogCatMessage(TAG, " X Calcolato: "+width_screen);
			Utils.LogCatMessage(TAG, " Y Calcolato: "+heigth_screen);
			
			// Target box is the screen minus 20 percent per side: 1080x1920 becomes 864x1536
			// (1080-216, 1920-384).
			final int degrPercent = 20;
			int xPercent = width_screen * degrPercent / 100;
			int yPercent = heigth_screen * degrPercent / 100;
			
			width_screen = width_screen - xPercent;
			heigth_screen = heigth_screen - yPercent;
			
			Utils.LogCatMessage(TAG, " X DESIDERATO: "+width_screen);
			Utils.LogCatMessage(TAG, " Y DESIDERATO: "+heigth_screen);
			
			// Landscape swaps the arguments, so both orientations pass the shorter side first: a
			// 1920x1080 landscape screen becomes 1536x864 and is passed as 864, 1536.
			int currentorientation = getResources().getConfiguration().orientation;
			if (currentorientation == Configuration.ORIENTATION_PORTRAIT)
			{
				Utils.LogCatMessage(TAG, "ORIENTATION_PORTRAIT");
				bitmap = Utils.loadBitmapBollettinoWithRealSize(bollettino.getGalleriaPid(), dim+"", _context, width_screen, heigth_screen);
			}
			else
			{
				Utils.LogCatMessage(TAG, "ORIENTATION_LANDSCAPE");
				bitmap = Utils.loadBitmapBollettinoWithRealSize(bollettino.getGalleriaPid(), dim+"", _context, heigth_screen, width_screen);
			}
			
			if (bitmap != null) {
				Utils.LogCatMessageError(TAG, " bitmap width: "+bitmap.getWidth());
				Utils.LogCatMessageError(TAG, " bitmap heigth: "+bitmap.getHeight());
			}
			
			
			return bitmap;
	    }
		
		@Override
		protected void onPostExecute(Bitmap result)
		{
			imageView.setCanManipolateImage(true);
			
			// A null result, for example after stopTask, leaves the view's current image
			// unchanged and frees the pid for a later page; a bitmap is kept for the page when it
			// is built again.
			if (result != null) {
				imageView.setImageBitmap(result);
				// The pid also stays in mloaderSet, but instantiateItem checks mImageMap first, so
				// the cached bitmap is what later pages use.
				pagerAdapter.mImageMap.put(bollettino.getGalleriaPid(), result);
			}
			else if (bollettino != null)
				pagerAdapter.mloaderSet.remove(bollettino.getGalleriaPid());
	    }
	}
	
	  
	/**
	 * Description: class for implementing pager
	 */
	private class ImagePagerAdapter extends PagerAdapter 
	{
		private List<BeneBollettinoBean> images;
		private FrameLayout imageLayout = null;
		private LayoutInflater inflater;
		/**
		 * Bitmaps by gallery pid, filled by ImageLoaderAdapter and read when a page is rebuilt.
		 */
		private final HashMap<String, Bitmap> mImageMap;
		/**
		 * Pids whose load has started; stops a second task for a page rebuilt before its load
		 * finished, and a null result removes the pid again.
		 */
		private final HashSet<String> mloaderSet;
		/**
		 * Reassigned on every instantiateItem, so it holds only the most recently built page's
		 * view.
		 */
		private TouchImageBeniView imageView;
		
		/**
		 * Page the pager last made primary; the info click listeners read it at click time.
		 */
		private int currentPosition;

		ImagePagerAdapter(List<BeneBollettinoBean> images) 
		{
			this.images = images;
			inflater = getLayoutInflater();
			mImageMap = new HashMap<String,Bitmap>();
			mloaderSet = new HashSet<String>();
		}

		@Override
		public void destroyItem(View collection, int position, Object object) 
		{
			((ViewPager) collection).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) 
		{
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			// Records the primary page so that the info button and layout open the item actually
			// on screen.
			currentPosition = position;
			super.setPrimaryItem(container, initPosition, object);
		}
		
		@Override
		public Object instantiateItem(View container, final int position) 
		{
			// A fresh FrameLayout is inflated for each page and returned as that page's key
			// object.
			imageLayout = (FrameLayout) inflater.inflate(R.layout.item_pager_image, null); 
			
			imageView = new TouchImageBeniView(context, container, images.get(position), getCount(), position);
			
			imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			String pid = images.get(position).getGalleriaPid();
			
			// Three cases: a cached bitmap is shown at once and the spinner hidden; a pid with a
			// load pending starts nothing; otherwise a new load task is started.
			if (mImageMap.containsKey(pid))
			{
				Bitmap bitmap = mImageMap.get(pid);
				imageView.setImageBitmap(bitmap);
				spinner.setVisibility(View.GONE);
			}
			else if (!mloaderSet.contains(pid))
			{
				ImageLoaderAdapter task = new ImageLoaderAdapter(imageView);
				
				mloaderSet.add(pid);
				
				// From Honeycomb on, plain execute runs AsyncTasks one after another, so the
				// thread pool executor lets several pages load at once.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
	                final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
	                task.executeOnExecutor(executor, context, images.get(position));
				}
				else
					task.execute(context, images.get(position));
			}
			
			// Listeners are set again for each new page; since they read currentPosition when
			// clicked, the latest ones cover every page.
			infoLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openInfoDialog(images.get(currentPosition));
				}
			});
			
			buttonScheda.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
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
			// Pages are keyed by their own FrameLayout, so a view matches its object only by
			// equality.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) 
		{
		}

		@Override
		public Parcelable saveState() 
		{
			// Returning null means no adapter state is kept when the pager saves its state.
			return null;
		}

		@Override
		public void startUpdate(View container) 
		{
		}
		
		private void openInfoDialog(BeneBollettinoBean currentBollettino)
		{
			// The dialog gets a Resource carrying only the item's gallery pid.
			Resource resource = new Resource();
			resource.setPid(currentBollettino.getGalleriaPid());
			ImageBoardDialog infoDialog = new ImageBoardDialog(context, resource);
			infoDialog.setCanceledOnTouchOutside(false); 
			infoDialog.show();
		}

	}
	
	private Point getScreenResolution()
	{
		Point size = new Point();
		
		WindowManager w = getWindowManager();

		// getSize is used from API 13; older devices read the display's width and height directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			w.getDefaultDisplay().getSize(size);
		}
		else
		{
			Display d = w.getDefaultDisplay();
			size.x = d.getWidth();
			size.y = d.getHeight();
		}
		
		return size;
	}
}
