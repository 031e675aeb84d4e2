/*
 * An image view for one item that supports pinch zoom, double-tap zoom, drag, and tap-to-toggle of
 * an info overlay, all by editing a Matrix drawn with ScaleType.MATRIX. onTouch sends two-finger
 * events to its own zoom code and everything else to a GestureDetector whose listener handles
 * scroll, single tap and double tap. Zoom steps pass through zoomingLogic, which clamps the scale
 * to 1..8 and translates the image so it covers or centers in parentView; drags are clamped the
 * same way in dragImage. The intrinsic drawable size read by init and the shared buffer m must be
 * current before these calculations run.
 */
package it.reply.leonardo.mobile.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.utils.Utils;

/*
 * Questa classe estende la ImageView fornendo le funzionalita di gestioni per beni  
 */
public class TouchImageBeniView extends ImageView implements View.OnTouchListener{

	//E' dal listener della schermata che avvero gli oggeti context, parentView *********************
	Context context;
	public View parentView;
	public int numElement;

	/**
	 * matrix is the transform shown on screen; savedMatrix is its snapshot at the start of a
	 * pinch, which each pinch move restores before scaling again.
	 */
	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();
    
    public boolean isDraggable = false;
    public boolean isRight = false;
    public boolean isLeft = false;
    
    public boolean isOnlySingleTap = true;
    /**
     * mode is ZOOM only between a second finger landing more than 10 px from the first and a
     * finger lifting; while it is ZOOM, moves go to pinch zoom instead of the GestureDetector.
     */
    public int mode = NONE;
    int lastMode = NONE;
    
    // remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    
    /**
     * Scratch buffer for Matrix.getValues; zoomingLogic and setImageBitmap read the scale from it,
     * so callers fill it from the right matrix first. It starts all zeros, so its scale slot reads
     * 0 until the first getValues.
     */
    private float[] m=new float[9];
    /**
     * Intrinsic size of the current drawable, set by init; both stay 0 until init runs after
     * window focus or a new bitmap.
     */
    private float height, width;
    private float minZoom, maxZoom;
    /**
     * Scale reached by the last zoom step, clamped to minZoom..maxZoom; exactly 1 means original
     * size, which shows the overlay again and makes the next double tap zoom in.
     */
    public float savedScale=1f;
    
    private Button buttonScheda = null;
    public TextView resultSearch = null;
    private TextView descriptionText = null;
    private RelativeLayout infoLayout = null;
    
    private boolean canManipolateImage=true;
    
    private GestureDetector gestureDetector;
    
    static final int NONE = 0;
    static final int ZOOM = 2;
    
    
    public boolean isCanManipolateImage() {
		return canManipolateImage;
	}

	public void setCanManipolateImage(boolean canManipolateImage) {
		this.canManipolateImage = canManipolateImage;
	}

	/**
	 * Constructor used when inflating from layout: it sets no overlay views and no GestureDetector
	 * and registers no touch listener, so the gesture code below is not reached for this instance.
	 */
	public TouchImageBeniView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    /** 
     * The constructor with all views reference
     */
    public TouchImageBeniView(Context context, View parentView, TextView result, TextView descriptionText, Button scheda, RelativeLayout info, BeneBollettinoBean bene, int numElement, int pos) {
        super(context);
        super.setClickable(true);
        this.context = context;
        this.parentView = parentView;
        this.numElement = numElement;
      
        //set all views
        resultSearch=result;
        this.descriptionText=descriptionText;
        buttonScheda=scheda;
        infoLayout=info;
        
        // A 1 px offset applied before any bitmap, which setImageBitmap later resets; scale type
        // MATRIX makes the view draw through this matrix instead of fitting the image itself.
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        // The GestureListener constructor calls showHideButtons(true), so resultSearch and the
        // overlay views must be assigned before this line.
        gestureDetector=new GestureDetector(context, new GestureListener());
        
        //Set description
        if(bene.getDsTipoOggetto()!=null)
        	if(bene.getDsTipoOggetto().length()>= 10)
        		this.descriptionText.setText(bene.getDsTipoOggetto().substring(0, 10));
        	else
        		this.descriptionText.setText(bene.getDsTipoOggetto());
        // Touch handling is attached only when a parent view exists, since zoom and drag bounds
        // are measured against parentView.
        if(parentView!=null)	       
                setOnTouchListener(this);  
       
    }
    
    
    /** 
     * The constructor that looks up all views via the parent layout
     */
    public TouchImageBeniView(Context context, View parentView, BeneBollettinoBean bene, int numElement, int pos) {
        super(context);
        super.setClickable(true);
        this.context = context;
        this.parentView = parentView;
        this.numElement = numElement;
       
       
        //taking all view via the parent layout views used in the fullscreenimage viewer
         resultSearch=(TextView)((View)parentView.getParent().getParent()).findViewById(R.id.resultSearch);
         // These lookups go two levels above parentView, so it must already be attached under a
         // layout holding resultSearch, descriptionText, buttonScheda and infoLayout; they run
         // before the GestureDetector is built for the same reason as in the other constructor.
         descriptionText=(TextView)((View)parentView.getParent().getParent()).findViewById(R.id.descriptionText);
         buttonScheda=(Button)((View)parentView.getParent().getParent()).findViewById(R.id.buttonScheda);
         infoLayout= (RelativeLayout)((View)parentView.getParent().getParent()).findViewById(R.id.infoLayout);
        
        //Init the image view
        matrix.setTranslate(1f, 1f);
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        gestureDetector=new GestureDetector(context, new GestureListener());
        if(parentView!=null)	       
                setOnTouchListener(this);
        
       
    }
    
