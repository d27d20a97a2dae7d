/*
 * Shows a Photo/Music/Video media panel: an option switch picks the type, and an item browser
 * lists that type's media with thumbnails. Three media managers report lists through
 * onGetMediaInfo and thumbnails through onDrawBitmap. Both callbacks hand their data to the
 * handler, which fills per-type slot arrays in setMediaInfo and drawBitmap. The slot arrays (ids,
 * browser items, bitmaps, media records, load state) are indexed [type][offset] and must stay in
 * step. Thumbnails are kept only in a window around the current item, which onScrollingAt refills
 * and trims. initComponent creates the switch, managers, arrays and registrations the other
 * methods use, and destroy undoes those registrations.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.InteractionCallback;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.Item;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.ItemBrowser;

import java.util.ArrayList;

public class MediaPanelView extends AbsoluteLayout implements
										OptionButton.Callback,
										View.OnClickListener,
										MusicManager.Callback,
										VideoManager.Callback,
										PhotoManager.Callback,
										InteractionCallback{
	private final static String TAG = "MediaPanel";
	private final static boolean DEBUG = false;

	public static final int OPTION_BUTTON_WIDTH = 65;
	public static final int OPTION_BUTTON_HEIGHT = 55;
	public static final int OPTION_SWITCH_X = 269;
	public static final int OPTION_SWITCH_Y = 16;
	/**
	 * Three buttons side by side, so 65*3 = 195 pixels wide.
	 */
	public static final int OPTION_SWITCH_WIDTH = OPTION_BUTTON_WIDTH*3;
	public static final int OPTION_SWITCH_HEIGHT = OPTION_BUTTON_HEIGHT;

	public static final int THUMB_WIDTH = 279;
	public static final int THUMB_HEIGHT = 279;
	public static final int TITLE_FONT = 18;
	public static final int TYPE_FONT = 18;

    /**
     * These values are row indexes into every [type][offset] array and into DEFAULT_ICON and
     * TITLE; ALL_TYPE_ALBUM is not a row and only selects "every row" in loading and release.
     */
    public static final int PHOTO_ALBUM = 0;
    public static final int MUSIC_ALBUM = 1;
    public static final int VIDEO_ALBUM = 2;
    public static final int ALL_TYPE_ALBUM = 3;

	public static final int ALL = 0;
	public static final int IMAGE = 1;

	/**
	 * One row per single media type, and MAX_COL slots per row; slot MAX_COL-1 (1599) is reserved
	 * for the "More..." item.
	 */
	public static final int MAX_ROW = 3;
	public static final int MAX_FETCH_COUNT = 1600;
	public static final int MAX_COL = 1600;

	/**
	 * DtoP multiplies by 1.0, so these sizes stay as given: DtoP(102) is 102.
	 */
	public static final int FRAME_WIDTH = DtoP(102);
	public static final int FRAME_HEIGHT = DtoP(102);

	public static final int PADDING_LEFT = DtoP(10);
	public static final int PADDING_RIGHT = DtoP(19);

	public static final int TITLE_TEXT_WIDTH = DtoP(200);
	public static final int SUBJECT_TEXT_HEIGHT = DtoP(22);
	public static final int SUBJECT_TEXT_PADDING = DtoP(10);


	/**
	 * onScrollingAt keeps thumbnails for slots offset-5 up to offset+5, eleven slots in all.
	 */
	public static final int SLIDING_WINDOW_BACKWARD = 5;
	public static final int SLIDING_WINDOW_FORWARD = 6;

	/**
	 * Load states held in mSlidingWindow for each slot.
	 */
	public static final int NOT_LOADED = 0;
	public static final int LOADING = 1;
	public static final int LOADED = 2;

	public static final int NOT_SPECIFIED = -1;

	/**
	 * Indexed by media type, and decoded once into mDefaultIconBitmap as the placeholder image.
	 */
	public static final int[] DEFAULT_ICON = {
		R.drawable.mediapanel_picturesdefaulticon,
		R.drawable.mediapanel_musicdefaulticon,
		R.drawable.mediapanel_videosdefaulticon
		};

	/**
	 * Passed to a manager's itemClicked in place of a media id when the "More..." slot is clicked.
	 */
	public static final int GO_TO_VIEW_ALL = -10;
	/**
	 * Order matches the type constants; onSwitch compares the switch text against these exact
	 * labels.
	 */
	public static String[] SWITCH_TEXT = {
		"Photo",
		"Music",
		"Video"
	};

	public static int[] SWITCH_RESID_N = {
		R.drawable.media_photobtn_n,
		R.drawable.media_musicbtn_n,
		R.drawable.media_videobtn_n
		};
	public static int[] SWITCH_RESID_H = {
		R.drawable.media_photobtn_h,
		R.drawable.media_musicbtn_h,
		R.drawable.media_videobtn_h
		};

	public static int[] SWITCH_BUTTON_FONT_COLOR = {
		0xFFFFFFFF,
		0xFFFFFFFF,
		0xFFFFFFFF
		};
	
	/**
	 * Browser found in the layout by id; setMediaInfo adds items to it and releaseMediaDataMain
	 * removes them by item id.
	 */
	public ItemBrowser mSwitchViewr = null;
	
	private OptionButton mOptionButtonSwitch;

	/** To avoid reloading the same type of photo data over again */
	private int mLoadedMedia = -1;
	public static interface MediaPanelStatusCallback
	{
		public void onMediaReady( boolean ready );
	}
	/**
	 * Static, so one listener is shared by every instance and the last registration replaces the
	 * earlier one.
	 */
	private static MediaPanelStatusCallback mMediaPanelStatusCallback;
	

	
	public MediaPanelView(Context context) {
		super(context);
	}
	
	public MediaPanelView(Context context, AttributeSet set) {
		super(context,set);
	}

	//media info store for 3 medias(0 = Picture, 1 = MUSIC, 2 = VIDEO)
	private long[][] mId;
	/**
	 * Browser items per slot, created in setMediaInfo; the last slot holds the "More..." item.
	 */
	private Item[][] mImageItem;
	private Typeface tfFrutbl;
	private Typeface tfFrutl;
	/**
	 * Static, so each initComponent call overwrites the titles for all instances.
	 */
	public static String[] TITLE;

	private int[] mOffset = {0,0,0};
	/**
	 * Lets only the first thumbnail-success broadcast trigger the video reload.
	 */
	private boolean mNeedReload = true;
	/**
	 * Starts true so the first load of each type asks its manager for a fresh list.
	 */
	private boolean[] mChanged = {true, true, true};
	private LinearLayout mMediaPanelView = null;
	private LinearLayout mMediaGridView = null;
	private MusicManager mMM = null;
	private VideoManager mVM = null;
	private PhotoManager mPM = null;
	private Bitmap[][] mBitmap = null;
	public static final String MEDIA_STORE_INTERNAL_VOLUME = "internal";
	public static final String MEDIA_STORE_EXTERNAL_VOLUME = "external";
	/**
	 * Placeholder bitmaps that stand in for thumbnails that have not arrived or were recycled.
	 */
	private Bitmap[] mDefaultIconBitmap = new Bitmap[3];
	/**
	 * Media record per slot; onScrollingAt takes these to build the thumbnail request queue.
	 */
	private RingItem[][] mDataArray = new RingItem[MAX_ROW][MAX_COL];
	/**
	 * NOT_LOADED, LOADING or LOADED per slot, so a thumbnail already requested is not queued
	 * again.
	 */
	private int[][] mSlidingWindow = new int[MAX_ROW][MAX_COL];
	
	/**
	 * Needs the layout children inflated first, because the browser is looked up by id and used
	 * right away; a null lookup would fail on the next call.
	 */
	public void initComponent(Context context)
	{	
		AbsoluteLayout al = (AbsoluteLayout)findViewById(R.id.mainview);

		mOptionButtonSwitch = new OptionButton(
			context.getApplicationContext(),
			SWITCH_TEXT,
			SWITCH_RESID_N,
			SWITCH_RESID_H,
			new int[] {OPTION_SWITCH_WIDTH,OPTION_SWITCH_HEIGHT},
			new int[] {OPTION_BUTTON_WIDTH, OPTION_BUTTON_HEIGHT}
			);
		// The switch ends up on Photo: MUSIC_ALBUM is selected before the view is added and
		// PHOTO_ALBUM after.
		mOptionButtonSwitch.registerOnSwitch(this);
		mOptionButtonSwitch.setSelection(MUSIC_ALBUM);

		AbsoluteLayout.LayoutParams lpOptionButtonSwitch
			= new AbsoluteLayout.LayoutParams(
							OPTION_SWITCH_WIDTH,
						    OPTION_SWITCH_HEIGHT,
							OPTION_SWITCH_X,
							OPTION_SWITCH_Y);

		if(mOptionButtonSwitch.getParent() == null)
			addView(mOptionButtonSwitch, lpOptionButtonSwitch);

		mOptionButtonSwitch.setSelection(PHOTO_ALBUM);

		// Top padding of 100 and a wheel to position 0 start the browser at its first item.
		mSwitchViewr = (ItemBrowser)findViewById(R.id.switch_viewr);
		mSwitchViewr.registerInteractionCallback( this );
		mSwitchViewr.setItemBrowserPadding(0,100,0,0);
		mSwitchViewr.wheelTo(0, true, false, 0);

	    //Font setting
	    tfFrutbl = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/Frutbl.ttf");
		tfFrutl = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "font/Frutl.ttf");

	    // Titles follow the type order: 0 picture, 1 music, 2 video.
	    TITLE = new String[3];
	    TITLE[0] = getResources().getString(R.string.picture);
	    TITLE[1] = getResources().getString(R.string.music);
	    TITLE[2] = getResources().getString(R.string.video);
		
	    //Get all default icon bitmap
	    for (int i=0;i<mDefaultIconBitmap.length;i++){
	    	mDefaultIconBitmap[i]=BitmapFactory.decodeResource(getResources(),DEFAULT_ICON[i]);
        }

		// Arrays survive a repeated call, but every id is reset to -1 below, marking all slots
		// empty.
		if(null == mImageItem)
			mImageItem = new Item[MAX_ROW][MAX_COL];

		if(null == mBitmap)
			mBitmap = new Bitmap[MAX_ROW][MAX_COL];

		if(null == mId)
			mId = new long[MAX_ROW][MAX_COL];

		for(int i = 0; i < MAX_ROW; i++)
			for(int j = 0; j < MAX_COL; j++)
				mId[i][j] = -1;
		
        
		// Each manager is built with the application context and gets this view as its callback
		// target.
		mMM = new MusicManager(context.getApplicationContext());
		mMM.registerAction(this);
		mPM = new PhotoManager(context.getApplicationContext());
		mPM.registerAction(this);
		mVM = new VideoManager(context.getApplicationContext());
		mVM.registerAction(this);

        // Media Receiver
        IntentFilter mediaMountIntentFilter = new IntentFilter();
        mediaMountIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaMountIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaMountIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaMountIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaMountIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // The mount and scanner broadcasts carry file: URIs; without this scheme the filter would
        // not match them.
        mediaMountIntentFilter.addDataScheme("file");

        // The same receiver is registered with two filters; the thumbnail filter has no data
        // scheme, so it matches only intents without data.
        context.registerReceiver(mStatusListener, new IntentFilter(mediaMountIntentFilter));
        IntentFilter mediaThumbCheckerIntentFilter = new IntentFilter();
        mediaThumbCheckerIntentFilter.addAction(THUMB_CHECK_SUCCESS_INTENT);
        context.registerReceiver(mStatusListener, new IntentFilter(mediaThumbCheckerIntentFilter));

        ContentResolver contentResolver = context.getContentResolver();
        // Passing true also reports changes to rows below each URI, not just the collection URI.
        contentResolver.registerContentObserver(Uri.parse("content://media/external/images/media"), true , mImageMediaStoreObserver);
        contentResolver.registerContentObserver(Uri.parse("content://media/external/audio/media"),true , mAudioMediaStoreObserver);
        contentResolver.registerContentObserver(Uri.parse("content://media/external/video/media"), true , mVideoMediaStoreObserver);
	}

	/**
	 * Undoes initComponent's receiver and observer registrations and stops each manager's loading
	 * thread.
	 */
	public void destroy() {
		if (mStatusListener != null)
			getContext().unregisterReceiver(mStatusListener);
		
		if ( mPM != null )
			mPM.stopLoadingThread();
		
		if ( mMM != null )
			mMM.stopLoadingThread();
			
		if ( mVM != null )
			mVM.stopLoadingThread();
		
        getContext().getContentResolver().unregisterContentObserver(mImageMediaStoreObserver);
        getContext().getContentResolver().unregisterContentObserver(mAudioMediaStoreObserver);
        getContext().getContentResolver().unregisterContentObserver(mVideoMediaStoreObserver);
	}

	public void loadMediaData() {
		if(mOptionButtonSwitch != null) {
			loadMediaDataMain(mOptionButtonSwitch.getSelection());
			// mLoadedMedia is read after loading, so onSwitch later compares against the type just
			// loaded.
			mLoadedMedia = mOptionButtonSwitch.getSelection();
		}
	}

	/**
	 * Records the type first so a later onSwitch compares against it.
	 */
	public void loadMediaData(int type) {
		mLoadedMedia = type;
		loadMediaDataMain(type);
	}

	public void loadMediaDataMain(int type)
	{
		// Recycles this type's thumbnails and resets its load states before deciding whether to
		// reload.
		releaseMediaData( type );//Clear Old Data

		// The combined type asks each manager to reload with GET_LIST. A single type reloads
		// only when it is marked changed (by a store observer, a switch or setChanged). Otherwise
		// the existing items are kept and thumbnails are requested again around the current item,
		// because releaseMediaData has just recycled them.
		if(type == ALL_TYPE_ALBUM) { // preload all medias
			mPM.reload(PhotoManager.GET_LIST);

			mMM.reload(MusicManager.GET_LIST);

			mVM.reload(VideoManager.GET_LIST);
		} else if (type == PHOTO_ALBUM) {
			if(mChanged[PHOTO_ALBUM]){
				clearAllMediaData(type);
				// Clearing first removes the old browser items and ids, so setMediaInfo fills the
				// row from slot 0 again.
				mPM.reload(3);//loading photoes
				mChanged[PHOTO_ALBUM] = false;
			}
			else
				onScrollingAt(mSwitchViewr.getCurrentItem());

		} else if (type == MUSIC_ALBUM) {
			if(mChanged[MUSIC_ALBUM]){
				clearAllMediaData(type);
				mMM.reload(3);//loading music
				mChanged[MUSIC_ALBUM] = false;
			}
			else
				onScrollingAt(mSwitchViewr.getCurrentItem());

		} else if (type == VIDEO_ALBUM) {
			if(mChanged[VIDEO_ALBUM]){
				clearAllMediaData(type);
				mVM.reload(3);
				mChanged[VIDEO_ALBUM] = false;
			}
			else
				onScrollingAt(mSwitchViewr.getCurrentItem());

		} else {
			Log.w(TAG, "No such type for reloading");
		}
	}

	public void releaseMediaData() {
		releaseMediaDataMain( ALL_TYPE_ALBUM, 1 );//Clear Databases and Thumbnails
	}

	public void releaseMediaData(int type) {
		releaseMediaDataMain( type, 1 );//Clear Databases and Thumbnails
	}
	
	public void clearAllMediaData(int type){//Flushes the media data.
		releaseMediaDataMain( type, 0 );
	}

	/**
	 * A releaseTarget of 0 also removes browser items and empties ids and records; a releaseTarget
	 * of 1 keeps them and only recycles thumbnails, showing the placeholder of the currently
	 * selected type instead.
	 */
	public void releaseMediaDataMain(int type, int releaseTarget)
	{
		int firstIndex = 0;
		// A single type covers one row: type 1 gives rows 1 up to 2, so only row 1 is touched.
		// ALL_TYPE_ALBUM covers rows 0 to 2.
		int lastIndex = type + 1;
		if ( type == ALL_TYPE_ALBUM ) {
			firstIndex = 0;
			lastIndex = MAX_ROW;
		} else
			firstIndex = type;

		for(int i = firstIndex; i < lastIndex; i++)
			for(int j = 0; j < MAX_COL; j++) {
				if ( 0 == releaseTarget ) {
					if(mImageItem[i][j] != null) {
						if(mSwitchViewr != null) {
							mSwitchViewr.removeItemByID(mImageItem[i][j].mItemID);
						}
						mImageItem[i][j] = null;
						mDataArray[i][j] = null;
					}
					mId[i][j] = -1;
				}

				// Every slot in the range becomes NOT_LOADED, so the next onScrollingAt may
				// request its thumbnail again.
				mSlidingWindow[i][j] = NOT_LOADED;
				if(mBitmap != null)
					if(mBitmap[i][j] == null) continue;
					else {
	                    mBitmap[i][j].recycle();
	                    mBitmap[i][j] = null;
	                    if ( 1 == releaseTarget ) { //Change to default Icon
	                    	mImageItem[i][j].setItemImage(mDefaultIconBitmap[mOptionButtonSwitch.getSelection()]);
	                    }
	                    mSwitchViewr.invalidate();
					}
			}

		for(int i = firstIndex; i < lastIndex; i++) {
			mOffset[i] = 0;
		}
	}

	/* 
	 * Thumbnail callback from the media managers
	 */
	public void onDrawBitmap(int type, long id, String displayName, Bitmap BitMap){
		// Thumbnails for a type that is no longer selected are dropped here; the rest are passed
		// to the handler as message 0.
		if ( type == mOptionButtonSwitch.getSelection() )
		{
		    Bundle bBundle = new Bundle();
			bBundle.putLong("id", id);
		    bBundle.putString("title", displayName);
			bBundle.putParcelable("bitmap", BitMap);
	
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = type;
			msg.setData(bBundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on the handler's thread and places a thumbnail into the slot whose id matches, cropped
	 * to a 279 by 279 square.
	 */
	public void drawBitmap(int type, String title, long id, Bitmap BitMap)
	{

		/**
		 * draw the Bitmap like dis :
		 * displayName, BitMap -> mId[offset]->mItem[offset]
		 */
		
		if(mOffset[type] > MAX_COL - 1 ||
				type != mOptionButtonSwitch.getSelection() )
			return;

		if(type == mOptionButtonSwitch.getSelection()) {
			// Find index by ID.
			int index = 0;
			// A linear search over all 1600 slots; the extra pass at index == length ends the
			// method when the id is not in the row.
			for( index = 0; index <= mId[type].length; index++ ) {
				if( index == mId[type].length )
					return; // Cannot find the mId in mId, ignore it.
				if( mId[type][index] == id )
					break; // find it
			}
			
			int offset = index;
			// A slot keeps its first thumbnail; a second one for the same id is recycled.
			if(mBitmap[type][offset] != null) {//The bitmap has already been drawn.
				if(BitMap != null) {
	                BitMap.recycle();
				}
				return;
			}
			else if(BitMap != null){
				//Cut the Bitmap to the (279,279) block
				Rect bitMapRect = new Rect();
				bitMapRect.setEmpty();
				Bitmap scaledBitmap = null;

				float scaleWRatio = (float)THUMB_WIDTH/BitMap.getWidth();
				float scaleHRatio = (float)THUMB_HEIGHT/BitMap.getHeight();
				float scaleRatio = (float)0.0;
				int rawWidth = THUMB_WIDTH;
				int rawHeight = THUMB_HEIGHT;

				int scaleImgWidth = BitMap.getWidth();
				int scaleImgHeight = BitMap.getHeight();
								
				// Images with either side under 279 are scaled so the shorter side becomes 279:
				// 200x100 scales by 279/100 to 558x279, and 100x400 scales by 279/100 to 279x1116.
				// Larger images are cropped unscaled.
				if(!(BitMap.getWidth() >= THUMB_WIDTH && BitMap.getHeight() >= THUMB_HEIGHT)) {
					if(BitMap.getHeight() < BitMap.getWidth())
					{
						scaleRatio = scaleHRatio;
						scaleImgWidth = (int)(BitMap.getWidth()*scaleRatio);
						scaleImgHeight = (int)(BitMap.getHeight()*scaleRatio);
					} else {
						scaleRatio = scaleWRatio;
						scaleImgWidth = (int)(BitMap.getWidth()*scaleRatio);
						scaleImgHeight = (int)(BitMap.getHeight()*scaleRatio);
					}
					scaledBitmap = Bitmap.createScaledBitmap(BitMap, scaleImgWidth, scaleImgHeight , false);
				}
				else {
					scaledBitmap = BitMap;
				}

				// Centres the crop: for 558x279 the rect is left 139, top 0, right 418, bottom
				// 279; for an unscaled 400x300 it is left 60, top 10.
				bitMapRect.left = (scaleImgWidth-rawWidth)/2;
				bitMapRect.top = (scaleImgHeight-rawHeight)/2;
				bitMapRect.right = bitMapRect.left + rawWidth;
				bitMapRect.bottom = bitMapRect.top + rawHeight;

				// remove the redundant BitMap map from memory.
				System.gc();

				Bitmap cutBitmap = Bitmap.createBitmap(scaledBitmap, bitMapRect.left, bitMapRect.top, rawWidth, rawHeight);
	
				// createBitmap may hand back the source itself, which must stay alive
				if(BitMap != cutBitmap) {
	                BitMap.recycle();
	                BitMap = null;
				}

				mBitmap[type][offset] = cutBitmap;

				// The last slot is the "More..." item and keeps its placeholder; only ordinary
				// slots show the thumbnail and become LOADED.
				if(mImageItem[type][offset] != null && offset < MAX_COL-1) {
					mImageItem[type][offset].setItemImage(mBitmap[type][offset]);
					mSlidingWindow[type][offset] = LOADED;
				}
				
				if(mSwitchViewr != null){
					mSwitchViewr.invalidate();
				}
				else {
					return;	
				}
			}
		}
		else {
            if(BitMap != null){
                BitMap.recycle();
                BitMap = null;
			}
		}
	}

	/* 
	 * Media info callback from the media managers
	 */
	public void onGetMediaInfo(int type, ArrayList<RingItem> albumList) {
		if ( type == mOptionButtonSwitch.getSelection() )
		{
	        if ( !albumList.isEmpty() )
	        {
				Bundle bbundle = new Bundle();
				ParcelableMediaData pmd = new ParcelableMediaData();
				pmd.setData(albumList);
				bbundle.putParcelable("albumListParcel", pmd);
		
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = type;
				msg.setData(bbundle);
				handler.sendMessage(msg);	        	
	        }
	        // Posted behind the list, so the items are in place and this runs on the view's thread.
	        handler.post(new Runnable() {
	        	public void run() {
	        		onScrollingAt(mSwitchViewr.getCurrentItem());
	        	}
	        });
		}
	}

	/**
	 * Drains albumList from the front, giving each record the first empty slot in the row: ids 7
	 * and 9 in an empty row go to slots 0 and 1.
	 */
	public void setMediaInfo(int type, ArrayList<RingItem> albumList) {

		if ( type == mOptionButtonSwitch.getSelection() )
		{
			while(!albumList.isEmpty())
			{
				RingItem mediaItem = albumList.remove(0);
				long id = mediaItem.mId;
				String title = mediaItem.getDisplayText();
				for(int offset = 0; offset < mId[type].length; offset++)
				{
					// A duplicate id ends the whole call, so records still in the list after it
					// are not added.
					if(mId[type][offset] == id)//Already be recorded.
					{
						return;
					}
					if(mId[type][offset] == -1)//Value nothing yet
					{
						mId[type][offset] = id;
						// When the free slot is the last one, its id is recorded but a "More..."
						// item with id -2 is created in place of the media item.
						if(mImageItem[type][offset] == null && offset == mId[type].length - 1)
						{
							Log.i(TAG, "offset:" + offset);
							// create "More..." Item
							if(mSwitchViewr != null) {
								mImageItem[type][offset] = new Item(getContext().getApplicationContext(),mSwitchViewr,"More...",mDefaultIconBitmap[type],-2);
								mSwitchViewr.addItem(mImageItem[type][offset]);
								break;
							}
						}
						if(mImageItem[type][offset] == null && mSwitchViewr != null){//Avoid null pointer error
							//create Item
							mImageItem[type][offset] = new Item(
										getContext().getApplicationContext(), 
										mSwitchViewr, 
										title, 
										mDefaultIconBitmap[type], 
										(int)id
										);

							// Set the media info.
							mImageItem[type][offset].mCallbackContext = mediaItem;
							mDataArray[type][offset] = mediaItem;
							mSwitchViewr.addItem(mImageItem[type][offset]);
						}
						break;
					}
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////

	@Override	
	protected void onLayout(boolean changed,int l,int t,int r,int b) {
		// Every layout pass returns the browser to its first item.
		super.onLayout(changed, l, t, r, b);
		if(mSwitchViewr != null)
			mSwitchViewr.wheelTo(0, true, false, 0);
	}

    /**
     * Unmount and eject report the media as not ready; ready is reported true when a list arrives
     * as message 1 in the handler.
     */
    public void onReceiveBroadcast(Intent intent){
        String action = intent.getAction();
        if ( action.equals(Intent.ACTION_MEDIA_MOUNTED) )
		{
        }
        else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
        {
            if(mMediaPanelStatusCallback != null) {
            	mMediaPanelStatusCallback.onMediaReady(false);
            }
        }
        else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
        {
            Uri uri = intent.getData();
        }
        else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
        {
            Uri uri = intent.getData();

            // First every manager reloads its list, then the selected type is loaded, which also
            // sets mLoadedMedia back to the selection.
            loadMediaData( ALL_TYPE_ALBUM );
            loadMediaData();
        }
        else if (action.equals(Intent.ACTION_MEDIA_EJECT))
        {
            if(mMediaPanelStatusCallback != null) {
            	mMediaPanelStatusCallback.onMediaReady(false);
            }
        }
        else if (action.equals(MediaPanelView.THUMB_CHECK_START_INTENT))
        {

        }
        else if (action.equals(MediaPanelView.THUMB_CHECK_SUCCESS_INTENT))
        {
        	if(mNeedReload && action.equals(MediaPanelView.THUMB_CHECK_SUCCESS_INTENT)) {
        		mNeedReload = false;
        		
        		for ( int i=0; i<0; i++ )
        			if( mBitmap[VIDEO_ALBUM][i] != null )
        				return;

        		// Reloads the videos without taking them as the shown type.
        		loadMediaDataMain( VIDEO_ALBUM );
        	}
        }
        else if (action.equals(MediaPanelView.THUMB_CHECK_FAILED_INTENT))
        {

        }
    }
    
    /**
     * The observer is built with mAcerWidgetHandler, so onChange runs on that handler's thread. It
     * only marks the type changed, so the reload happens at the next loadMediaData for that type.
     */
    private class ImageMediaStoreObserver extends ContentObserver {
        public ImageMediaStoreObserver() {
            super(mAcerWidgetHandler);
        }
        @Override
        public void onChange(boolean b) {
        	mChanged[PHOTO_ALBUM] = true;
        	mPM.cleanThumbFiles();
        }
    }

    private class AudioMediaStoreObserver extends ContentObserver {
        public AudioMediaStoreObserver() {
            super(mAcerWidgetHandler);
        }
        @Override
        public void onChange(boolean b) {
        	mChanged[MUSIC_ALBUM] = true;
        	mMM.cleanThumbFiles();
        }
    }

    private class VideoMediaStoreObserver extends ContentObserver {
        public VideoMediaStoreObserver() {
            super(mAcerWidgetHandler);
        }
        @Override
        public void onChange(boolean b) {
        	mChanged[VIDEO_ALBUM] = true;
        	mVM.cleanThumbFiles();
        }
    }

    /**
     * Returns true only when the scanner query gives exactly one row and that row names
     * volumeName; a null cursor or any other row count gives false.
     */
    public static boolean isMediaScannerScanning(ContentResolver cr , String volumeName) {
        boolean result = false;
        Cursor cursor = cr.query(MediaStore.getMediaScannerUri(),
              new String[] { MediaStore.MEDIA_SCANNER_VOLUME },
                    null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = volumeName.equals(cursor.getString(0));
            }
            cursor.close();
        }
       return result;
    }
    /**
     * Ready means external storage is mounted and the scanner is not scanning the external volume;
     * any other storage state leaves it false.
     */
    public static boolean isMediaStoreReady(ContentResolver cr)
    {
        if ( cr == null )
            return false;

    	boolean bMediaReady = false;
        if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
    		//For Check ExternalStorageState on ACTION_MEDIA_MOUNTED
        	bMediaReady = true;
        } else if ( Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED) ) {
    		//For Check ExternalStorageState on Intent.ACTION_MEDIA_EJECT or install Application
        	bMediaReady = false;
        }

        boolean bIsScanning = isMediaScannerScanning( cr, MEDIA_STORE_EXTERNAL_VOLUME );

        bMediaReady = ( bMediaReady ) && (!bIsScanning);
        return bMediaReady;
    }

	public void registerMediaPanelStatus( MediaPanelStatusCallback mediaPanelStatusCallback ) {
		mMediaPanelStatusCallback = mediaPanelStatusCallback;
	}

	private IntentFilter    mMediaMountIntentFilter;
	private IntentFilter    mMediaThumbCheckerIntentFilter;
    public static final String THUMB_CHECK_START_INTENT = "com.galdador.android.utils.BUILD_THUMBNAIL";
    public static final String THUMB_CHECK_SUCCESS_INTENT = "com.galdador.android.utils.BUILD_THUMB_SUCCESS";
    public static final String THUMB_CHECK_FAILED_INTENT = "com.galdador.android.utils.BUILD_THUMB_FAIL";

	/**
	 * Declared before the observers, and field initializers run in order, so each observer gets a
	 * non-null handler.
	 */
	private Handler mAcerWidgetHandler = new Handler();
	private ImageMediaStoreObserver mImageMediaStoreObserver = new ImageMediaStoreObserver();
    private AudioMediaStoreObserver mAudioMediaStoreObserver = new AudioMediaStoreObserver();
    private VideoMediaStoreObserver mVideoMediaStoreObserver = new VideoMediaStoreObserver();

	/**
	 * Created at field initialization, so messages are handled on the thread that built the view.
	 * Message 0 carries a thumbnail for drawBitmap; message 1 carries a list for setMediaInfo.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 0:
            	int type = msg.arg1;
    			Bitmap bitmap  = msg.getData().getParcelable("bitmap");
        		String title = msg.getData().getString("title");
        		long id = msg.getData().getLong("id");
              	drawBitmap( type, title, id, bitmap);
                break;
            case 1:
            	// Any list arriving counts as media ready.
            	if(mMediaPanelStatusCallback != null) {
                	mMediaPanelStatusCallback.onMediaReady(true);
                }
            	int iType = msg.arg1;
        		ParcelableMediaData pmd = msg.getData().getParcelable("albumListParcel");
        		if (pmd != null) {
        			ArrayList<RingItem> albumList = pmd.albumList;
        			setMediaInfo( iType, albumList );}
            	break;
            }
            super.handleMessage(msg);
        }
    };

	/* ------------------------------------------------------------------------
	 * Handler for receiving Intent broadcasts, mainly about media scanner
	 * ---------------------------------------------------------------------*/
	private BroadcastReceiver mStatusListener = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	        onReceiveBroadcast(intent);
	    }
	};

	//////////////////////////////////////////////////////////
	// Click Listener
	/////////////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		int type = v.getId()/MAX_COL;
		int offset = v.getId()%MAX_COL;
	}

	@Override
	public void onGetNoMedia(int type) {

	}

	public static int DtoP(int dp)
	{
		return (int)(dp * 1.0);
	}

	public void onSwitch( String SwitchText ) {

		// Nothing happens when the selected type is already the loaded one. Otherwise all three
		// types are cleared and marked changed, so the new type always reloads from its manager.
		// The new type is chosen by matching SwitchText against the SWITCH_TEXT labels.
		if( mLoadedMedia != mOptionButtonSwitch.getSelection() ) {
			clearAllMediaData( ALL_TYPE_ALBUM );
			mChanged[PHOTO_ALBUM] = true;
			mChanged[MUSIC_ALBUM] = true;
			mChanged[VIDEO_ALBUM] = true;
			
			if ( mLoadedMedia != PHOTO_ALBUM && SwitchText.equals("Photo") )
				loadMediaData( PHOTO_ALBUM );
			else if ( mLoadedMedia != MUSIC_ALBUM && SwitchText.equals("Music") )
				loadMediaData( MUSIC_ALBUM );
			else if ( mLoadedMedia != VIDEO_ALBUM && SwitchText.equals("Video") )
				loadMediaData( VIDEO_ALBUM );
			if (mSwitchViewr != null) mSwitchViewr.wheelTo(0, true, false, 0);
		}
	}

	/**
	 * Clicks on the last slot open the full view through GO_TO_VIEW_ALL; other indexes in range
	 * pass the stored media id. Any type other than photo or music goes to the video manager.
	 */
	public void onItemClick(Item item)
	{
		if ( mOptionButtonSwitch != null ) {
			
			final int type = mOptionButtonSwitch.getSelection();
			if(PHOTO_ALBUM == type) {
				if(item.mItemIndex == MAX_COL - 1){
					mPM.itemClicked( GO_TO_VIEW_ALL );
					
				} else if(item.mItemIndex >= 0 && item.mItemIndex < mId[type].length){
					mPM.itemClicked( mId[type][item.mItemIndex] );
				}

			} else if ( MUSIC_ALBUM == type ) {
				if(item.mItemIndex == MAX_COL - 1){
					mMM.itemClicked( GO_TO_VIEW_ALL );
					
				} else if(item.mItemIndex >= 0 && item.mItemIndex < mId[type].length){
					mMM.itemClicked( mId[type][item.mItemIndex] );
				}
			} else {
				if(item.mItemIndex == MAX_COL - 1){
					mVM.itemClicked( GO_TO_VIEW_ALL );
					
				} else if(item.mItemIndex >= 0 && item.mItemIndex < mId[type].length){
					mVM.itemClicked( mId[type][item.mItemIndex] );
				}
			}
		}
	}

	public void onItemLongClick(Item item)
	{

	}

	public void onWheelToEnd(int dest)
	{

	}

	public void onItemMoveToStart(Item item) {
	}

	public void onItemMoveToEnd(Item item) {
	}

	/**
	 * Marks or unmarks all three types at once; a true value makes the next loadMediaData of each
	 * type fetch a new list.
	 */
	public void setChanged(boolean changed){
		mChanged[PHOTO_ALBUM] = changed;
		mChanged[MUSIC_ALBUM] = changed;
		mChanged[VIDEO_ALBUM] = changed;
	}

	@Override
	public void onMouseUp( Item item ) {
		
	}

	@Override
	public void onScrollingAt( Item item ) {
		ArrayList<RingItem> queue = new ArrayList<RingItem>();
		int type = mOptionButtonSwitch.getSelection();
		int offset = item.mItemIndex;
		Log.i(TAG, "onScrollingAt item:" + item);

		// For offset 2 the range is -3 to 7; the bounds check below keeps only slots 0 to 7.
		int start = offset - SLIDING_WINDOW_BACKWARD;
		int end = offset + SLIDING_WINDOW_FORWARD;
		for(int i = start; i < end; i++)
		{
			if(i >= 0 && i < MAX_COL && NOT_LOADED == mSlidingWindow[type][i] )//Found the un-loaded item
			{
				if(mDataArray[type][i] != null) {
					Log.i(TAG,"mDataArray[type]["+i+"]:"+mDataArray[type][i]);
					queue.add(mDataArray[type][i]);
					// Marked LOADING at once, so a following scroll event inside the same window
					// does not queue the slot twice.
					mSlidingWindow[type][i] = LOADING;
				}
			}
		}
		if(queue != null && !queue.isEmpty()){
			if ( type == PHOTO_ALBUM ){
				mPM.reload(queue);
			} else if ( type == MUSIC_ALBUM ) {
				mMM.reload(queue);
			} else if ( type == VIDEO_ALBUM ) {
				mVM.reload(queue);
			}
		}
///////////////////////////////////////////////////////////////////////////////////////////
		//Destroy the out of Sliding Window bitmap
		for(int i=0; i<MAX_COL;i++) {
			if ( i<offset-SLIDING_WINDOW_BACKWARD ||
				 i>=offset+SLIDING_WINDOW_FORWARD  ) {
				 if ( i<0 || i>=MAX_COL )//Invalid Item, exclude
					 continue;

				 mSlidingWindow[type][i] = NOT_LOADED;//change Loaded flag here
				 if ( mBitmap[type][i] == null )
					 continue;
				 else
					 if ( mBitmap[type][i] != null ) {
	                        mBitmap[type][i].recycle();
	                        mBitmap[type][i] = null;
						 	if(mImageItem[type][i] != null && mSwitchViewr != null) {
						 		mImageItem[type][i].setItemImage( mDefaultIconBitmap[type] );
						 	}
					 }
			}
		}
///////////////////////////////////////////////////////////////////////////////////////
	}
}
