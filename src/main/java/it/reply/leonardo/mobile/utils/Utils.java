/*
 * Static helpers for an Android app. The main job is fetching images through LeonardoPublicClient:
 * each loader buffers the whole response in memory and decodes it into a Bitmap. The result is
 * either scaled to 30% of the screen by scaleImageBitmap, or power-of-two subsampled toward a
 * requested size by decodeSampledBitmapFromByteArray and calculateInSampleSize. Other helpers
 * write bytes or streams to files, read telephony identifiers, show alert dialogs, fade views and
 * log. Every synchronized method shares the Utils class lock, so at most one loader or sampling
 * call runs at a time across the whole app.
 */
package it.reply.leonardo.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.reply.leonardo.mobile.R;
import it.reply.leonardo.mobile.client.LeonardoPublicClient;
import it.reply.leonardo.mobile.model.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every member is static. Because the synchronized methods share one class lock, a slow download
 * in any loader also blocks the sampling helpers and the other loaders.
 */
public class Utils {

	/**
	 * Byte per chunk utilizzati per effettuare la copia
	 * 
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Fattore di scala per i bitmap
	 * 
	 */

	private static final float FACTOR_SCALE_BITMAP = 0.3f;

	/**
	 * Copia i dati dall'array di byte a un file
	 * 
	 * @param file
	 * @param b
	 * 
	 * @return file
	 */
	public static File copybyteInFile(File file, byte[] b) {

		// The same File is returned on success and null on any IOException, so callers detect
		// failure by the null result.
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);

