/*
 * A RingItem for a photo album that stores a name and a path and shows the name as its display
 * text. Its bitmap is the MediaStore mini thumbnail for mRingItemBitmapId, loaded with purgeable
 * options. The fixed item and image sizes reach the base class through the overridden getters. A
 * null handler marks the item as fake. copy adds the name on top of the fields that RingItem.copy
 * handles.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

public class PhotoAlbum extends RingItem{
	private static final boolean DEBUG = false;
	
    //size parameter for multi_layered dress 
	public static final int WIDTH = 236;
	public static final int HEIGHT = 229;
	public static final int IMAGE_WIDTH = 228;
    public static final int IMAGE_HEIGHT = 213;
	protected int getWidth() {return WIDTH;}
	protected int getHeight() {return HEIGHT;}
	protected int getImageWidth() {return IMAGE_WIDTH;}
	protected int getImageHeight() {return IMAGE_HEIGHT;}
	
	private static final String TAG = "PhotoAlbum";
	
	private static float IMAGE_LEFT_PADDING = 0.0f;
	private static float IMAGE_TOP_PADDING = 9.0f;

	
	
	private String mName = null;
	private String mPath = null;	
	private boolean mIsFakeItem = false;

	public PhotoAlbum(Handler handler) 
	{
		super(handler);
		
		// Both draw points start at the padding until setupBitmap centres an actual image.
		mDrawPoints[0].set(IMAGE_LEFT_PADDING, IMAGE_TOP_PADDING);
		mDrawPoints[1].set(IMAGE_LEFT_PADDING, IMAGE_TOP_PADDING);
		
		if(handler == null){
			mIsFakeItem = true; 
		}
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}

	@Override
	protected void recycle()
	{
		super.recycleRingItem();
	}
	
    @Override
    protected String getDisplayText() 
    {
        return mName;
    }

    public void setPath(String path)
    {
    	mPath = path;
    }
    
    public String getPath()
    {
    	return mPath;
    }
    
    
   @Override
	protected Bitmap loadBitmap(ContentResolver contentResolver) 
	{
	   
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Lets the system reclaim the thumbnail's pixel memory when it runs low.
        opt.inPurgeable = true;
		Uri  uri = Uri.parse("content://media/external/images/media/" + mId);
		
		return MediaStore.Images.Thumbnails.getThumbnail(contentResolver, mRingItemBitmapId,
																   MediaStore.Images.Thumbnails.MINI_KIND, opt);
	}
	
	/**
	 * Scales the bitmap into the 228 by 213 image area and centres it: a result of 200 by 213
	 * gives left (228 - 200) / 2 + 0 = 14 and top 0 + 9 = 9. Without a bitmap the full area is
	 * used, so the position is just the padding.
	 */
	private Bitmap setupBitmap(Bitmap bitmap) {
		Bitmap bmImage = null;
		if (bitmap != null)
			bmImage = scaleBitmapToFit(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT,
					0);
		int bitmapWidth = IMAGE_WIDTH;
		int bitmapHeight = IMAGE_HEIGHT;
		if (bmImage != null) {
			bitmapWidth = bmImage.getWidth();
			bitmapHeight = bmImage.getHeight();
		}
		float imageLeft = (IMAGE_WIDTH - bitmapWidth) / 2.0f
				+ IMAGE_LEFT_PADDING;
		float imageTop = (IMAGE_HEIGHT - bitmapHeight) / 2.0f
				+ IMAGE_TOP_PADDING;
		mDrawPoints[0].set(imageLeft, imageTop);
		mDrawPoints[1].set(imageLeft, imageTop);
		return bmImage;
	}

   
   protected void copy(RingItem src)
   {
	   super.copy(src);
	   // The name is copied only when the source is also a PhotoAlbum.
	   if( src != null && src instanceof PhotoAlbum)
	   {
		   PhotoAlbum photoAlbum = (PhotoAlbum) src;
		   this.mName = photoAlbum.getName();
	   }
   }
   

}
