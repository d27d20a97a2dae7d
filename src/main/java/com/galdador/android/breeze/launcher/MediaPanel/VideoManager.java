/*
 * Lists the newest videos from MediaStore, writes a JPEG thumbnail file for each, and reports
 * lists and bitmaps through one static Callback. reload puts a mode bitmask on the queue of a
 * single background VideoLoadingThread, where GET_LIST requests jump to the front. A GET_LIST
 * request reports up to MAX_FETCH_COUNT albums, then starts one short thread per slot, and each
 * takes the next album from the shared mItemQueue. Other requests work through mLoadingQueue.
 * Every path ends in the synchronized loadBitmap, which reads the shared mLoadingMode to choose
 * between building and decoding. The manager also opens a chosen video in a player.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VideoManager{
	private static final boolean DEBUG = false;
	private static final String TAG = "VideoManager";
		
	/**
	 * Newest first by date taken. Videos taken at the same time are ordered by descending id.
	 */
	private static final String ALBUM_VIDEO_SORT_ORDER = MediaStore.Video.Media.DATE_TAKEN
			+ " DESC, " + MediaStore.Video.Media._ID + " DESC";
	
	public static final int DEFAULT = 0;
	/**
	 * Bits combined with |. GET_LIST asks for the list. BUILD_THUMB writes missing thumbnail
	 * files, and LOAD_THUMBFILE decodes them and reports them through onDrawBitmap.
	 */
	public static final int GET_LIST= 0x0001;
	public static final int BUILD_THUMB= 0x0002;
	public static final int LOAD_THUMBFILE= 0x0004;

	private  Context mContext = null;
	/**
	 * The flags of the request the worker took last. loadBitmap reads them on any thread, so a
	 * slot thread started earlier sees the current request's flags.
	 */
	private  int mLoadingMode = DEFAULT;
	
	/**
	 * One slot per fetch index. getMediaThumb starts a new thread in a slot only once its previous
	 * thread has ended.
	 */
	private Thread[] mVideoThreadUpdateThread = null;
	private Handler[] mHandler = null;
	
	/**
	 * Items waiting for thumbnail work. reload(ArrayList) fills it and the worker drains it, both
	 * under this list's own monitor.
	 */
	private ArrayList<RingItem> mLoadingQueue = null;
	private  VideoLoadingThread mVideoLoadingThread = null;
	
	/**
	 * Static, so whichever callback was registered last, on any instance, receives every result.
	 */
	private static Callback mCallback;

	/**
	 * Timeout of the worker's wait in milliseconds. The queue is checked again at least this often
	 * even when nothing calls notify.
	 */
	public static final int LOADING_QUEUE_POLLING_PERIOD = 1000;

	public interface Callback{
		void onGetMediaInfo(int type, ArrayList<RingItem> items);
		void onDrawBitmap(int type, long id,String title, Bitmap bitmap);
		void onGetNoMedia(int type);
	}
	
	public VideoManager(Context c) {
		mContext = c;
		// Sized to MAX_FETCH_COUNT, the most rows loadAlbum reads, so the slot index passed to
		// getMediaThumb stays in range.
		mVideoThreadUpdateThread = new Thread[MediaPanelView.MAX_FETCH_COUNT];
		mHandler = new Handler[MediaPanelView.MAX_FETCH_COUNT];
		for (int i = 0; i < MediaPanelView.MAX_FETCH_COUNT; i++){
			mHandler[i] = new Handler();
		}
		
		mLoadingQueue = new ArrayList<RingItem>();
	}
	
	public void printLoadingThreadInfo(){
		for(int i=0;i<MediaPanelView.MAX_FETCH_COUNT;i++){
			if(mVideoThreadUpdateThread[i]!=null){
				Log.i(TAG,"mVideoThreadUpdateThread["+i+"].isAlive"+mVideoThreadUpdateThread[i].isAlive());
				Log.i(TAG,"mVideoThreadUpdateThread["+i+"].isInterrupted"+mVideoThreadUpdateThread[i].isInterrupted());
			}
		}
	}
	
	protected void reset(){
		stopLoadingThread();
    }
	
	public void cleanThumbFiles(){
		// Deletes the whole video thumbnail directory, so the next BUILD_THUMB rebuilds every
		// file.
		String strDirectories = Environment.getExternalStorageDirectory().toString() 
    			+ File.separator + "DCIM" + File.separator + ".thumbnails" 
    			+ File.separator + "video";
		deleteDirectory(new File(strDirectories));
	}

    public void reload(int mode){
    	// Pending items and queued requests are dropped first, so this mode is the next request. A
    	// request already running carries on.
    	clearLoadingMission();
    	reloadMain(mode, null);
    }
    
    public void reload(ArrayList<RingItem> loadingQueue){
    	// Always mode 6, BUILD_THUMB|LOAD_THUMBFILE. Nothing queued is cleared: the items are
    	// appended.
    	reloadMain(BUILD_THUMB|LOAD_THUMBFILE, loadingQueue);
    }
    
    public void clearLoadingMission(){
        ///////////////////////
        // clean up the previous mission
    	synchronized(mLoadingQueue){
    		while(!mLoadingQueue.isEmpty()) mLoadingQueue.remove(0);
    	}

    	if (mVideoLoadingThread != null){
    		synchronized(mVideoLoadingThread){
            	while(!mVideoLoadingThread.mLoadingTransactionQueue.isEmpty()) mVideoLoadingThread.mLoadingTransactionQueue.remove(0);
    		}
    	}
    }

    public void reloadMain(int mode, ArrayList<RingItem> loadingQueue){
        ///////////////////////
        // prepare for the new mission
    	if (loadingQueue != null){
        	// Items are moved, not copied, so the caller's list is left empty.
        	synchronized(mLoadingQueue){
        		while(!loadingQueue.isEmpty()) mLoadingQueue.add(loadingQueue.remove(0));
        	}
    	}
        
        ///////////////////////
        // trigger new mission
    	if (mVideoLoadingThread == null){
    		mVideoLoadingThread = new VideoLoadingThread(mContext.getContentResolver());
    	}
		synchronized(mVideoLoadingThread){

			if ((mode & GET_LIST) > 0){
				// A list refresh goes ahead of queued thumbnail work. For example, a queue of [6]
				// followed by reload(1) becomes [1, 6].
				mVideoLoadingThread.mLoadingTransactionQueue.add(0, mode);
			}else{
				mVideoLoadingThread.mLoadingTransactionQueue.add(mode);
			}
			// notify needs this monitor, which is why it runs inside the block. A waiting worker
			// is woken and a NEW one is started; a running worker takes the request on its next
			// pass.
			Thread.State state = mVideoLoadingThread.getState();
			
			if(state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING){
				mVideoLoadingThread.notify();
			}else if (state == Thread.State.NEW){
				mVideoLoadingThread.start();
			}
		}
    }



	/**
	 * Recurses into subdirectories and deletes files first, so each directory is empty when it is
	 * deleted. The result is that of deleting path itself, which is false when path does not
	 * exist.
	 */
	public boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}
	

    protected boolean isWorkerThreadIdle(){
    	// A worker that is waiting is alive, so it counts as busy. Only a missing or ended worker
    	// counts as idle.
    	return mVideoLoadingThread == null ? true : !mVideoLoadingThread.isAlive();
    }
    
    protected void stopLoadingThread(){

		// Slots whose thread has ended are cleared; a slot whose thread still runs keeps its
		// reference.
		for(int i=0;i<MediaPanelView.MAX_FETCH_COUNT;i++){
			if(mVideoThreadUpdateThread != null && mVideoThreadUpdateThread[i]!=null){
				if(mVideoThreadUpdateThread[i].isAlive()){
					Log.i(TAG,"Thread is running now... Should not be clean to null.");
				}else{
					mVideoThreadUpdateThread[i] = null;
				}

			}
		}
		
		if(mVideoLoadingThread != null){
			if(mVideoLoadingThread.isAlive()){
				// The stop flag is set and the worker is woken, so it leaves its wait and exits at
				// its next stop check. The reference is dropped in every case.
				mVideoLoadingThread.stopLoading();
				synchronized (mVideoLoadingThread) {
					mVideoLoadingThread.notify();
				}
			}else{
				mVideoLoadingThread = null;
			}
			
			mVideoLoadingThread = null;
		}
    }
    
    
    public void checkAlbumThumbnails(Set<Long> needUpdateAlbum){

        Context context = mContext;

        if (context != null) {
        	
        	String[] albumIds = null;
        	if (needUpdateAlbum != null && !needUpdateAlbum.isEmpty()){
    	        Iterator<Long> iter = needUpdateAlbum.iterator(); 
    	        if (iter != null){
    	        	int sizeAlbum = needUpdateAlbum.size();
    	        	if (sizeAlbum > 0){
                    	albumIds = new String[sizeAlbum];
                    	int index = 0;
                    	// Orders the ids middle-out. With 5 ids (half = 2), the indexes 0..4 go to
                    	// positions 3, 1, 0, 2, 4, so the middle element is sent first. The
                    	// positions always fall in 0..size-1 without repeats, for odd and even
                    	// sizes alike.
                    	int half = sizeAlbum/2;
                    	// order the ids from the middle outwards
        	            while(iter.hasNext()){
        	            	int fromMiddle = index - half;
        	            	int position;
        	            	
        	            	if (fromMiddle >= 0){
        	            		position = 2*(fromMiddle);
        	            	}else{
        	            		position = 2*(Math.abs(fromMiddle)) - 1;
        	            	}
        	            	Long key = iter.next();
        	            	if (key != null){
	        	            	albumIds[position] = key.toString();
        	            	}else{
        	            		// A null key is sent as "0".
        	            		albumIds[position] = Integer.toString(0);
        	            	}
            	            index++;
        	            }
                	}
    	        	
    	        }
        	}
        	// A null or empty set still sends the broadcast, with an empty id array.
        	if (albumIds == null){
	        	albumIds = new String[0];
	    	}
	    		    		
	        Intent intent = new Intent();
	        intent.setAction("com.galdador.android.utils.BUILD_THUMBNAIL");
	        intent.putExtra("com.galdador.android.utils.BUILD", "com.galdador.android.utils.BUILD_VIDEO");
	        intent.putExtra("com.galdador.android.utils.ID_UPDATED", albumIds);
	        context.sendBroadcast(intent);
        }
    }

    
    /**
     * Single background worker. Its own monitor guards the request queue and the stop flag, and it
     * carries the wait/notify handshake with reloadMain.
     */
    private class VideoLoadingThread extends Thread {
    	private ContentResolver mContentResolver = null;
    	private boolean mStopThread = false;
        private ArrayList<Integer> mLoadingTransactionQueue = null;
        
        /**
         * Albums that loadAlbum listed and that wait for a slot thread. The worker's drain loop
         * also removes items from it, so no album is loaded twice from here.
         */
        ArrayList<VideoAlbum> mItemQueue = new ArrayList<VideoAlbum>();

        public VideoLoadingThread(ContentResolver cr) {
        	mContentResolver = cr;
        	mLoadingTransactionQueue = new ArrayList<Integer>();
        }
        
        public synchronized void stopLoading(){
        	mStopThread = true;
        }
        
        public synchronized boolean isStopped(){
        	return mStopThread;
        }
        
        public void run() {
        	while(true){
        		Integer request = null;
        		// Only taking the request is locked. The work runs outside the lock, so reload can
        		// keep queuing meanwhile.
        		synchronized(this){
        			if (!mLoadingTransactionQueue.isEmpty()) request = mLoadingTransactionQueue.remove(0);
        		}
            	if (request != null){
	            	// Set before any work, so every loadBitmap call made for this request sees its
	            	// flags.
	            	mLoadingMode = request;
	            	Log.d(TAG, "mLoadingMode:" + mLoadingMode + " mLoadingTransactionQueue count:" + mLoadingTransactionQueue.size());
	            	if ((mLoadingMode&GET_LIST) > 0){
	        			try {
							loadAlbum();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	            	}else{
	            		if (mLoadingQueue != null){
	            			while(!mLoadingQueue.isEmpty()){
	            				RingItem item = null;
	            				synchronized(mLoadingQueue){
	            					// Emptiness is checked again under the lock, because
	            					// clearLoadingMission may empty the queue between the outer
	            					// check and this one.
	            					if (!mLoadingQueue.isEmpty()) item = mLoadingQueue.remove(0);
	            				}
	            				// Loaded here, so no per-item thread takes it again.
	            				synchronized (mItemQueue){ mItemQueue.remove((VideoAlbum)item); }
	            				if (item != null){
			        				loadBitmap(item);
	            				}
	            			}
	            		}
	            	}
            	}
        		
        		// After each request the worker either exits or waits for a notify or the polling
        		// timeout, and then polls again.
        		if (isStopped()){
        			break;
        		}else{
        			synchronized(this){
        				try {
							this.wait(LOADING_QUEUE_POLLING_PERIOD);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
        		}
        	}
        }

    	private ArrayList<RingItem> loadAlbum() throws InterruptedException {
    	
    	    ArrayList<RingItem> videoAlbums = null;
    
    	    // A stopped worker returns null here and makes no query.
    	    if(isStopped()){
    	    	return videoAlbums;
    	    }
    	    
    	    videoAlbums = new ArrayList<RingItem>();
    	    ContentResolver cr = mContentResolver;
    	    Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
    	    			new String[] {
    	    	             MediaStore.Video.VideoColumns._ID,
    	    	             MediaStore.Video.VideoColumns.TITLE,
    	    	             MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
    	    	             },
    	                     null, null, ALBUM_VIDEO_SORT_ORDER); 
    	    int itemCount = 0;
    	    if(cursor != null){
    	    
    			// An empty result reports onGetNoMedia, and onGetMediaInfo then still follows with
    			// an empty list.
    			if (cursor.getCount() == 0){
	    			if (mCallback != null){
	    				mCallback.onGetNoMedia(MediaPanelView.VIDEO_ALBUM);
	    			}
    			}
    	    
    			int idColumnIndex = -1;
    			int titleColumnIndex = -1;
    			int magicColumnIndex = -1; 
    			if(cursor.moveToFirst()){
    				 
    				idColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
    				titleColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
    				magicColumnIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC);
    				// Reads rows until the worker is stopped, the cursor ends or MAX_FETCH_COUNT
    				// albums exist. The seq is the row position from 0, and MINI_THUMB_MAGIC is
    				// stored as the bitmap id.
    				while((!isStopped())){
    					long videoId = cursor.getLong(idColumnIndex);
    					String videoTitle = cursor.getString(titleColumnIndex);
    					long bitmapId = cursor.getLong(magicColumnIndex);
    					
    					VideoAlbum album = new VideoAlbum();
    					album.setId(videoId);
    					album.setSeq(itemCount);
    					album.setBitmapId(bitmapId);
    					album.setTitle(videoTitle);
    					
    					videoAlbums.add(album);
    					// Each album is also queued for the slot threads, in list order.
    					synchronized (mItemQueue){ mItemQueue.add(album); }
    					
    					itemCount++;
    					if(!cursor.moveToNext() || itemCount >= MediaPanelView.MAX_FETCH_COUNT){ break; }
    				}
    			}

    			// The whole list is reported before any thumbnail work starts.
    			if(mCallback != null) mCallback.onGetMediaInfo(MediaPanelView.VIDEO_ALBUM, videoAlbums);
    
	    		// A second pass over the same rows starts one slot per row, up to the cap. The
	    		// index picks only the slot: the album each thread loads is whatever heads
	    		// mItemQueue, and a thread that finds the queue empty does nothing.
	    		itemCount = 0;
	    		if(cursor.moveToFirst()){
	    			do{
    					getMediaThumb(itemCount);
	    				itemCount++;
	    			}while(cursor.moveToNext() && itemCount <  MediaPanelView.MAX_FETCH_COUNT);
	    		}
	    		
    	    	cursor.close();
    		
    	    }else{
	    			
	    		if(mCallback != null){
    				mCallback.onGetNoMedia(MediaPanelView.VIDEO_ALBUM);
    			}
    	    }

    	    return videoAlbums;
    	}
    	
		/**
		 * A slot whose thread still runs starts nothing.
		 */
		private void getMediaThumb(int index){
			if (mVideoThreadUpdateThread[index] == null || !mVideoThreadUpdateThread[index].isAlive()){
				mVideoThreadUpdateThread[index] = new Thread(new Runnable(){
					public void run() { 
	            
				    	VideoAlbum curItem = null; 
				       
				    	synchronized (mItemQueue){
				    		// Each thread takes at most one album, so any albums left over wait
				    		// for slot threads started by a later GET_LIST.
				    		if (!mItemQueue.isEmpty()) curItem = mItemQueue.remove(0);
				    	}
				    	if (curItem != null){
				    		Log.i(TAG, "Start loading video image:" + curItem);
				    		loadBitmap(curItem);
	        			}
	    
				    	Log.i(TAG, "Finish loading video image:" + curItem);
				    	
					}//end void run()
				}); 
				mVideoThreadUpdateThread[index].start();
			}
		}
		
    }
	/**
	 * The thumbnail file is <id>.jpg. BUILD_THUMB builds it only when it is missing. With
	 * LOAD_THUMBFILE the bitmap just built is reused, or else the file is decoded. onDrawBitmap is
	 * always called then, with null when nothing decoded, including after OutOfMemoryError.
	 * Synchronized, so that no thread decodes a file another one is still writing.
	 */
	private synchronized void loadBitmap(RingItem item){

    	Bitmap tempBitmap = null;

		// Because this method holds the manager's lock, slot threads and the worker go through it
		// one at a time.
		if (item != null && (item instanceof VideoAlbum)){
			VideoAlbum album = (VideoAlbum)item;
					
			String strDirectories = Environment.getExternalStorageDirectory().toString() 
	    			+ File.separator + "DCIM" + File.separator + ".thumbnails" 
	    			+ File.separator + "video";
	        // The file is named after the video id, so a video maps to the same file on every
	        // reload.
	        String thumbPath = strDirectories + File.separator + item.getId() + ".jpg";
	        (new File(strDirectories)).mkdirs();
	        
	        boolean existed = new File(thumbPath).exists();
	        boolean loadBitmapInMemory = false;

        	Log.i(TAG, "mLoadingMode :" + mLoadingMode);
	        

	        if ((mLoadingMode&LOAD_THUMBFILE) > 0){
	        	loadBitmapInMemory = true;
	        }

			if ((mLoadingMode&BUILD_THUMB) > 0){

				Log.i(TAG, "Check whether thumbnail " + thumbPath + " exists");
				if (!existed){
					Log.i(TAG, "Start building thumbnail:" + thumbPath);
					tempBitmap = buildMediaThumb(album, thumbPath, loadBitmapInMemory);
				};
	        }
			
			if (loadBitmapInMemory){
				Log.i(TAG, "Decode thumbnail for:" + thumbPath);
					
				// The existence check is repeated because a build may just have written the file.
				// Decoding is skipped when the build already returned a bitmap.
				if ((new File(thumbPath)).exists() && tempBitmap == null){
					try{
						tempBitmap = BitmapFactory.decodeFile(thumbPath, null);
					}catch(OutOfMemoryError ex){
						Log.w(TAG, "OutOfMemoryError for: " + thumbPath);
					}
				}
			
				if (mCallback != null){

					if (tempBitmap != null){
						// The reported bitmap is scaled to the panel's thumbnail size. The title
						// comes from getDisplayText.
						mCallback.onDrawBitmap(MediaPanelView.VIDEO_ALBUM, item.getId(), item.getDisplayText(), SafeBitmapUtility.createScaledBitmap(tempBitmap, MediaPanelView.THUMB_WIDTH, MediaPanelView.THUMB_HEIGHT, false));
					}else{
						mCallback.onDrawBitmap(MediaPanelView.VIDEO_ALBUM, item.getId(), item.getDisplayText(), null);
					}
				}
			}
		}
	}
		
	

    /**
     * Fetches the MediaStore mini thumbnail and saves it. When there is none, the default video
     * icon is saved, so the file exists and later passes do not rebuild it. In that case null is
     * returned, and loadBitmap decodes the icon file instead. When the caller does not need the
     * bitmap in memory, it is recycled and null is returned.
     */
    private Bitmap buildMediaThumb(VideoAlbum album, String thumbPath, boolean loadBitmapInMemory){

		Bitmap tempBitmap = null;
		
		tempBitmap = album.loadBitmap(mContext.getContentResolver());
	       
        if (tempBitmap != null){
        	saveBitmap(mContext.getApplicationContext(), tempBitmap, thumbPath);
        }else{
        	Bitmap defaultlogo = BitmapFactory.decodeResource(mContext.getApplicationContext().getResources(), MediaPanelView.DEFAULT_ICON[MediaPanelView.VIDEO_ALBUM]);
        	saveBitmap(mContext.getApplicationContext(), defaultlogo, thumbPath);
        }
        
        if (loadBitmapInMemory == false){
        	if (tempBitmap != null && !tempBitmap.isRecycled()) tempBitmap.recycle();
    		tempBitmap = null;
        }
        
    	return tempBitmap;
	}

    	
    	
	public void itemClicked(long id) {
		// An id of 0 opens nothing.
		if (id != 0)startVideoPlayer(id);
		
	}

	private void startVideoPlayer(long id){
		final Context context = mContext;
        final PackageManager pm = context.getPackageManager();

        final Intent intent = getPlayerIntent(pm,id);
        if (intent != null) {
            try {
                context.startActivity(intent);
            }
            catch (final ActivityNotFoundException e) {
                Log.e(TAG, "Failed to play video: " + intent.toString(), e);
            }
        }
	}
	
    /**
     * Prefers one specific player activity when the package manager resolves it, passing the id as
     * a string. Otherwise GO_TO_VIEW_ALL opens a gallery activity, and any other id views the
     * video's content URI with the id appended. A null package manager gives null.
     */
    private Intent getPlayerIntent(PackageManager pm, long id) {
    	Intent intent = null;
    	
    	if (pm != null){
    		Intent intentC = new Intent();
    		intentC.setClassName("com.rolltech.nemoplayer", "com.rolltech.nemoplayer.PreloadVideoActivity");
    		intentC.putExtra("id", Long.toString(id));
    		intentC.putExtra("caller", "WidgetVideoPlay");
    		
    	    List<ResolveInfo> list = pm.queryIntentActivities(intentC, 0);
    	    if (list != null && list.size() > 0) {
    	    	intent = intentC;    
   	    	}else{

        		Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        		
        		if (id == MediaPanelView.GO_TO_VIEW_ALL){
        			intent = new Intent(Intent.ACTION_MAIN);
        			intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
        		}else{
    				intent	= new Intent(Intent.ACTION_VIEW, uri);
        		}
   	    	}

    	}

    	if (intent != null){
	        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
	        // Activity.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	        		| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    	}
    	
        return intent;
    }    
    
    public void registerAction(Callback callBack) {
        // Replaces the one static callback that all instances share.
        mCallback = callBack;     
    }
    
	public void saveBitmap(Context appContext, Bitmap bmp, String strFileName) {
		
		FileOutputStream fOut = null;	
		try {
			// If the file cannot be opened, the failure is only logged and nothing is written.
			fOut = new FileOutputStream(strFileName);
		} catch (FileNotFoundException e) {
			Log.w(TAG, "FileNotFoundException for: " + strFileName);
		}
		
		if (fOut != null){
			// A file left half written would count as built and never be rebuilt, so it goes.
			boolean written = true;
			if (bmp != null){
				// Written at JPEG quality 100. A null bitmap leaves an empty file, which still
				// counts as existing.
				written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			}
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				written = false;
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
				written = false;
			}
			if (!written){
				new File(strFileName).delete();
			}
		}
	}
}
