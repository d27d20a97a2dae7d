/*
 * Describes one music album as a ring item: a title used as its display text, fixed item and image
 * sizes, and an artwork loader. loadBitmap appends the inherited mId to the media provider's
 * album-art URI and opens that entry read-only through a file descriptor. It decodes the artwork
 * with SafeBitmapUtility and returns null when the provider has no artwork.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MusicAlbum extends RingItem {
	private final static String TAG = "MusicAlbum";
	private final static boolean DEBUG = false;
	
	/**
	 * The item is drawn at 236 by 229, and its image area is a 213 by 213 square.
	 */
	public final static int WIDTH = 236;
	public final static int HEIGHT = 229;
	
	private static float IMAGE_LEFT_PADDING = 15.0F; 
	private static float IMAGE_TOP_PADDING = 9.0F;
	
	public final static int IMAGE_WIDTH = 213;
	public final static int IMAGE_HEIGHT = 213;
	
	private String mTitle = null;
	private boolean mIsFakeItem = false;

	private final static Uri MUSIC_ALBUM_ARTWORK_URI = Uri.parse("content://media/external/audio/albumart");
	
	public MusicAlbum() {
		super(null);
	}

	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	@Override
	protected void recycle() {
	}

	@Override
	protected int getWidth() {
		return WIDTH;
	}

	@Override
	protected int getHeight() {
		return HEIGHT;
	}
	
	@Override
	protected int getImageWidth() {
		return IMAGE_WIDTH;
	}
	
	@Override
	protected int getImageHeight() {
		return IMAGE_HEIGHT;
	}

	@Override
	protected String getDisplayText() {
		return mTitle;
	}
	
	@Override
	protected Bitmap loadBitmap(ContentResolver contentResolver) {
		Bitmap image = null;
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A purgeable bitmap lets the system reclaim its pixel memory and decode it again when
		// needed, which helps when many album images are held at once.
		opt.inPurgeable = true;
		
		Uri uri = ContentUris.withAppendedId(MUSIC_ALBUM_ARTWORK_URI, mId);
		
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			
			try {
				// An album without artwork makes this throw FileNotFoundException. That is logged
				// and null is returned, and the finally block closes any descriptor that was
				// opened.
				fd = contentResolver.openFileDescriptor(uri, "r");

				image = SafeBitmapUtility.createFromFileDescriptor(fd.getFileDescriptor(), null, opt);
				
			} catch (FileNotFoundException ex) {
				Log.w(TAG, "Can't open file descriptor.", ex);
			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
						Log.w(TAG, "Cannot find file with uri:" + uri);
					}
				}
			}
		}
		
		return image;	
	}
	
	
	private Bitmap setupBitmap(Bitmap src) {
		return null;
	}
}
