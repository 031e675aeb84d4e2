/*
 * Loads one bollettino image in the background for BeniImageAdapter. It takes pid, Context and
 * adapter in that order. It requests a width of 85% of the screen through
 * Utils.loadBitmapBollettino. It returns the result to the adapter's setImage on the UI thread.
 */
package it.reply.leonardo.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.reply.leonardo.mobile.model.BeneBollettinoBean;
import it.reply.leonardo.mobile.utils.Utils;

final class ImageBeneLoaderAdapter extends AsyncTask<Object, BeneBollettinoBean, Bitmap> {
    private String pid;
    private Context _context;
    private BeniImageAdapter mAdapter;

    @Override
    protected Bitmap doInBackground(Object... params) {
        pid = (String) params[0];
        _context = (Context) params[1];
        mAdapter = (BeniImageAdapter) params[2];
        
        // Multiplying before dividing keeps integer precision, e.g. 1080 * 85 / 100 = 918 pixels.
        int screenWidth = (_context.getResources().getDisplayMetrics().widthPixels) * 85 / 100;
        
        Bitmap bitmap = Utils.loadBitmapBollettino(pid, screenWidth+"", _context);

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result still reaches setImage, which frees the pid so getView tries it again.
        mAdapter.setImage(pid, result);
    }
}
