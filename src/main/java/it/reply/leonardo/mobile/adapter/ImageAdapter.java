/*
 * Builds full-size gallery pages for a list of Resource items, each a fresh RelativeLayout holding
 * a spinner and a TouchImageView. Images are loaded by ImageLoaderAdapter and come back through
 * setImage. mImageMap and mloaderSet follow the pid-keyed cache and in-flight pattern, so each pid
 * has at most one task at a time. getView also finds the info controls in the view two levels
 * above the gallery, sizes the info panel to half the screen width, and wires the controls. Each
 * control opens an ImageBoardDialog for the gallery's selected item. progressBar and
 * currentResource are overwritten by every getView call, so they describe the last page built.
 */
package it.reply.leonardo.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.dialog.ImageBoardDialog;
import it.reply.leonardo.mobile.dialog.ImageSignalDialog;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.viewer.TouchImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private Context _context = null;
	private List<Resource> resources = null;
	private Button buttonScheda = null;
	private RelativeLayout layout;
	/**
	 * Reassigned on each getView, so setImage hides the spinner of the page built last, not
	 * necessarily the page whose image arrived.
	 */
	public ProgressBar progressBar;
	private TextView numberImage;
	private TextView textScore;
	private Resource currentResource;
	private RelativeLayout infoLayout = null;
	
	private final HashMap<String, Bitmap> mImageMap;
	private final HashSet<String> mloaderSet;

	public ImageAdapter(Context context, List<Resource> resources) {
		super();
		_context = context;
		this.resources = resources;
		
		mImageMap = new HashMap<String, Bitmap>();
        mloaderSet = new HashSet<String>();

		
	}
	
	public int getCount() {
        return resources.size();
    }

    public Resource getItem(int position) {
        return resources.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Runs on the UI thread from ImageLoaderAdapter.onPostExecute. A null bitmap frees the pid
     * without a redraw. The spinner is hidden in both cases.
     */
    public void setImage(String pid, Bitmap bitmap) {
        mloaderSet.remove(pid);
        if (bitmap != null) {
            mImageMap.put(pid, bitmap);
            notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }
	
    @SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
    	
    	// convertView is never reused: every call allocates a new page with its own spinner and
    	// image view.
    	layout = new RelativeLayout(_context);
		layout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		
		progressBar = new ProgressBar(_context);
		RelativeLayout.LayoutParams paramsProgressBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, not density-scaled.
		paramsProgressBar.setMargins(0, 20, 0, 44);
		paramsProgressBar.alignWithParent = true;
		
		
		progressBar.setLayoutParams(paramsProgressBar);
		
		
		
		final Resource res = getItem(position);
		// The last page built, which may be a neighbour of the shown one; the click listeners
		// below set it to the gallery's selected page before opening the dialog.
		currentResource = res;
		// TouchImageView receives the parent, the item, the total count and the 1-based position,
		// e.g. 3 for position 2.
		TouchImageView imageView = new TouchImageView(_context, parent, 
    			getItem(position), getCount(),(position+1));
    		
		
		
		
		String pid = res.getPid();
        // On a hit the image fills the page and the spinner is hidden. On a miss the spinner stays
        // until setImage, whose notifyDataSetChanged rebuilds the page through this branch.
        if (mImageMap.containsKey(pid)) {
            Bitmap bitmap = mImageMap.get(pid);
            
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
        		Gallery.LayoutParams.MATCH_PARENT));
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            
        } else {
            if (!mloaderSet.contains(pid)) {
                ImageLoaderAdapter task = new ImageLoaderAdapter();
                mloaderSet.add(pid);
                task.execute(pid, _context, res, this);
            }
        }
        
        // Half the display width in pixels, e.g. 1080 gives 540. getSize is used from API 13, the
        // older getWidth before it.
        Point size = new Point();
        WindowManager w = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	        w.getDefaultDisplay().getSize(size);
	        screenWidth = size.x / 2;
	        
        } else {
    	  Display d = w.getDefaultDisplay();
    	  screenWidth = d.getWidth() / 2;
        }
        
        // Requires the gallery's grandparent to contain buttonScheda, scoreText, resultSearch and
        // infoLayout; findViewById returns null otherwise and the calls below throw.
        buttonScheda = (Button) ((View) parent.getParent().getParent()).findViewById(R.id.buttonScheda);
        
        textScore =(TextView) ((View) parent.getParent().getParent()).findViewById(R.id.scoreText);
        
        numberImage =(TextView) ((View) parent.getParent().getParent()).findViewById(R.id.resultSearch);
        
        infoLayout =(RelativeLayout) ((View) parent.getParent().getParent()).findViewById(R.id.infoLayout);
        // The cast requires infoLayout to sit in a FrameLayout, whose params carry the width set
        // here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
        params.width = screenWidth;
        infoLayout.setLayoutParams(params);
        
        // All three listeners are replaced on every getView. Each reads the gallery's selected
        // position at click time, so the dialog shows the item on screen rather than the page that
        // installed the listener.
        infoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentResource = getItem(((AdapterView<?>) parent).getSelectedItemPosition());
				openInfoDialog(currentResource);

			}
		});
        
        
        buttonScheda.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				currentResource = getItem(((AdapterView<?>) parent).getSelectedItemPosition());
				openInfoDialog(currentResource);
			}
		});
        
        textScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	        	currentResource = getItem(((AdapterView<?>) parent).getSelectedItemPosition());
	        	openInfoDialog(currentResource);

			}
		});

        // The spinner is added before the image, so the image view is drawn above it.
        layout.addView(progressBar);
        layout.addView(imageView);
    	return layout;
	}
	
	/**
	 * The dialog stays open on touches outside it, so it must be dismissed from its own controls.
	 */
	private void openInfoDialog(Resource res) {
		final ImageBoardDialog infoDialog = new ImageBoardDialog(_context, res);
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.show();

	}
	
	/**
	 * Same pattern as openInfoDialog, using ImageSignalDialog.
	 */
	private void openSendDialog(Resource res) {
		ImageSignalDialog sendDialog = new ImageSignalDialog(_context, res);
		sendDialog.setCanceledOnTouchOutside(false);
		sendDialog.show();

	}
    
	
}
