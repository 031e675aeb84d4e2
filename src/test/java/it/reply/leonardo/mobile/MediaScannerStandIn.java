/*
 * Stand-in for the device's media provider, which Robolectric lacks: Android asks it to scan the
 * camera's output file when an app with an old target SDK starts a capture intent with a file
 * Uri. It answers with the file's own Uri.
 */
package it.reply.leonardo.mobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * Only call does any work. query, getType and insert answer null, and delete and update answer 0,
 * so any use of them finds nothing.
 */
public class MediaScannerStandIn extends ContentProvider {

	public static void install() {
		Robolectric.setupContentProvider(MediaScannerStandIn.class, MediaStore.AUTHORITY);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		// Returning true reports the provider as loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
