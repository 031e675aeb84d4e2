/*
 * Loads one gallery image in the background for ImageAdapter. It takes pid, Context, Resource and
 * adapter in that order. It asks Utils.loadBitmap for a width of 85% of the screen and returns the
 * bitmap to setImage on the UI thread.
 */
package it.reply.leonardo.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.utils.Utils;

final class ImageLoaderAdapter extends AsyncTask<Object, Resource, Bitmap> {
    private String pid;
    private Context _context;
    private Resource res;
    private ImageAdapter mAdapter;

    @Override
    protected Bitmap doInBackground(Object... params) {
        pid = (String) params[0];
        _context = (Context) params[1];
        res = (Resource) params[2];
        mAdapter = (ImageAdapter) params[3];
        
        // Multiplying before dividing keeps integer precision, e.g. 720 * 85 / 100 = 612 pixels,
        // passed on as a string.
        int screenWidth = (_context.getResources().getDisplayMetrics().widthPixels) * 85 / 100;
        
        Bitmap bitmap = Utils.loadBitmap(res.getPid(), screenWidth+"", res, _context);

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result still reaches setImage, which frees the pid so getView tries it again.
        mAdapter.setImage(pid, result);
    }
}
