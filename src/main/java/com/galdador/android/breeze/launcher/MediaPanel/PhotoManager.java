/*
 * Lists the device's image albums (MediaStore buckets) on a background thread and hands them to a
 * static Callback, then builds and decodes JPEG cover thumbnails cached under
 * DCIM/.thumbnails/photo on external storage. reload and reloadMain push mode bit masks onto the
 * loader thread's transaction queue and wake that thread, or start it. The loader takes one
 * request per poll and stores its mode in the shared mLoadingMode. It then either lists albums,
 * which fills mItemQueue and starts one worker per album slot, or drains mLoadingQueue. Both paths
 * end in loadBitmap, which reads mLoadingMode and is synchronized on the manager, so only one
 * thread builds or decodes a thumbnail at a time. itemClicked opens a viewer activity for an album
 * id.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoManager
{
	private static final String TAG = "PhotoManager";
	private static final boolean DEBUG = false;

	/**
	 * Newest photo first, with ties broken by highest _ID; saveAlbumInfo takes the first row in
	 * this order as the album cover.
	 */
	private static final String ALBUM_IMAGE_SORT_ORDER = MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC";

	/**
	 * Modes are bits ORed together. reload(ArrayList) sends BUILD_THUMB|LOAD_THUMBFILE = 2|4 = 6.
	 * Any mode with the GET_LIST bit set runs only the album reload in run(), and its other bits
	 * then only affect loadBitmap through mLoadingMode.
	 */
	public static final int DEFAULT = 0;
	public static final int GET_LIST = 1; // Reload the album list
	public static final int BUILD_THUMB = 1<<1; // Build missing thumbnail files
	public static final int LOAD_THUMBFILE = 1<<2; // Decode the thumbnail file on the storage and draw it
	
	/**
	 * Milliseconds the loader waits between polls when no notify wakes it.
	 */
	public static final int LOADING_QUEUE_POLLING_PERIOD = 1000;
	
	/**
	 * Written by the loader thread for each request and read later by worker threads in
	 * loadBitmap, so a worker uses whichever mode is current when it runs, not the mode it was
	 * started under.
	 */
	private int mLoadingMode = DEFAULT;
	private Context mContext = null;
	
	// Worker threads running loadBitmap(), one slot per album
	private Thread[] mPhotoThreadUpdateThread = null;
	
	/**
	 * Items waiting for a thumbnail. Guarded by synchronizing on the list itself; reloadMain fills
	 * it and the loader thread drains it.
	 */
	private ArrayList<RingItem> mLoadingQueue = null;
	
	/**
	 * Static, so one callback serves every PhotoManager instance and the last registerAction call
	 * replaces it.
	 */
	private static Callback mCallback;

	/**
	 * Created lazily by reloadMain and dropped by stopLoadingThread, because a finished Thread
	 * cannot be started again.
	 */
	private PhotoAlbumLoader mPhotoAlbumLoader = null;

	public PhotoManager(Context ctx) 
	{
		mContext = ctx;
		// One slot per album, since loadAlbum never lists more than MAX_FETCH_COUNT albums.
		mPhotoThreadUpdateThread = new Thread[MediaPanelView.MAX_FETCH_COUNT];
		mLoadingQueue = new ArrayList<RingItem>();

	}
	public void reset()
	{
		// Stops the threads but leaves both queues as they are; clearLoadingMission is what
		// empties them.
		stopLoadingThread();
	}
	
	public void cleanThumbFiles()
	{
		String strDirectories = Environment.getExternalStorageDirectory().toString()+File.separator+"DCIM"+File.separator+".thumbnails"+File.separator+"photo";		
		// Deleting the cache makes every album look unbuilt, so the next BUILD_THUMB pass rewrites
		// each thumbnail.
		deleteDirectory(new File(strDirectories));		
	}
	public void reload(int mode)
	{
		// Pending work is discarded first, so this request is the next one the loader sees.
		clearLoadingMission();
		reloadMain(mode, null);
	}
	public void reload(ArrayList<RingItem> loadingQueue)
	{
		// Unlike reload(int), nothing pending is cleared; the items are appended behind any
		// earlier ones.
		reloadMain(LOAD_THUMBFILE|BUILD_THUMB, loadingQueue);
	}
	
	/**
	 * Empties both queues under the same locks their consumers use. Work a thread has already
	 * taken out is not affected.
	 */
	public void clearLoadingMission()
	{
		// Mission #01: Load thumbnail
		synchronized (mLoadingQueue)
		{
			while (!mLoadingQueue.isEmpty())
			{
				mLoadingQueue.remove(0);
			}
		}
		
		if (mPhotoAlbumLoader != null)
		{
			// Mission #00: Reload Album
			synchronized (mPhotoAlbumLoader)
			{
				while (!mPhotoAlbumLoader.mLoadingTransactionQueue.isEmpty())
				{
					mPhotoAlbumLoader.mLoadingTransactionQueue.remove(0);
				}
			}
		}		
	}
	public void reloadMain(int mode, ArrayList<RingItem> loadingQueue)
	{ 
		if(loadingQueue != null)
		{
			synchronized (mLoadingQueue)
			{
				// Items are moved one at a time, so the caller's list is empty afterwards.
				while (!loadingQueue.isEmpty())
				{
					// Mission #01: Load thumbnail
					mLoadingQueue.add(loadingQueue.remove(0));
				}
			}
		}
		
		if (mPhotoAlbumLoader == null) mPhotoAlbumLoader = new PhotoAlbumLoader(mContext.getContentResolver());		
		synchronized (mPhotoAlbumLoader)
		{				
			// An album reload goes to the front and overtakes queued thumbnail requests; any other
			// mode is appended and handled in FIFO order.
			if ((mode & GET_LIST) > 0) 
			{	
				// Mission #00: Reload Album				
				mPhotoAlbumLoader.mLoadingTransactionQueue.add(0, mode);	
			}
			else
			{
				mPhotoAlbumLoader.mLoadingTransactionQueue.add(mode);					
			}				

			// The loader's state decides the action. A waiting loader is notified, and a new one
			// is started. A running one picks up the request on its next loop.
			if (mPhotoAlbumLoader.getState() == Thread.State.WAITING || mPhotoAlbumLoader.getState() == Thread.State.TIMED_WAITING)
			{
				mPhotoAlbumLoader.notify();				
			}
			else if (mPhotoAlbumLoader.getState() == Thread.State.NEW)
			{
				mPhotoAlbumLoader.start();
			}
		}
	}	

	public boolean deleteDirectory(File path) 
	{
	    if(path.exists())
	    {
	        // Depth first: children are emptied before their parent is deleted. The return value
	        // reports only whether path itself was removed, so a missing path returns false.
	        File[] files = path.listFiles();
	        for(int i=0; i<files.length; i++)
	        {
	             if(files[i].isDirectory())
	             {
	                 deleteDirectory(files[i]);
	             }
	             else
	             {
	                 files[i].delete();
	             }
	        }
	     }
      return(path.delete());
	}  
	
	
	protected boolean isWorkerThreadIdle(int loadTarget)
	{
		// Idle means either no loader exists or the loader thread has finished.
		return (mPhotoAlbumLoader == null) ? true : !mPhotoAlbumLoader.isAlive();
	}
	protected void stopLoadingThread() 
	{
		// reset to default Thread
		for (int m = 0; m < MediaPanelView.MAX_FETCH_COUNT; m++)
		{ 
			if (mPhotoThreadUpdateThread != null)
			{
				if (mPhotoThreadUpdateThread[m] != null)
				{
					if (mPhotoThreadUpdateThread[m].isAlive())
					{
						Log.i(TAG, "Thread is running now... Should not be clean to null.");
					}
					else
					{
						mPhotoThreadUpdateThread[m] = null;
					}
					mPhotoThreadUpdateThread[m] = null;
				}
			}
		}

		if (mPhotoAlbumLoader != null)
		{
			if (mPhotoAlbumLoader.isAlive())
			{
				// Raising the stop flag and then notifying wakes the loader from its timed wait,
				// so it exits without sitting out the rest of the polling period.
				mPhotoAlbumLoader.stopLoading();
				synchronized (mPhotoAlbumLoader)
				{
					mPhotoAlbumLoader.notify();
				}
			}
			else
			{
				mPhotoAlbumLoader = null;
			}
			mPhotoAlbumLoader = null;

		}
	
	}
	private class PhotoAlbumLoader extends Thread
	{
		/**
		 * Read and written only through the synchronized accessors below, so the flag set by
		 * stopLoading is visible to the loader thread.
		 */
		private boolean mStopThread = false;
		private ContentResolver mContentResolver = null;
		
		/**
		 * Guarded by the loader object's monitor; reloadMain and clearLoadingMission lock the same
		 * object from outside.
		 */
		private ArrayList<Integer> mLoadingTransactionQueue = null;

		// Albums waiting for loadBitmap()
		ArrayList<PhotoAlbum> mItemQueue = new ArrayList<PhotoAlbum>();
		
		public PhotoAlbumLoader(ContentResolver CR)
		{
			mContentResolver = CR;
			mLoadingTransactionQueue = new ArrayList<Integer>();
			
		}
		
		synchronized public void stopLoading()
		{
			mStopThread = true;
		}
		synchronized public boolean isStopped()
		{
			return mStopThread;
		}
		@Override
		public void run()
		{
			// Each pass handles at most one request, then waits. For example, if two requests are
			// queued at once, the second is handled after the wait ends, up to 1000 ms later
			// unless a notify arrives first.
			while (true)
			{
				Integer request = null;
				synchronized (this)
				{
					if (!mLoadingTransactionQueue.isEmpty())
						request = mLoadingTransactionQueue.remove(0);
				}
				if (request != null)
				{
					mLoadingMode = request;
					Log.d(TAG, "mLoadingMode:"+mLoadingMode + " mLoadingTransactionQueue count:"+mLoadingTransactionQueue.size());
					
					// Mission #00: Reload Album
					if ((mLoadingMode & GET_LIST) > 0)
					{
						loadAlbum();
					}
					// Mission #01: load thumbnail
					else if (mLoadingQueue != null)
					{
						// The emptiness test outside the lock is only a hint; it is repeated under
						// the lock, and info stays null if another thread took the last item.
						while (!mLoadingQueue.isEmpty())
						{
							RingItem info = null;
							synchronized (mLoadingQueue)
							{
								if (!mLoadingQueue.isEmpty())
									info = mLoadingQueue.remove(0);
							}

							// Queued items must be PhotoAlbum or null, because the cast runs
							// before the null check. It is loaded here, so no worker takes it again.
							synchronized (mItemQueue) { mItemQueue.remove((PhotoAlbum)info); }

							if (info != null)
							{
								loadBitmap(info);
							}
						}
					}
				}
				// Stopping is checked only between requests, so a thumbnail drain finishes before
				// the loop exits.
				if (isStopped())
				{
					break;
				}
				synchronized (this)
				{
					try
					{
						// wait releases this monitor, so reloadMain can enqueue a request and
						// notify during the pause.
						this.wait(LOADING_QUEUE_POLLING_PERIOD);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				
			}
		}
		
		/**
		 * Returns null if stopped before starting; otherwise returns the albums listed, which is
		 * also the list passed to onGetMediaInfo.
		 */
		private ArrayList<RingItem> loadAlbum()
		{
			if (isStopped())
			{
				return null;
			}
			ArrayList<RingItem> list = new ArrayList<RingItem>();
			ContentResolver cr = mContentResolver;
			// The "distinct" query parameter asks the media provider for one row per bucket name
			// and id pair rather than one row per image.
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
					.appendQueryParameter("distinct", "true").build();
			String[] cols = new String[] {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID };
			String where = null;
			Cursor c = MediaStore.Images.Media.query(cr, uri, cols, where, MediaStore.Images.Media.DATE_MODIFIED);
			if (c != null)
			{
				int count = 0;
				// With zero rows, onGetNoMedia fires and onGetMediaInfo still follows with an
				// empty list.
				if (c.getCount() == 0)
				{
					if(mCallback != null)
					{
						mCallback.onGetNoMedia(MediaPanelView.PHOTO_ALBUM);
					}
				}
				if (c.moveToFirst())
				{
					do
					{
						// Breaking here leaves a partial list, which is still reported and queued.
						if (isStopped())
						{
							break;
						}
						int bucketIdIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
						int bucketNameIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
												
						int id = c.getInt(bucketIdIndex);
						String name = c.getString(bucketNameIndex);
						
						PhotoAlbum item = new PhotoAlbum(null);
						item.setId(id);
						// seq records the row position, so the first album listed gets 0.
						item.setSeq(count);
						item.setName(name);
						saveAlbumInfo(cr, id, item);
						list.add(item);
						synchronized (mItemQueue) { mItemQueue.add(item); }
						count++;
					}while (c.moveToNext() && count < MediaPanelView.MAX_FETCH_COUNT);
				}
				if (mCallback != null)
					mCallback.onGetMediaInfo(MediaPanelView.PHOTO_ALBUM, list);
				// The second pass starts one worker per album row. Each worker takes whichever
				// album is at the head of mItemQueue, not necessarily the album at index.
				count = 0;
				// The second pass walks the same rows under the same cap, so it normally starts
				// one worker per queued album. If a stop cut the first pass short, the extra
				// workers find mItemQueue empty and pass null to loadBitmap, which returns at
				// once.
				if (c.moveToFirst())
				{
					do
					{
						// Start one thumbnail worker thread per album
						getMediaThumb(count);
						count++;
					}
					while (c.moveToNext() && count < MediaPanelView.MAX_FETCH_COUNT);
				}
				
				c.close();
			}
			return list;
		}
		private void getMediaThumb(int index)
		{
			// If the thread is already on, ignore this request
			if (mPhotoThreadUpdateThread[index] == null || !mPhotoThreadUpdateThread[index].isAlive())
			{
				mPhotoThreadUpdateThread[index] = new Thread(new Runnable()
					{		
						@Override
						public void run()
						{
							PhotoAlbum item = null;
							synchronized (mItemQueue)
							{
								if (!mItemQueue.isEmpty())
									item = mItemQueue.remove(0);
							}
							loadBitmap(item);
						}
					});
				mPhotoThreadUpdateThread[index].start();
			}
		}
	}
	private void saveAlbumInfo(ContentResolver cr, long bucketID, PhotoAlbum info)
	{
		// Without a resolver or with bucket id 0, the album's bitmap id is left unset.
		if (cr == null || bucketID == 0)
			return;
		
		Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media._ID };
		String imageIdWhereClause = whereClauseByAlbumId(bucketID);
		// Five values fill the five placeholders in MIME_TYPES_CLAUSE, so the two must stay the
		// same length.
		String[] imageIdWhereValues = ACCEPTABLE_IMAGE_TYPES; 
		String sortOrder = ALBUM_IMAGE_SORT_ORDER;
		Cursor c = cr.query(baseUri, projection, imageIdWhereClause, imageIdWhereValues, sortOrder);
		if(c != null)
		{
			// Only the first row, the newest image in the bucket, is used.
			if (c.moveToFirst())
			{
				int imageIdIndex = c.getColumnIndex(MediaStore.Images.Media._ID);
				long id = c.getLong(imageIdIndex);
				info.setBitmapId(id);					
			}
			c.close();
		}
	}
	private static final String[] ACCEPTABLE_IMAGE_TYPES = new String[] { "image/jpeg", "image/png", "image/gif",
			"image/x-ms-bmp", "image/vnd.wap.wbmp" };
	/**
	 * picture media
	 */
	private static final String MIME_TYPES_CLAUSE = "(" + MediaStore.Images.ImageColumns.MIME_TYPE + " in (?, ?, ?, ?, ?))";
	/**
	 * An id of -1 means no bucket filter. For example, id 42 gives the MIME clause followed by "
	 * AND bucket_id = '42'".
	 */
	private static String whereClauseByAlbumId(long id)
	{
		String bucketIdClause = "";
		if (id != -1)
		{
			bucketIdClause = " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + " = '"
					+ Long.toString(id)+"'";
		}
		return MIME_TYPES_CLAUSE + bucketIdClause;
	}

	public void itemClicked(long id)
	{
		// Id 0 is ignored and nothing is launched.
		if (id == 0)
			return;

		Context context = mContext;
		PackageManager pm = context.getPackageManager();
		Intent intent = this.getPlayerIntent(pm, id);

		if (intent != null)
		{
			try
			{
				context.startActivity(intent);
			} catch (ActivityNotFoundException e)
			{
				// A missing viewer is only logged; the click then does nothing.
				Log.e(TAG, "Failed to view gallery: " + intent.toString(), e);
			}
		}
	}

	/**
	 * Returns null only when pm is null. Otherwise it probes whether the photo wall activity
	 * resolves and, if so, targets it. For a specific album it adds the id as a string extra
	 * together with a caller tag. If the activity does not resolve, it falls back to a gallery
	 * component instead.
	 */
	private Intent getPlayerIntent(PackageManager pm, long id)
	{
		Intent intent = null;
		if (pm != null)
		{
			boolean hasPhotoWall = true;
			
			intent = new Intent();				
			
			intent.setClassName("com.rolltech.nemoplayer", "com.rolltech.nemoplayer.PhotoWallActivity");
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			
			if (list != null && list.size() > 0)
			{
				// id -10 opens the photo wall without a specific album
				if (id == MediaPanelView.GO_TO_VIEW_ALL)
				{
					intent.setClassName("com.rolltech.nemoplayer", "com.rolltech.nemoplayer.PhotoWallActivity");
				}
				else 
				{
					intent.putExtra("id", Long.toString(id));
					intent.putExtra("caller", "WidgetPhotoFolder");
					intent.setClassName("com.rolltech.nemoplayer", "com.rolltech.nemoplayer.PhotoWallActivity");
				}
				
			}
			else
			{
				hasPhotoWall = false;
			}

			if (hasPhotoWall == false)
			{
				// Fall back to the stock gallery
				Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI.buildUpon()
				.appendQueryParameter("bucketId", Long.toString(id)).build();
				intent = new Intent(Intent.ACTION_VIEW, uri);

				// Viewing all albums opens the fallback gallery with ACTION_MAIN and no data URI.
				if (id == MediaPanelView.GO_TO_VIEW_ALL)
				{
					intent = new Intent(Intent.ACTION_MAIN);
				}
				else
				{
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}
				intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
			}	
		}
		
		if(intent != null)
		{
			// FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity; the other flags
			// make the viewer start from a fresh, cleared task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}			
		return intent;
	}
	
	public void registerAction(Callback callback)
	{
		// Replaces the callback for every instance, because mCallback is static.
		mCallback = callback;
	}

	public static interface Callback
	{

		/**
		 * Loading the list of albums internally, a background thread will call
		 * this back once the photos metadata are available.
		 */
		public void onGetMediaInfo(int type, ArrayList<RingItem> list);

		/**
		 * Loading the thumbnails internally, a background thread will call this
		 * back once the photo is available.
		 */
		public void onDrawBitmap(int type, long id, String name, Bitmap bitmap);

		/**
		 * Called from loadAlbum when the bucket query returns no rows, just before onGetMediaInfo
		 * receives an empty list.
		 */
		public void onGetNoMedia(int type);
	}
	
	/**
	 * The thumbnail path is <external>/DCIM/.thumbnails/photo/<albumId>.jpg. BUILD_THUMB writes
	 * the file only when it is missing. LOAD_THUMBFILE reports a bitmap, and that bitmap may be
	 * null. Synchronized, so that no thread decodes a file another one is still writing.
	 */
	private synchronized void loadBitmap(RingItem item)
	{
		if(item != null)
		{
			if(item instanceof PhotoAlbum)
			{
				PhotoAlbum album = (PhotoAlbum)item;
				String strDirectories = Environment.getExternalStorageDirectory().toString()+File.separator+"DCIM"+File.separator+".thumbnails"+File.separator+"photo";				
				String file = strDirectories+File.separator+item.getId()+".jpg";

				// Creates the missing parent directories too; the result is not checked.
				new File(strDirectories).mkdirs();
				Bitmap bitmap = null;
				
				boolean bDraw = false;				
				// The existence check runs before any build, so only files missing at entry are
				// rebuilt.
				boolean existed = new File(file).exists();

				Log.i(TAG, "mLoadingMode :"+mLoadingMode);
				
				// Mode 6 builds a missing file and then draws it. Mode 4 only decodes, and reports
				// null if no file exists. Mode 2 builds without any callback.
				if ((mLoadingMode & LOAD_THUMBFILE)>0)
				{
					bDraw = true;
				}
				if ((mLoadingMode & BUILD_THUMB)>0)
				{
					Log.i(TAG, "Check whether thumbnail "+file+" exists");
					if (!existed)
					{
						Log.i(TAG, "Start building thumbnail:"+file);
						bitmap = buildMediaThumb(album, file, bDraw);
					}
				}
				
				if (bDraw)
				{
					Log.i(TAG, "Decode thumbnail for:"+file);
					// A bitmap already returned by buildMediaThumb is not decoded again. When that
					// build saved the default icon, it returned null, so the icon is read back
					// from the file here.
					if (new File(file).exists() && bitmap == null)
					{
						try
						{
							bitmap = BitmapFactory.decodeFile(file, null);						
						} 		
						catch (OutOfMemoryError ex)
						{							
							// After an out-of-memory error, bitmap stays null and the callback
							// receives null.
							Log.w(TAG, "OutOfMemoryError for: " + file);
						} 
					}
					
					if (mCallback != null)
					{
						if(mCallback!= null)
						{
							if(bitmap != null)
							{
								Log.i(TAG, "Finish decode thumbnail and show :"+file);
								mCallback.onDrawBitmap(MediaPanelView.PHOTO_ALBUM, album.getId(), album.getDisplayText(), bitmap);		
							}
							else
							{
								mCallback.onDrawBitmap(MediaPanelView.PHOTO_ALBUM, album.getId(), album.getDisplayText(), null);		
							}
						}
					}
				}
			}
		}
	}
	
	private Bitmap buildMediaThumb(PhotoAlbum album, String file, boolean bDraw)
	{
		// The album's bitmap is returned only when bDraw is true. Otherwise it is recycled once it
		// has been saved, and null comes back.
		Bitmap bitmap = null;
		
		bitmap = album.loadBitmap(mContext.getContentResolver());
		if (bitmap != null)
		{				
			saveBitmap(mContext.getApplicationContext(), bitmap, file);			
		}
		else
		{
			// Store the default icon as the thumbnail
			Bitmap defaultIcon = BitmapFactory.decodeResource(mContext.getApplicationContext().getResources(), MediaPanelView.DEFAULT_ICON[MediaPanelView.PHOTO_ALBUM]);
			saveBitmap(mContext.getApplicationContext(), defaultIcon, file);
			
		}

		if (!bDraw)
		{
			if (bitmap != null)
			{
				if (!bitmap.isRecycled()) 
				{
					bitmap.recycle();
					bitmap = null;	
				}	
			}
		}
		
		return bitmap;
	}
	
	public void saveBitmap (Context context, Bitmap bitmap, String file) 
	{	
		FileOutputStream out = null;
		
		try {
			// An open failure is only logged, and nothing is written.
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.w(TAG, "FileNotFoundException for: " + file);
		}
		
		if (out != null)
		{
			// A file left half written would count as built and never be rebuilt, so it goes.
			boolean written = bitmap == null || bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				written = false;
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				written = false;
			}
			if (!written) new File(file).delete();
		}
	}
}