    /**
     * Shows at most the first 10 characters of the object type text: a 15-character text is cut to
     * its first 10, a 7-character one is shown whole, and a null text leaves the label unchanged.
     */
    public void updateDescription(BeneBollettinoBean bene){
    	 if(bene.getDsTipoOggetto()!=null)
    		 if(bene.getDsTipoOggetto().length()>= 10)
    			 this.descriptionText.setText(bene.getDsTipoOggetto().substring(0, 10));
    		 else
    			 this.descriptionText.setText(bene.getDsTipoOggetto());
    }

    
	@Override
    public void onWindowFocusChanged (boolean hasWindowFocus){
            super.onWindowFocusChanged(hasWindowFocus);
            if(hasWindowFocus)
                   init();
    }	
    /**
     * Sets the zoom range to 1..8 and reads the drawable's intrinsic size; with no drawable,
     * height and width keep their previous values.
     */
    private void init(){
            maxZoom=8;
            minZoom=1f;
            if(getDrawable()!=null){
                  height=getDrawable().getIntrinsicHeight();
                  width=getDrawable().getIntrinsicWidth();
            }      
    }	
    
	/*
	 * Gestisce gli eventi di zoom e trascinamento via touch
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event){
		
		Utils.LogCatMessage("TouchImageBeniView", "canManipolateImage? " + isCanManipolateImage());
	
		// When manipulation is disabled the event is consumed here, so nothing, not even a tap,
		// reaches the GestureDetector.
		if(isCanManipolateImage()==false){
			return true;
		}else{
	
				WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(event);
				    // ACTION_MASK drops the pointer index bits, so second-finger down and up
				    // events match their cases.
				    switch (wrapEvent.getAction() & MotionEvent.ACTION_MASK) {

                   case MotionEvent.ACTION_MOVE:
                        // In ZOOM mode a move rescales from the pinch-start snapshot; otherwise
                        // one-finger moves feed the GestureDetector, which turns them into
                        // onScroll drags.
                        if (mode == ZOOM) {
                                zoomImage(wrapEvent);
                                setImageMatrix(matrix);
                         }
                        else 
                            return gestureDetector.onTouchEvent(event);                        
                   break;     	
                   
                    
                    // A second finger starts a pinch: its spacing becomes the reference distance
                    // and its midpoint the zoom center.
                    case MotionEvent.ACTION_POINTER_DOWN:
                             oldDist = spacing(wrapEvent);
                             // Fingers 10 px apart or closer do not start a pinch, so a later
                             // division by oldDist never uses a near-zero distance.
                             if (oldDist > 10f) {
                            	 
                                     savedMatrix.set(matrix);
                                     midPoint(mid, wrapEvent);
                                     lastMode=mode;
                                     mode = ZOOM;
                             }
                   break;
                   
                    // Lifting either finger ends the pinch, and later moves go back to the
                    // GestureDetector.
                    case MotionEvent.ACTION_POINTER_UP:
                             lastMode=mode;
                             mode = NONE;
                    break;
                    
                    // Other actions, such as down and up, reach the GestureDetector here; it needs
                    // them to recognise taps, double taps and the start of a scroll.
                    default:
                            return gestureDetector.onTouchEvent(event);
    		    } 
		    	setImageMatrix(matrix);    
        }    
        return true;
    }

	
	/*
	 * Function to show or hide the resultSearch view and the buttons Layout
	 */
	private void showHideButtons(boolean show){
		
		// Fades the overlay in only when resultSearch is hidden, but fades it out without a check,
		// so the callers test buttonScheda's visibility before hiding.
		if(show){		
				if(resultSearch.isShown()==false){
					System.out.println("Info Layout >>>>>>>> "+infoLayout+" <<<<<<<<<<<<<<<<");
					Utils.fadeInAnimation(context, resultSearch, infoLayout);
					}         	
		}else{
			System.out.println("Info Layout >>>>>>>> "+infoLayout+" <<<<<<<<<<<<<<<<");
			Utils.fadeOutAnimation(context, resultSearch, infoLayout);
		}
	}

