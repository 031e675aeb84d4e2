/*
 * Reads an image stream fully into memory and passes the bytes to
 * Utils.decodeSampledBitmapFromByteArray for the sampling.
 */
package it.reply.leonardo.mobile.model;

import android.graphics.Bitmap;

import it.reply.leonardo.mobile.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Decodes an image stream sampled down to about the requested size.
 */
public class BitmapHelper {

	/**
	 * Reads the whole stream, closing it when closeStream is true, and decodes it sampled so that
	 * it is not much larger than reqWidth by reqHeight. A stream that can't be read gives null.
	 */
	public static Bitmap decodeFile(InputStream is, int reqWidth, int reqHeight, boolean closeStream) {
		try {
			byte[] bytes = IOUtils.toByteArray(is);
			if (closeStream) {
				// If closing fails, the bytes already read are dropped and null is returned. When
				// closeStream is false, the caller still owns the stream.
				is.close();
			}
			return Utils.decodeSampledBitmapFromByteArray(bytes, reqWidth, reqHeight);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