			os.write(b);
			os.flush();
			os.close();

		} catch (IOException e) {
			// This path is needed because the close above is skipped when write or flush throws;
			// closeQuietly also accepts a null stream, which happens when the FileOutputStream
			// constructor itself failed.
			IOUtils.closeQuietly(os);
			file = null;
		}
		return file;

	}

	/**
	 * Copia i dati dallo stream di bytes a un file
	 * 
	 * @param file
	 *            percorso del file di destinazione
	 * @param is
	 *            -stream con i dati da copiare nel file
	 * 
	 */
	public static String copyStreamInFile(String file, InputStream is) {
		// The path string is returned on success and null on failure. The caller keeps ownership
		// of the input stream, which is never closed here.
		OutputStream os = null;
		try {
			os = new FileOutputStream(new File(file));

			byte[] bytes = new byte[1024];
			int i;

			// The loop stops at end of stream (-1) and also on a zero-length read, copying at most
			// 1024 bytes per pass.
			while ((i = is.read(bytes)) > 0) {
				os.write(bytes, 0, i);
			}

		} catch (IOException e) {
			file = null;
		} finally {
			// If the FileOutputStream constructor failed, os is still null and flush throws
			// NullPointerException; the catch-all below absorbs it and also turns the result into
			// null.
			try {
				os.flush();
				os.close();

			} catch (Exception e) {
				file = null;
			}
		}
		return file;
	}

	public static String getMyPhoneNumber(Context _context){
	    TelephonyManager mTelephonyMgr;
	    mTelephonyMgr = (TelephonyManager)
	        _context.getSystemService(Context.TELEPHONY_SERVICE); 
	    return mTelephonyMgr.getLine1Number();
	}
	
	public static String getMySerialNumber(Context _ctx){
	    TelephonyManager mTelephonyMgr;
	    String imsino = "";
	    
	    mTelephonyMgr = (TelephonyManager)
	    		_ctx.getSystemService(Context.TELEPHONY_SERVICE); 
	    // imsino starts as the empty string, so this test always passes and the SIM serial number
	    // is what gets returned.
	    if (imsino == null || imsino.trim().equals(""))
	    	imsino=mTelephonyMgr.getSimSerialNumber();
	    
	    return imsino;
	}
	
	
	/**
	 * Carica l'immagine tramite web service
	 * 
	 * @param pstrPid - pid dell'immagine
	 * 
	 * @param dimension
	 *            dimensione richiesta dell'immagine
	 * 
	 * @param res
	 *            oggetto bollettino
	 * 
	 * @return imgfile oggetto Bitmap caricato e scalato
	 * 
	 */
	public synchronized static Bitmap loadBitmap(String pstrPid,
			String dimension, final Resource res,Context _context) {

		// The thumbnail for the pid and size label is fetched, read fully into memory, decoded,
		// then passed to scaleImageBitmap. Any exception is printed and yields null.
		Bitmap imgfile = null;

		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;

		try {
			is = LeonardoPublicClient.getInstance(_context).getThumbnail(pstrPid,dimension);
			// When the client returns null, the finally block still runs but both stream fields
			// are null, so nothing is closed.
			if (is == null)
				return null;
			else {
				bis = new BufferedInputStream(is, IO_BUFFER_SIZE);

				baos = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);

				// The whole response is buffered because decodeByteArray needs every byte at once;
				// peak memory is the encoded size plus the full decoded bitmap plus the scaled
				// copy.
				IOUtils.copy(bis, bos);
				bos.flush();
				byte imageBytesFile[] = baos.toByteArray();

				// inPurgeable lets older Android versions reclaim the pixel memory of the
				// full-size bitmap, which is only needed until scaling finishes.
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPurgeable = true;
				System.gc();
				Bitmap bitmapFull = BitmapFactory.decodeByteArray(
						imageBytesFile, 0, imageBytesFile.length, opt);
				// decodeByteArray returns null for undecodable data; scaleImageBitmap then fails
				// on getWidth, and the catch-all below turns that into a null result.
				imgfile = scaleImageBitmap(bitmapFull,_context);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing bis also closes the client's underlying stream; bos only wraps an in-memory
			// array.
			try {
				if (bis != null)
					bis.close();
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imgfile;
	}

	/**
	 * Carica tramite web service l'immagine del primo elemento
	 * 
	 * @param pstrPid - pid dell'immagine
	 * 
	 * @param dimension
	 *            dimensione richiesta dell'immagine
	 * 
	 * @return imgfile oggetto Bitmap caricato e scalato
	 * 
	 */
	public synchronized static Bitmap loadBitmapBollettino(String pstrPid,
			String dimension,  Context _context) {

		// This works like loadBitmap, but the stream comes from getThumbnailFirstElement.
		Bitmap imgfile = null;

		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		try {
			is = LeonardoPublicClient.getInstance(_context).getThumbnailFirstElement(pstrPid,dimension);
			if (is == null)
				return null;
			else {
				bis = new BufferedInputStream(is, IO_BUFFER_SIZE);

				baos = new ByteArrayOutputStream();
				bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);

				IOUtils.copy(bis, bos);
				bos.flush();
				byte imageBytesFile[] = baos.toByteArray();

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPurgeable = true;
				System.gc();
				Bitmap bitmapFull = BitmapFactory.decodeByteArray(
						imageBytesFile, 0, imageBytesFile.length, opt);
				imgfile = scaleImageBitmap(bitmapFull,_context);
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return imgfile;
	}

	

	/**
	 * The dialog shows a centered white 20sp message under the app title. OK cancels it and, when
	 * task is true, finishes act, so act is only used in that case. _ctx must be able to host a
	 * window, such as an Activity, for show to succeed.
	 */
	public static void showDialog(final Activity act, Context _ctx, final String message ,final boolean task) {
	final AlertDialog alertDialog = new AlertDialog.Builder(_ctx).create();
	alertDialog.setTitle(_ctx.getString(R.string.alertLeonardo));
	TextView myMsg = new TextView(_ctx);
	myMsg.setText(message);
	LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	lastTxtParams.setMargins(0, 20, 0, 20);
	myMsg.setTextColor(_ctx.getResources().getColor(R.color.white));
	myMsg.setTextSize(20);
	myMsg.setLayoutParams(lastTxtParams);
	myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
	alertDialog.setView(myMsg);
	alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,	_ctx.getString(android.R.string.ok),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {
							dialog.cancel();
							if(task!=false)
							act.finish();
						}
					});
	alertDialog.show();

	}
	
	/**
	 * The scaled image fills 30% of the screen along the fitting side. If the image is wider than
	 * or equal to the screen's aspect ratio, width is matched; otherwise height is. Example on a
	 * 1080x1920 screen (ratio 0.5625): an 800x600 image (ratio 1.33) gets sc = 1080/800 × 0.3 =
	 * 0.405, giving 324x243. A 400x1000 image (ratio 0.4) gets sc = 1920/1000 × 0.3 = 0.576,
	 * giving 230x576 after int truncation.
	 */
	@SuppressLint("NewApi")
	private static Bitmap scaleImageBitmap(Bitmap bitmapFull,Context _context) {
		float btmWidth = bitmapFull.getWidth();
		float btmHeight = bitmapFull.getHeight();
		int newWidth, newHeight = 0;
		Bitmap imgScaledFile = null;

		float screenWidth;
		float screenHeight;
		Point size = new Point();
		WindowManager w = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);

		// Display.getSize exists only from API 13; older devices fall back to the deprecated width
		// and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
		}

		// Se l'immagine ha aspect ratio orizzontale o uguale allo schermo
		// scalo rispetto alla larghezza
		if (btmWidth / btmHeight >= screenWidth / screenHeight) {
			double sc = (double) screenWidth / (double) btmWidth;
			sc *= FACTOR_SCALE_BITMAP;
			newWidth = (int) (btmWidth * sc);
			newHeight = (int) (btmHeight * sc);
			imgScaledFile = Bitmap.createScaledBitmap(bitmapFull, newWidth,
					newHeight, true);
		} else if (btmWidth / btmHeight < screenWidth / screenHeight) {
			double sc = (double) screenHeight / (double) btmHeight;
			sc *= FACTOR_SCALE_BITMAP;
			newWidth = (int) (btmWidth * sc);
			newHeight = (int) (btmHeight * sc);
			imgScaledFile = Bitmap.createScaledBitmap(bitmapFull, newWidth,
					newHeight, true);
		}
		return imgScaledFile;

	}

	/**
	 * This dialog is the same as showDialog plus a Cancel button that only dismisses; only OK can
	 * finish act.
	 */
	public static void confirmDialog(final Activity act, Context _ctx, final String message ,final boolean task) {
		final AlertDialog alertDialog = new AlertDialog.Builder(_ctx).create();
		alertDialog.setTitle(_ctx.getString(R.string.alertLeonardo));
		TextView myMsg = new TextView(_ctx);
		myMsg.setText(message);
		LinearLayout.LayoutParams lastTxtParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lastTxtParams.setMargins(0, 20, 0, 20);
		myMsg.setTextSize(20);
		myMsg.setTextColor(_ctx.getResources().getColor(R.color.white));
		myMsg.setLayoutParams(lastTxtParams);
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		alertDialog.setView(myMsg);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,_ctx.getString(android.R.string.ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int which) {
								dialog.cancel();
								if(task!=false)
								act.finish();
								}
						});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,_ctx.getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						dialog.cancel();

					}
				});
		alertDialog.show();

	}
	
