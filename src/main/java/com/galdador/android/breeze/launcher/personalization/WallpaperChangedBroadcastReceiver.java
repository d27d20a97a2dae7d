/*
 * Tracks the wallpaper's desired minimum size. When a change broadcast keeps that size, it saves
 * the current wallpapers as defaults unless the self-change flag is set. Size and flag are static,
 * and the constructor makes each new instance the one getInstance returns, so all instances share
 * them. A size change only records the new size, and both paths clear the flag, so it covers one
 * broadcast.
 */
package com.galdador.android.breeze.launcher.personalization;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WallpaperChangedBroadcastReceiver extends BroadcastReceiver {
	public final static String TAG = "WallpaperChangedBroadcastReceiver";
	private static WallpaperChangedBroadcastReceiver mInstance = null;
	private static int mWallpaperWidth;
	private static int mWallpaperHeight;
    private static boolean mWallpaperChangedFromOurself = false;

	public static WallpaperChangedBroadcastReceiver getInstance() {
		if(mInstance == null) {
			mInstance = new WallpaperChangedBroadcastReceiver();
		}
		return mInstance;
	}
	
	public WallpaperChangedBroadcastReceiver() {
	    mInstance = this;
	}
	
    /**
     * Seeds the size that later change broadcasts compare against; boot completion does the same.
     */
    public void init(Context context) {
    	WallpaperManager wm = WallpaperManager.getInstance(context);
    	mWallpaperWidth = wm.getDesiredMinimumWidth();
    	mWallpaperHeight = wm.getDesiredMinimumHeight();
    }
	
    /**
     * When true, the next same-size change broadcast skips saving.
     */
    public void setChangedFromOurselfFlag(boolean success) {
        mWallpaperChangedFromOurself = success;
    }
    
    public boolean getChangedFromOurselfFlag() {
        return mWallpaperChangedFromOurself;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	Log.i("AcerLauncher", TAG +"Got intent = " + action);
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

		 	WallpaperManager wm = WallpaperManager.getInstance(context);
			mWallpaperWidth = wm.getDesiredMinimumWidth();
			mWallpaperHeight = wm.getDesiredMinimumHeight();
		 	
		} else if (action.equals(Intent.ACTION_WALLPAPER_CHANGED)){

		 	WallpaperManager wm = WallpaperManager.getInstance(context);
			int width = wm.getDesiredMinimumWidth();
			int height = wm.getDesiredMinimumHeight();
		 	// Example: with 960x800 recorded, a broadcast still reporting 960x800 counts as a new
		 	// image, while 480x800 is only stored.
		 	if (width == mWallpaperWidth && height == mWallpaperHeight) { //wallpaper is changed
				if (!mWallpaperChangedFromOurself)
				    WallpaperUtils.saveCurrentWallpapersAsDefaultWallpaper(context);
			    else 
			        Log.i("AcerLauncher", TAG + "Wallpaper change by ourself, don't save current wallpaper");
		        mWallpaperChangedFromOurself = false;
		 	} else { //wallpaper size is changed, only remember the new size
		 		mWallpaperWidth = width;
		 		mWallpaperHeight = height;
		 		mWallpaperChangedFromOurself = false;
		 	}
		} 
	}
}
