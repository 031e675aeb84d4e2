/*
 * Fills a gallery with a good's images, one full-size page per item, built fresh on each getView
 * call as a progress bar under a TouchImageBeniView. Bitmaps come from mImageMap when present;
 * otherwise an ImageBeneLoaderAdapter task is started once per pid, tracked in mloaderSet, and
 * setImage stores the result and refreshes the gallery. Each getView also finds the card button,
 * description and info area two levels above the gallery and wires them to open an
 * ImageBoardDialog for the item selected at click time.
 */
package it.reply.leonardo.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.dialog.ImageBoardDialog;
import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.viewer.TouchImageBeniView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter che si occupa di visualizzare
 * l'immagine nella view per le immagini del
 * bene
 *
 */
public class BeniImageAdapter extends BaseAdapter{
	private Context _context=null;
    private List <BeneBollettinoBean> listBeni=null;
    private Button buttonScheda=null;
    private RelativeLayout infoLayout = null;
    /**
     * Bitmaps received through setImage, keyed by gallery pid.
     */
    private final HashMap<String, Bitmap> mImageMap;
    /**
     * Pids whose load task is running; stops getView from starting a second task for the same pid.
     */
    private final HashSet<String> mloaderSet;
    private RelativeLayout layout;
	private TouchImageBeniView imageView =null;
	/**
	 * Set by every getView call; the click listeners set it to the gallery's selected item before
	 * openInfoDialog, since the gallery also builds the items beside the shown one.
	 */
	private BeneBollettinoBean currentBollettino;
	private TextView nameImage;
	private TextView descriptionText;
	/**
	 * Points at the bar made by the latest getView call, which is the one setImage hides.
	 */
	public ProgressBar progressBar;
	
    public BeniImageAdapter(Context _context,List<BeneBollettinoBean> listBeni) {
        super();
        this._context=_context;
        this.listBeni=listBeni;
        mImageMap = new HashMap<String, Bitmap>();
	    mloaderSet = new HashSet<String>();
    }

	@Override
	public int getCount() {
		return listBeni.size();
	}

	@Override
	public BeneBollettinoBean getItem(int position) {
		return listBeni.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public void setImage(String pid, Bitmap bitmap) {
        mloaderSet.remove(pid);
        if (bitmap != null) {
            mImageMap.put(pid, bitmap);
            notifyDataSetChanged();
        }
        // Runs for a null bitmap too, so a failed load still ends the spinner.
        this.progressBar.setVisibility(View.GONE);
        
    }

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View view, final ViewGroup parent) {
		// The passed-in view is not reused; each call makes a new layout, progress bar and image
		// view.
		layout= new RelativeLayout(_context);
		layout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		
		//Progress bar
		this.progressBar= new ProgressBar(_context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 44);
		params.alignWithParent=true;
		this.progressBar.setLayoutParams(params);	
		
		BeneBollettinoBean bollettino=getItem(position);
		currentBollettino=bollettino;
		// The view receives the item, the total count and a 1-based index, e.g. position 2 of 5
		// gives 3.
		this.imageView = new TouchImageBeniView(_context,parent,getItem(position),getCount(),position+1);
		
		String pid=bollettino.getGalleriaPid();
		// check cache
	    if(mImageMap.containsKey(pid)){
	        // load cached images
	        Bitmap bitmap = mImageMap.get(pid);
	        this.imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));	
	        this.imageView.setImageBitmap(bitmap);
	        
	        this.imageView.updateDescription(bollettino);
	        this.progressBar.setVisibility(View.GONE);
	    }else{
	        // On a cache miss the image view stays empty and the spinner shows until setImage
	        // refreshes the gallery and this item is rebuilt from mImageMap.
	        if(!mloaderSet.contains(pid)){
	            // only start loading if we are not already working on this job
	            ImageBeneLoaderAdapter task = new ImageBeneLoaderAdapter();
	            mloaderSet.add(pid);
	            task.execute(pid,this._context,this);
	         }
	    }
	    
	    //Acquisizione bottoni per il click sulla scheda
	    buttonScheda = (Button)((View)parent.getParent().getParent()).findViewById(R.id.buttonScheda);
	    descriptionText = (TextView)((View)parent.getParent().getParent()).findViewById(R.id.descriptionText);
	    infoLayout = (RelativeLayout)((View)parent.getParent().getParent()).findViewById(R.id.infoLayout);
	    nameImage=(TextView)((View)parent.getParent().getParent()).findViewById(R.id.resultSearch);
	    this.infoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the gallery's selected position at click time, not the position this view
				// was built for.
				currentBollettino = getItem(((AdapterView<?>) parent).getSelectedItemPosition());
				openInfoDialog();
			}
		});
	    buttonScheda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentBollettino = getItem(((AdapterView<?>) parent).getSelectedItemPosition());
				openInfoDialog();
			}
		});
	    descriptionText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentBollettino = getItem(((AdapterView<?>) parent).getSelectedItemPosition());
				openInfoDialog();
			}
		});
	    
	    layout.addView(this.progressBar);
        layout.addView(this.imageView);
		return layout; 	
		
	}
	
	/**
	 * Builds a Resource carrying only the pid of currentBollettino and shows it in a dialog that a
	 * touch outside cannot close.
	 */
	private void openInfoDialog(){
		Resource resourceTemp = new Resource();
		resourceTemp.setPid(currentBollettino.getGalleriaPid());
		ImageBoardDialog imageInfoDialog = new ImageBoardDialog(_context,resourceTemp);
		imageInfoDialog.setCanceledOnTouchOutside(false);
		imageInfoDialog.show();
	}
	
	
}