/**
 * hide keeps the dialog attached to its window, unlike dismiss, so it can be shown again later.
 */
public static void hideDialog(AlertDialog dialog) {
		
		dialog.hide();
	}
/**
 * Imposta l'animazione di fade in per le view passate come parametro
 * 
 * @param context
 * @param view
 *            oggetti a cui applicare la fade in
 */
public static void fadeInAnimation(Context context, View... view) {
	// The platform fade-in animation starts and the view is made visible, so a view that was
	// hidden appears gradually.
	for (View v : view) {
		v.startAnimation(AnimationUtils.loadAnimation(context,
				android.R.anim.fade_in));
		v.setVisibility(View.VISIBLE);
	}

}

/**
 * Imposta l'animazione di fade out per le view passate come parametro
 * 
 * @param context
 * @param view
 *            oggetti a cui applicare la fade out
 */
public static void fadeOutAnimation(Context context, View... view) {
	for (View v : view) {
		v.startAnimation(AnimationUtils.loadAnimation(context,
				android.R.anim.fade_out));
		// INVISIBLE keeps the view's layout space, unlike GONE, so surrounding views do not shift
		// when it fades out.
		v.setVisibility(View.INVISIBLE);
	}
}

/**
 * These are thin wrappers around android.util.Log at info level and, below, at error level.
 */
