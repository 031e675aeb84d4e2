package it.reply.leonardo.mobile.session;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * La classe si occupa del mantenere le variabili in memoria e servono in maggioni
 * nel caso si voglia creare un file di cache al posto di avere liste di immagini
 * in questo modo quando le immagini devono essere inserite sullo spinner e altro serve solo indicare
 * la chiave in modo da recuperare la bitmap corretta
 *
 */
public class BitmapCacheResolver {
	private static BitmapCacheResolver bitmapResolver;
	private static LruCache<String, Bitmap> listCache;
	/**
	 * Heap limit in kilobytes; for example a 64 MB heap gives 65536, so cacheSize is 8192 KB.
	 */
	static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	
    // Use 1/8th of the available memory for this memory cache.
    static final int cacheSize = maxMemory / 8;
	
	/**
	 * Vengono ceate e apparecchiate le liste!!
	 */
	public BitmapCacheResolver(){
		if(listCache==null) {
			// Created only when no cache exists, so a new instance reuses the shared static cache.
			listCache = new LruCache<String, Bitmap>(cacheSize) {

				// sizeOf must return kilobytes to match cacheSize, or eviction would happen at the
				// wrong point.
				@SuppressLint("NewApi")
				@Override
				protected int sizeOf(String k, Bitmap bitmap) {
		            // The new size we're returning is in kilobytes
		            return bitmap.getByteCount() / 1024;
				}
				
			};
		}	
	}
	
	/**
	 * Si vuole istanziare una sola volta la classe
	 * @return
	 */
	public static BitmapCacheResolver getInstance(){
		// After removeList the cache is gone, so a new resolver is built here; callers must go
		// through getInstance again before adding or reading.
		if(bitmapResolver==null || listCache==null){
			bitmapResolver = new BitmapCacheResolver();
		}
		return bitmapResolver;
	}
	
	/**
	 * Le liste vengono eleminate dalla memoria!!!
	 */
	public void removeList(){
		listCache= null;
	}
	
	/**
	 * Si occupa di salvare la bitmap con la key assegnata in modo da tenerla sempre 
	 * rintracciabile e conservata in memoria
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is never replaced, and null keys or bitmaps are skipped.
        if (getBitmapFromMemCache(key) == null) {
        	if(bitmap!=null && key!=null){
	        	listCache.put(key, bitmap);
        	}
        }
    }
	
	/**
	 *  Si legge in memoria la bitmap
	 * @param key
	 * @return
	 */
    public Bitmap getBitmapFromMemCache(String key) {
    	Bitmap bitmap=null;
    	// A null key returns null without touching the cache.
    	if(key!=null){
    		bitmap = listCache.get(key);
    	}
        return bitmap;
    }
}
