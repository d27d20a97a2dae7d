/*
 * Represents one video in the media ring, holding its title and the fixed frame and image-area
 * sizes the ring draws with. loadBitmap fetches the video's small MediaStore thumbnail, and
 * setupBitmap scales a bitmap into the image area and moves both draw points so the image sits
 * centred there. copy extends the base copy with the title.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

public class VideoAlbum extends RingItem{
	private static final boolean DEBUG = false;
	private static final String TAG = "VideoAlbum";
    
    private String mTitle = null;
    private boolean mIsFakeItem = false;

    public final static int WIDTH = 236;
    public final static int HEIGHT = 229;
    public final static int IMAGE_WIDTH = 228;
    public final static int IMAGE_HEIGHT = 213;

    private static float IMAGE_LEFT_PADDING = 0f; 
	private static float IMAGE_TOP_PADDING = 9f; 
    
    public VideoAlbum(){
    	super(null);
        // Both draw points start at the image area's top-left, (0, 9), before any bitmap has been
        // centred.
        mDrawPoints[0].set(IMAGE_LEFT_PADDING , IMAGE_TOP_PADDING);
        mDrawPoints[1].set(IMAGE_LEFT_PADDING , IMAGE_TOP_PADDING);
        
    }
    
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	protected void recycle(){
		super.recycleRingItem();
	}

	protected int getWidth() {
		return WIDTH;
	}
	
	protected int getHeight() {
		return HEIGHT;
	}
	
	protected int getImageWidth() {
		return IMAGE_WIDTH;
	}
	
	protected int getImageHeight() {
		return IMAGE_HEIGHT;
	}
	
	protected String getDisplayText(){
		return mTitle;
	}
	
	/**
	 * Uses mId as the video's MediaStore id and asks for its MINI_KIND thumbnail. Any Throwable,
	 * OutOfMemoryError included, is logged and gives null, as does an item marked fake, so callers
	 * must handle null.
	 */
	protected Bitmap loadBitmap(ContentResolver cr){
    	Bitmap bitmap = null;
    	if (!mIsFakeItem){
	    	Bitmap tempBitmap = null;
	    	
	        long origId = mId;

	        long rowId = mRingItemBitmapId;
	        
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inSampleSize = 1;
	        opt.inPurgeable = true;

	        try{
	        	tempBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, origId, MediaStore.Video.Thumbnails.MINI_KIND, null);
	        }catch(Throwable ex){
	        	Log.e(TAG, "miniThumbBitmap got exception", ex);
	        	tempBitmap = null;
	        }
	        
	        bitmap = tempBitmap;
    	}
        return bitmap;
	}
	
	private Bitmap setupBitmap(Bitmap tempBitmap){

	    Bitmap storedBitmap = null;

	    if (tempBitmap != null){
	    	storedBitmap = RingItem.scaleBitmapToFit(tempBitmap, IMAGE_WIDTH, IMAGE_HEIGHT, 0);
	    }
	    
        int imageWidth = IMAGE_WIDTH;
        int imageHeight = IMAGE_HEIGHT;
	    
	    // With no bitmap the full 228x213 size is used, so the centring offsets are zero and the
	    // points stay at (0, 9).
	    if (storedBitmap != null){
	    	imageWidth = storedBitmap.getWidth();
	    	imageHeight = storedBitmap.getHeight();
	    }
	    
	    // center the image inside the image area
	    float x = IMAGE_LEFT_PADDING + (IMAGE_WIDTH - imageWidth)/2f;
	    // Example: a scaled bitmap of 228x128 gives x = 0 + 0/2 = 0 and y = 9 + (213 - 128)/2 =
	    // 51.5.
	    float y = IMAGE_TOP_PADDING + (IMAGE_HEIGHT - imageHeight)/2f;
        mDrawPoints[0].set(x ,y);
        mDrawPoints[1].set(x, y);
	    
		return storedBitmap;
	}

	
	@Override
	protected void copy(RingItem item) {
		super.copy(item);
		// The title is copied only from another VideoAlbum. Other item types pass on just the base
		// fields.
		if (item != null && item instanceof VideoAlbum){
			VideoAlbum videoAlbum = (VideoAlbum)item; 
			mTitle = videoAlbum.getTitle();
		}
	}

}