        public void setMatrix(Matrix matrix) {
                this.matrix.set(matrix);
        }
        
        public void setSavedMatrix(Matrix matrix) {
                this.savedMatrix.set(matrix);
       }
        
        public void setOrigWidth(float origWidth) {
                this.origWidth = origWidth;
        }

        public void setOrigHeight(float origHeight) {
                this.origHeight = origHeight;
        }

        
        float origWidth, origHeight;
        float bmWidth, bmHeight, bottom, right;
 
        @Override
        public void setImageBitmap(Bitmap bm) {
                super.setImageBitmap(bm);
                init();
                // A null bitmap clears the image and leaves the matrix and savedScale as they
                // were.
                if (bm == null)
                        return;
                bmHeight = bm.getHeight();
                bmWidth = bm.getWidth();
                float scale;
                float h = bm.getHeight();
                float w = bm.getWidth();
                // m holds the scale of the last getValues call; when it is exactly 1 the fit uses
                // the drawable's intrinsic size from init instead of the bitmap's pixel size. On
                // the first call m is still all zeros, so the bitmap size is used.
                if(m[Matrix.MSCALE_X]==1) {
                        h = height;
                        w = width;
                }
                // The smaller of the two ratios is chosen: with a 400 x 200 bitmap and an 800 x
                // 400 intrinsic size, both ratios are 2 and the image is scaled by 2.
                if((height/h)>=((width/w)))
                        scale=width/w;
                else
                        scale=height/h;
 
                // A new image starts from the identity, not from the previous image's matrix.
                matrix.reset();
                savedScale = 1f;
                savedMatrix.set(matrix);
                matrix.set(savedMatrix);
                // Scales around mid, which holds the last pinch or double-tap point and is (0, 0)
                // before either has happened.
                matrix.postScale(scale, scale, mid.x, mid.y);
                setImageMatrix(matrix);
 
                // Half the free width and height of the parent center the image: a 600 px image in
                // a 1080 px view shifts right 240. The parent must already be laid out.
                float dy = (parentView.getHeight() - scale*h);
                float dx = (parentView.getWidth() - scale*w);
                
  
                dx/=2;
                dy/=2;
                // savedMatrix keeps the scaled but not yet centered matrix; when the image is
                // larger than the parent, dx or dy is negative and the overflow is split evenly
                // between both sides.
                savedMatrix.set(matrix);
                matrix.set(savedMatrix);
                matrix.postTranslate(dx, dy);
                setImageMatrix(matrix);
        }
 
 
 
        /**
         * Determine the space between the first two fingers
         */
        private float spacing(WrapMotionEvent event) {
                // Euclidean distance of pointers 0 and 1: fingers at (0, 0) and (30, 40) are 50 px
                // apart.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
        }
 
 
        /**
         * Calculate the mid point of the first two fingers
         */
        private void midPoint(PointF point, WrapMotionEvent event) {
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
        }
 
        /**
         * Use the position of the first finger as zoom center
         */
        private void midPointForDoubleClick(PointF point, WrapMotionEvent event) {
                float x = event.getX(0);
                float y = event.getY(0);
                point.set(x, y);
        }
 
