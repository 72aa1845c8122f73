/*
 * Keeps Volley image-loader bitmaps in a size-bounded LRU disk cache under the app's internal
 * cache directory. Each entry holds two values: the write time in milliseconds and the compressed
 * bitmap. putBitmap writes both through writeBitmapToFile and then commits; getBitmap reads the
 * time first and drops entries older than a week before decoding the image. Every lookup method
 * replaces the incoming key with the decimal string of its hashCode, so all of them must apply the
 * same mapping.
 */
package com.elnotor.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class DiskLruImageCache implements ImageLoader.ImageCache {
	
	static private final String TAG = "DiskLruImageCache";
	static private final int APP_VERSION = 1;
	/**
	 * Each entry has two values, read and written at index 0 (timestamp) and index 1 (bitmap).
	 */
	static private final int VALUE_COUNT = 2;
	/**
	 * One week in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000.
	 */
	static private final long EXPIRED_TIMER_INTERVAL = 1000L*60*60*24*7;
	static private int IO_BUFFER_SIZE = 8 * 1024;
		
	private DiskLruCache mDiskCache;
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	private int mCompressQuality = 100;
	
	/**
	 * If opening fails, the IOException is caught and ignored. mDiskCache then stays null, format
	 * and quality keep their JPEG/100 defaults, and putBitmap stores nothing.
	 */
	public DiskLruImageCache( Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality ) {
		try { 
			final File diskCacheDir = getDiskCacheDir(context, uniqueName );
			mDiskCache = DiskLruCache.open( diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize );
			mCompressFormat = compressFormat;
			mCompressQuality = quality;
		} catch (IOException e) {		
		}
	}
	
	/**
	 * Returns compress's result, which decides between commit and abort in putBitmap. Both streams
	 * are closed in finally, even when compression throws.
	 */
	private boolean writeBitmapToFile( Bitmap bitmap, DiskLruCache.Editor editor )
			throws IOException, FileNotFoundException {
		OutputStream out = null;
		DataOutputStream dataOutputStream = null;
		try {        
			final Date date = new Date();

			// value 0: time the entry was written, value 1: compressed bitmap
			dataOutputStream = new DataOutputStream(editor.newOutputStream(0)); 
			// This writes eight big-endian bytes, which getBitmap reads back with readLong.
			dataOutputStream.writeLong(date.getTime());

			out = new BufferedOutputStream( editor.newOutputStream( 1 ), IO_BUFFER_SIZE);        
			return bitmap.compress( mCompressFormat, mCompressQuality, out );
		} finally {
			if (dataOutputStream != null) {
				dataOutputStream.close();
			}
			if ( out != null ) {
				out.close();
			}
		}
	}

	private File getDiskCacheDir(Context context, String uniqueName) {    
		final String cachePath = context.getCacheDir().getPath();

		// The result is a subfolder of the internal cache directory named uniqueName, for example
		// cacheDir/images for "images".
		return new File(cachePath + File.separator + uniqueName);
	}
	
	@Override
	public void putBitmap( String key, Bitmap data ) {	    
		key = Integer.toString(key.hashCode()); // workaround exceptions "illegal keys"
		DiskLruCache.Editor editor = null;
		try {        
			// A cache that could not be opened keeps nothing.
			if ( mDiskCache == null ) {
				return;
			}
			// edit returns null while another editor holds this key, so a concurrent put is
			// dropped rather than waited for.
			editor = mDiskCache.edit( key );
			if ( editor == null ) {
				return;
			}

			if( writeBitmapToFile( data, editor ) ) {                
				mDiskCache.flush();
				editor.commit();    
				Log.v(TAG, "image put on disk cache " + key);
			} else {
				editor.abort();
				Log.v(TAG, "ERROR on: image put on disk cache " + key);
			}   
		} catch (IOException e) {	        
			// Aborting releases the key so a later edit of it can succeed. A failure of the abort
			// itself is ignored.
			Log.v(TAG, "ERROR on: image put on disk cache " + key);
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			}	        
		}

	}

	@Override
	public Bitmap getBitmap(String key) {

		Bitmap bitmap = null;
		key = Integer.toString(key.hashCode()); // workaround exceptions "illegal keys"
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get( key );
			if ( snapshot != null ) {
				DataInputStream dataIn = new DataInputStream(snapshot.getInputStream(0));
				if (dataIn != null) {
					Date date = new Date(dataIn.readLong());
					Date currentDate = new Date();
					// For example, an entry written 8 days ago has an age of 691,200,000 ms, which
					// exceeds 604,800,000. The entry is removed and null is returned, and the
					// snapshot is still closed in finally.
					if(((currentDate.getTime()) - (date.getTime())) > EXPIRED_TIMER_INTERVAL) {
						Log.v(TAG, "bitmap expired");
						mDiskCache.remove(key);
						mDiskCache.flush();
						return null;
					}
				}
				
				final InputStream in = snapshot.getInputStream( 1 );
				if ( in != null ) {
					final BufferedInputStream buffIn = new BufferedInputStream( in, IO_BUFFER_SIZE );   
					// decodeStream yields null for data it cannot decode, and that null is
					// returned just like a miss.
					bitmap = BitmapFactory.decodeStream( buffIn );        
				}     
			}
		} catch ( IOException e ) {
		} catch(Exception e) {
		} finally {
			if ( snapshot != null ) {
				snapshot.close();
			}
		}

		Log.v(TAG, bitmap== null ? "" : "image read from disk " + key);

		return bitmap;
	}
	
	public boolean containsKey( String key ) {

		key = Integer.toString(key.hashCode()); // same key form as putBitmap and getBitmap
		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskCache.get( key );
			// Only presence is checked, so an expired entry still counts as contained until
			// getBitmap removes it.
			contained = snapshot != null;
		} catch ( IOException e ) {
		} finally {
			if ( snapshot != null ) {
				snapshot.close();
			}
		}

		return contained;

	}

	public void clearCache() {
		Log.v(TAG, "disk cache CLEARED");
		try {
			mDiskCache.delete();
			// delete closes the cache, so it is opened again, empty, for the next puts.
			mDiskCache = DiskLruCache.open(mDiskCache.getDirectory(), APP_VERSION, VALUE_COUNT, mDiskCache.getMaxSize());
		} catch(IOException e) {}
	}

	public File getCacheFolder() {
		return mDiskCache.getDirectory();
	}
	
}