public static void LogCatMessage(String tag, String msg) {
	Log.i(tag,msg);
}

public static void LogCatMessageError(String tag, String msg) {
	Log.e(tag,msg);
}

/**
 * This loader differs from loadBitmap by decoding with power-of-two subsampling toward dimX by
 * dimY instead of screen-relative scaling. Large thumbnails are never decoded at full size here.
 */
public synchronized static Bitmap loadBitmapWithRealSize(String pstrPid,
		String dimension, final Resource res,Context _context, int dimX, int dimY) {

	Bitmap imgfile = null;

	InputStream is = null;
	BufferedInputStream bis = null;
	ByteArrayOutputStream baos = null;
	BufferedOutputStream bos = null;

	try {
		is = LeonardoPublicClient.getInstance(_context).getThumbnail(pstrPid,dimension);
		if (is == null)
			return null;
		else {
			bis = new BufferedInputStream(is, IO_BUFFER_SIZE);

			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);

			IOUtils.copy(bis, bos);
			bos.flush();
			byte imageBytesFile[] = baos.toByteArray();

			System.gc();
			imgfile = decodeSampledBitmapFromByteArray(imageBytesFile, dimX, dimY);
		}

	} catch (IOException e1) {
		e1.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		try {
			if (bis != null)
				bis.close();
			if (bos != null) {
				bos.flush();
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return imgfile;
}

/**
 * This is the first-element variant of loadBitmapWithRealSize, using getThumbnailFirstElement.
 */
public synchronized static Bitmap loadBitmapBollettinoWithRealSize(String pstrPid,
		String dimension, Context _context, int dimX, int dimY) {

	Bitmap imgfile = null;

	InputStream is = null;
	BufferedInputStream bis = null;
	ByteArrayOutputStream baos = null;
	BufferedOutputStream bos = null;

	try {

		is = LeonardoPublicClient.getInstance(_context).getThumbnailFirstElement(pstrPid,dimension);
		if (is == null)
			return null;
		else {
			bis = new BufferedInputStream(is, IO_BUFFER_SIZE);

			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);

			IOUtils.copy(bis, bos);
			bos.flush();
			byte imageBytesFile[] = baos.toByteArray();

			System.gc();
			imgfile = decodeSampledBitmapFromByteArray(imageBytesFile, dimX, dimY);
		}

	} catch (IOException e1) {
		e1.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		try {
			if (bis != null)
				bis.close();
			if (bos != null) {
				bos.flush();
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return imgfile;
}

/**
 * The application's stop flag is checked before the request, after the stream arrives, and before
 * copying; when it is set, whatever is open is closed and null is returned. The first cast sits
 * outside the try, so an application object that is not an OggBollettinoLoader throws
 * ClassCastException to the caller.
 */
public synchronized static Bitmap loadBitmapBollettinoWithRealSize2(String pstrPid,
		String dimension, Context _context, int dimX, int dimY) {

	Bitmap imgfile = null;

	InputStream is = null;
	BufferedInputStream bis = null;
	BufferedOutputStream bos = null;

	// Le richieste al server possono essere sospese: in tal caso si interrompe il caricamento
	if (((OggBollettinoLoader) _context.getApplicationContext())	    				
    				.isStopServerrequest() == true)
	    	return null;
	    else {
	    	try {

	    		is = LeonardoPublicClient.getInstance(_context).getThumbnailFirstElement(pstrPid,dimension);
	    		
	    		// The stream may already be open when the flag is set, so it is closed here; bis
	    		// and bos are still null, so the finally block closes nothing more.
	    		if (((OggBollettinoLoader) _context.getApplicationContext())	    				
	    				.isStopServerrequest() == true)
	    			{closeConnection(is, null);
	    			System.gc();
	    		    return null;}
	    		else	
	    		if (is == null)
	    			return null;
	    	
	    		else {
	    			bis = new BufferedInputStream(is, IO_BUFFER_SIZE);

	    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    	bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);

	    			if (((OggBollettinoLoader) _context.getApplicationContext())	    				
		    				.isStopServerrequest() == true)
	    			{closeConnection(bis, bos);
	    			System.gc();
	    		    return null;}
	    			else	{	    			
	    				// The copy cannot be interrupted: the stop flag is read only before it
	    				// starts, so a request stopped during the download still completes and
	    				// decodes.
	    				IOUtils.copy(bis, bos);
	    				bos.flush();
	    				byte imageBytesFile[] = baos.toByteArray();

	    			System.gc();
	    			imgfile = decodeSampledBitmapFromByteArray(imageBytesFile, dimX, dimY);
	    		}}

	    	} catch (IOException e1) {
	    		e1.printStackTrace();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} finally {
	    		// On the normal path and on exceptions, this closes the buffered streams; after
	    		// the second stop check, they were already closed, and closing them again has no
	    		// further effect.
	    		closeConnection(bis,bos);
	    	}
	    }
	return imgfile;
}

/**
 * The input is closed first and then the output is flushed and closed; an IOException while
 * closing the input skips the output. It is reentrant under the class lock, since synchronized
 * callers already hold it.
 */
private synchronized static void closeConnection(InputStream is, BufferedOutputStream bos)
{try {
	if (is != null)
		is.close();
	if (bos != null) {
		bos.flush();
		bos.close();
	}
} catch (IOException e) {
	e.printStackTrace();
}}

/**
 * The cover for the given year string comes from getBulletinsCover and is then subsampled toward
 * dimX by dimY.
 */
public synchronized static Bitmap loadBitmapBollettinoCoverWithRealSize(String anno, Context _context, int dimX, int dimY) {

	Bitmap imgfile = null;

	InputStream is = null;
	BufferedInputStream bis = null;
	ByteArrayOutputStream baos = null;
	BufferedOutputStream bos = null;

	try {

		is = LeonardoPublicClient.getInstance(_context).getBulletinsCover(anno);
		if (is == null)
			return null;
		else {
			bis = new BufferedInputStream(is, IO_BUFFER_SIZE);

			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos, IO_BUFFER_SIZE);

			IOUtils.copy(bis, bos);
			bos.flush();
			byte imageBytesFile[] = baos.toByteArray();

			System.gc();
			imgfile = decodeSampledBitmapFromByteArray(imageBytesFile, dimX, dimY);
		}

	} catch (IOException e1) {
		e1.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		try {
			if (bis != null)
				bis.close();
			if (bos != null) {
				bos.flush();
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	return imgfile;
}


/**
 * The first pass decodes only the bounds into outWidth and outHeight without allocating pixels,
 * and the second pass decodes with the chosen sample size. Undecodable bytes leave the bounds at
 * -1, so the sample size stays 1 and the final decode returns null; a null array throws on
 * res.length.
 */
public synchronized static Bitmap decodeSampledBitmapFromByteArray(byte[] res, int reqWidth, int reqHeight){
	// First decode with inJustDecodeBounds=true to check dimensions
	final BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	BitmapFactory.decodeByteArray(res, 0, res.length, options);

	// Calculate inSampleSize
	options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	// Decode bitmap with inSampleSize set
	options.inJustDecodeBounds = false;
	
	return BitmapFactory.decodeByteArray(res, 0, res.length, options);
}

/**
 * The sample size doubles while both halved dimensions, divided by it, stay above the request.
 * Example: 2000x1500 requested as 400x300 gives halves 1000 and 750; at 1, 1000>400 and 750>300,
 * so it becomes 2; at 2, 500>400 and 375>300, so it becomes 4; at 4, 187 is not above 300, so it
 * stops. The decode is then 500x375, still at least the requested size.
 */
public synchronized static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
	// Raw height and width of image
	final int height = options.outHeight;
	final int width = options.outWidth;
	int inSampleSize = 1;

	// Images already within the requested size keep a sample size of 1, so they are never
	// enlarged.
	if (height > reqHeight || width > reqWidth) {

		final int halfHeight = height / 2;
		final int halfWidth = width / 2;

		// Calculate the largest inSampleSize value that is a power of 2 and keeps both
		// height and width larger than the requested height and width.
		while ((halfHeight / inSampleSize) > reqHeight
				&& (halfWidth / inSampleSize) > reqWidth) {
			inSampleSize *= 2;
		}
	}

	return inSampleSize;
}


}