        private void zoomImageDoubleClick(WrapMotionEvent event) {
            // The tap point becomes the zoom center used by zoomingLogic.
            midPointForDoubleClick(mid, event);
            lastMode=mode;
            // m is refreshed from the live matrix here because zoomingLogic clamps against the
            // scale it holds.
            matrix.getValues(m);
            float scalePrev = m[Matrix.MSCALE_X]; 
            float totalScale=scalePrev*width;
            float maxScale = maxZoom/2;
            float totalmaxScale = width * maxScale;
            // width cancels out, so factori is scalePrev / 4, and from scale 1 the factor is 4 -
            // 0.25 + 0.25 = 4, a fourfold zoom. At any other saved scale the factor is
            // 1/scalePrev, which brings the scale back to 1: from 4, f = 0.25.
            float factori=totalScale/totalmaxScale;
            float f;
            // zoom in from the original size, otherwise go back to scale 1
            if(savedScale==1)
            	f=(maxZoom/2)-factori+0.25f;
            else
            	f=1/scalePrev;
            zoomingLogic(f);
            setImageMatrix(matrix);         
            matrix.getValues(m);
                
     }
 
    /**
     * Zoom the image while pinching
     */
    private void zoomImage(WrapMotionEvent event){
            float newDist = spacing(event);
            // Moves with the fingers 10 px apart or closer are skipped.
            if (newDist > 10f) {
                       // Restoring the snapshot makes each move's factor relative to the pinch
                       // start rather than compounding: spreading from 100 px to 150 px gives 1.5,
                       // however many moves it took.
                       matrix.set(savedMatrix);
                       float f = newDist / oldDist;
                       matrix.getValues(m);
                       zoomingLogic(f);
            }
    }

    /**
     * Applies factor f to the scale held in m, so m must already hold the values of the matrix
     * being changed.
     */
    private void zoomingLogic(float f){
            float x = m[Matrix.MSCALE_X];
            // Clamping uses the product: at scale 2 a factor of 5 would reach 10, so f becomes 4
            // and the scale stops at 8; a factor of 0.25 would reach 0.5, so f becomes 0.5 and the
            // scale stops at 1.
            if (f * x > maxZoom){
                   f = maxZoom / x;
                   savedScale=maxZoom;
                   }
            else if (f * x < minZoom){
                   f = minZoom / x;
                   savedScale=minZoom;
                   }
            else 
            	savedScale=x*f;
            
            
            // Zooming in hides the overlay and grows around the pinch or tap point; zooming out
            // shrinks around the center of parentView.
            if(f>=1){
                   //Hide the result search view
            	if(buttonScheda.isShown()){
            		showHideButtons(false);
              	}
              	matrix.postScale(f, f, mid.x, mid.y);	
            }else{
            	//Se sono minore di 1 riduco rispetto al centro della view
            	matrix.postScale(f, f, parentView.getWidth()/2, parentView.getHeight()/2);
           }          
           setImageMatrix(matrix);
           matrix.getValues(m);
           
           float diffWidth, rightPos,bottomPost;
           float transY = m[Matrix.MTRANS_Y];
           float transX = m[Matrix.MTRANS_X];
           float dx = 0;
           float dy = 0;
           
           //Calcolo la translate 
           float desideredHeight = (height*savedScale);
           // The displayed size is the intrinsic size times savedScale; bottomPost and rightPos
           // are how far the bottom and right edges reach past the parent's bottom and right,
           // negative when they stop short.
           diffWidth = (width*savedScale);
           bottomPost=transY+desideredHeight-parentView.getHeight();
          
           
           rightPos=transX+diffWidth- parentView.getWidth();
           
            // Wider than the view: a gap on the left is closed by shifting left by transX, and a
            // gap on the right by shifting right by the shortfall.
            if (diffWidth >= parentView.getWidth()){
                   /*
                    * keep the image edges on the view edges when it is wider than the view
                    */
                   if(transX > 0)
                           dx=-transX;
                   else if(rightPos < 0)
                           dx=-rightPos;
               }
               else{
            	   // Narrower than the view: if transX is 0 or less, rightPos is negative, so this
            	   // test always holds and the image is centered: view 1080, image 600 and transX
            	   // 300 give dx = 240 - 300 = -60.
            	   if(transX > 0 || rightPos < 0){
            		  dx=(parentView.getWidth()-diffWidth)/2-transX;
            	   }
               }
               
           // The vertical correction follows the same rules, using the parent's height.
           if(desideredHeight>=parentView.getHeight()){
              if (transY>0)
                     dy=-transY;
              else if(bottomPost<0){
                     dy=-bottomPost;
               }
            }
            else{
                   if(transY>0 || bottomPost <0){
                          dy=(parentView.getHeight()-(desideredHeight))/2-transY;
                           }
            }
            
          //Operazione reale dello scroll del bene
           matrix.postTranslate(dx, dy);
 
           // Back at exactly scale 1, the overlay is shown again if it is hidden.
           if(savedScale==1 && !buttonScheda.isShown())
        	   showHideButtons(true);
     }
    
    /**
     * Receives the gestures that onTouch forwards and works on the enclosing view's matrix and
     * overlay views.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    	
    	public GestureListener(){
    		
    		// Building the listener shows the overlay, so a new view starts with it visible.
    		showHideButtons(true);
    		
    	}
    	
    	@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {		
	    	// GestureDetector reports the distance as the previous position minus the current one,
	    	// so the negated values follow the finger.
	    	WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(e1);
			dragImage(wrapEvent, -distanceX,-distanceY);
			return true;
		
		}
		
    	@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
    	
    	@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
    		// Called only when no second tap follows, so a double tap never toggles the overlay.
    		// When isOnlySingleTap is false, this tap toggles nothing and the flag is set back to
    		// true, so false suppresses exactly one tap.
    		if(isOnlySingleTap){
				
				if(buttonScheda.isShown()){
			         showHideButtons(false);
				}else{
					 showHideButtons(true);
				}
			}
    		isOnlySingleTap = true;
			return true;
		}
    	
    	/**
    	 * Switches between scale 1 and a fourfold zoom around the tap point.
    	 */
    	@Override
    	public boolean onDoubleTap(MotionEvent e) {
    		
    		WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(e);
            
             zoomImageDoubleClick(wrapEvent);
             setImageMatrix(matrix);
             
             return true;
		}
    	    	
        /**
         * Drag the image while scrolling, keeping it inside the view
         */
        private void dragImage(WrapMotionEvent event, float tx, float ty){
                // m is refreshed so the bounds use the live scale and translation.
                matrix.getValues(m);
                lastMode=mode;
                float currentScale = m[Matrix.MSCALE_X];
                float transY = m[Matrix.MTRANS_Y];
                float transX = m[Matrix.MTRANS_X];  
                float diffHeight,diffWidth,bottomPost,rightPos;
                                                 
                // The on-screen size of the drawable at the current scale; both are 0 until init
                // has run.
                diffHeight=(height*currentScale);
                diffWidth=(width*currentScale);
                
                
	                float dx = tx - start.x;
	                float dy = ty - start.y; 
	                bottomPost=transY+diffHeight-parentView.getHeight();
	                // Downward moves are allowed only while the top edge is above the view top,
	                // and are capped so the top stops at 0: transY = -50 with dy = 80 gives dy = 50.
	                if(dy>0 && transY<0){
	                	// If the image's bottom edge would still end above the view bottom after
	                	// the move, the move is dropped.
	                	if((dy+bottomPost)<0)
	                		dy = 0;
	                	else if((dy+transY)>=0)
	                		dy = -transY;	                		
	                }else if(dy<0 && bottomPost>0){
	                	// Upward moves are allowed only while the bottom edge is below the view
	                	// bottom, and are capped so it stops there: bottomPost = 30 with dy = -50
	                	// gives dy = -30. Any other vertical move is dropped.
	                	if((dy+bottomPost)<0)
	                		dy = -bottomPost;
	                }else
	                		dy=0;
	                	
	                rightPos=transX+diffWidth- parentView.getWidth();
	                // Horizontal moves follow the same rules: rightward only while the left edge
	                // is left of the view, capped at 0, and leftward only while the right edge is
	                // past the view's right, capped there.
	                if(dx>0 && transX<0){
	                	if((dx+rightPos)<0){
	                		dx = 0;
	                	}else if((dx+transX)>=0)
	                		dx = -transX;	                		
	                }else if(dx<0 && rightPos>0){
	                	if((dx+rightPos)<0)
	                		dx = -rightPos;
	                }else
                		dx=0;	                	
	                	                
	             matrix.postTranslate(dx, dy);
	             setImageMatrix(matrix);
        }
    }   	

    
}
