/*
 * Loads the music album list and the album thumbnails in the background and opens a player when an
 * album is clicked. reload queues a mode on one MusicLoadingThread, starting it on first use or
 * waking it with notify. A GET_LIST mode queries the MediaStore albums, reports them through the
 * static Callback, and starts one thread per album slot. Other modes drain mLoadingQueue, which
 * reload(queue) fills. Every path ends in the synchronized loadBitmap, which builds a JPEG under
 * DCIM/.thumbnails/music and/or decodes it, as the shared mLoadingMode field says. The worker sets
 * that field before it handles each request.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicManager {
	private final static String TAG = "MusicManager";
	private final static boolean DEBUG = false;

	// loading mode bits
	public final static int DEFAULT		= 0x00;
	/**
	 * These bits combine: 3 lists the albums and then builds any missing thumbnails, and 6 builds
	 * missing thumbnails and decodes them for drawing.
	 */
	public final static int GET_LIST 	= 0x01;
	public final static int BUILD_THUMB	= 0x02;
	public final static int LOAD_THUMBFILE  = 0x04;
	
	/**
	 * This is the worker's wait timeout in milliseconds, so it checks its queue and stop flag at
	 * least once a second even without a notify.
	 */
	public final static int LOADING_QUEUE_POLLING_PERIOD = 1000;
	
	/**
	 * The albums come in descending album_key order, and because of the MAX_FETCH_COUNT cap this
	 * order decides which albums appear.
	 */
	private final static String ALBUM_MUSIC_SORT_ORDER = "album_key DESC";
	
	private int mLoadingMode  = DEFAULT;
	private Context mContext = null;
	
	private MusicLoadingThread mMusicLoadingThread = null;
	/**
	 * There is one slot per fetched album index, holding the thread that loads that index's
	 * thumbnail.
	 */
	private Thread[] mMusicThreadUpdateThread = null;
	private ArrayList<RingItem> mLoadingQueue = null;
	
	public interface Callback {
		public void onDrawBitmap(int type, long id, String text, Bitmap img);
		public void onGetMediaInfo(int type, ArrayList<RingItem> infoQueue);
		public void onGetNoMedia(int type);
	}
	
	/**
	 * Being static, the callback is shared by all instances, and the last registerAction call
	 * wins.
	 */
	private static Callback mCallback = null;

	public MusicManager(Context context) {
		mContext = context;
		
		mMusicThreadUpdateThread = new Thread[MediaPanelView.MAX_FETCH_COUNT];
		mLoadingQueue = new ArrayList<RingItem>();
	}
	
	
	protected void reset() {
		stopLoadingThread();
	}
	
	/**
	 * Deletes the whole thumbnail cache, so the next BUILD_THUMB request rebuilds every thumbnail
	 * from the album art provider.
	 */
	public void cleanThumbFiles() {
		String strDirectories = Environment.getExternalStorageDirectory().toString() + File.separator +
		"DCIM" + File.separator + ".thumbnails" + File.separator + "music";
		deleteDirectory(new File(strDirectories));
	}
	
	public void reload(int mode) {
		// Dropping pending items and modes first leaves this mode as the only queued request.
		clearLoadingMission();
		reloadMain(mode, null);
	}
	
	public void reload(ArrayList<RingItem> queue) {
		// Mode 6 is BUILD_THUMB (0x02) plus LOAD_THUMBFILE (0x04). Unlike reload(mode), this adds
		// to any pending work instead of clearing it.
		reloadMain(6, queue);
	}
	
	public void clearLoadingMission() {
		synchronized (mLoadingQueue) {
			while (! mLoadingQueue.isEmpty()) {
				mLoadingQueue.remove(0);
			}
		}
		
		if (mMusicLoadingThread != null) {
			// This locks the same monitor the worker holds when it takes a request, so no request
			// is removed halfway through being taken.
			synchronized (mMusicLoadingThread) {
				while (! mMusicLoadingThread.mLoadingTransactionQueue.isEmpty()) {
					mMusicLoadingThread.mLoadingTransactionQueue.remove(0);
				}
			}
		}
	}
	
	public void reloadMain(int mode, ArrayList<RingItem> queue) {
		
		if (queue != null) {
			synchronized (mLoadingQueue) {
				// Moves the caller's items into the shared queue, so the caller's list is empty
				// afterwards.
				while (! queue.isEmpty()) {
					mLoadingQueue.add(queue.remove(0));
				}
			}
		}
		
		if (mMusicLoadingThread == null) {
			// The worker is created lazily and reused for later requests until stopLoadingThread
			// drops it.
			mMusicLoadingThread = new MusicLoadingThread(mContext.getContentResolver());
		}
		
		synchronized (mMusicLoadingThread) {
			// list requests jump ahead of pending thumbnail requests
			if ((mode & GET_LIST) > 0) {
				mMusicLoadingThread.mLoadingTransactionQueue.add(0, mode);
			} else {
				mMusicLoadingThread.mLoadingTransactionQueue.add(mode);
			}

			// notify is legal here only because this block holds the thread's monitor. A waiting
			// worker wakes at once, and a running worker finds the new mode on its next pass.
			if ((mMusicLoadingThread.getState() == Thread.State.WAITING)
					|| (mMusicLoadingThread.getState() == Thread.State.TIMED_WAITING)) {
				mMusicLoadingThread.notify();
				
			} else if (mMusicLoadingThread.getState() == Thread.State.NEW) {
				mMusicLoadingThread.start();
			}
		}
	}
	
	/**
	 * Empties the directory depth-first, because delete only removes a directory with nothing in
	 * it. The result is that of the final delete of path itself.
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
	
	protected boolean isWorkerThreadIdle() {		
		// The loader counts as idle when no worker exists or its thread has finished.
		return (mMusicLoadingThread == null)? true : !mMusicLoadingThread.isAlive();
	}

	protected void stopLoadingThread() {

		// Slots whose thread is still running keep their reference and are left to finish their
		// album. Only finished slots are cleared.
		for (int i = 0; i < MediaPanelView.MAX_FETCH_COUNT; i++) {
			if (mMusicThreadUpdateThread != null && mMusicThreadUpdateThread[i] != null) {
				if (mMusicThreadUpdateThread[i].isAlive()) {
					Log.i(TAG, "Thread is running now... Should not be clean to null.");
				} else	
					mMusicThreadUpdateThread[i] = null;
			}
		}

		if (mMusicLoadingThread != null) {
			if (mMusicLoadingThread.isAlive()) {
				// The stop flag plus notify makes the worker leave its timed wait at once and exit
				// at its next isStopped check, instead of sleeping out up to 1000 ms.
				mMusicLoadingThread.stopLoading();
				synchronized (mMusicLoadingThread) {
					mMusicLoadingThread.notify();
				}
			} else
				mMusicLoadingThread = null;
			
			mMusicLoadingThread = null;
		}
	}
	
	public static Bitmap loadAlbumBitmap(ContentResolver contentResolver,
			long albumId, MusicAlbum album) {
		return null;
	}
	
	public void itemClicked(long id) {
		// An id of 0 opens nothing.
		if (id != 0) {
			Context context = mContext;
			PackageManager pm = context.getPackageManager();
			
			Intent intent = getPlayerIntent(pm, id);
			if (intent != null) {
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "Failed to view music album.  Album ID: " + Long.toString(id), e);
				}
			}
		}
	}
	
	/**
	 * Prefers the external player's activities when the PackageManager resolves them. Otherwise
	 * the view-all id falls back to the platform music browser, and an album id falls back to an
	 * ACTION_PICK track list with the album id as an extra.
	 */
	private Intent getPlayerIntent(PackageManager pm, long id) {
		Intent intent = null;
		
		if (pm != null) {
			Intent alt = new Intent();
			
			// id -10 stands for the "all songs" entry
			if (id == MediaPanelView.GO_TO_VIEW_ALL) {
				alt.setClassName("com.rolltech.nemoplayer", "com.rolltech.nemoplayer.ListIndexActivity");
				
			} else {
				alt.setClassName("com.rolltech.nemoplayer", "com.rolltech.nemoplayer.GeneralPlaylistActivity");
				
				alt.putExtra("id", Long.toString(id));
				alt.putExtra("caller", "WidgetAudioPlay");
			}
			
			// An intent with an explicit class resolves to an empty list when that package is not
			// installed, which selects the fallback branches.
			List<ResolveInfo> activityList = pm.queryIntentActivities(alt, 0);

			if (activityList != null && activityList.size() > 0) {
				intent = alt;
				
				Log.i("MusicManager", "activityList != null && activityList.size() > 0");
				
			} else if (id == MediaPanelView.GO_TO_VIEW_ALL) {
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName("com.android.music", "com.android.music.MusicBrowserActivity");
				
			} else {
				intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
				intent.putExtra("album", Long.toString(id));
			}
		}
		
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
			// Activity, such as an application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}
		
		return intent;
	}
	
	public void registerAction(Callback callback) {
		mCallback = callback;
	}
	
	// Synchronized, so that no thread decodes a file another one is still writing.
	private synchronized void loadBitmap(RingItem ringItem) {
		
		if (ringItem != null) {
			if (ringItem instanceof MusicAlbum) {
				MusicAlbum album = (MusicAlbum)ringItem;
				
				String strDirectories = Environment.getExternalStorageDirectory().toString() + File.separator +
				"DCIM" + File.separator + ".thumbnails" + File.separator + "music";
				
				// The file is named by item id, so album 42 maps to
				// .../DCIM/.thumbnails/music/42.jpg.
				String thumbPath = strDirectories + File.separator + ringItem.getId() + ".jpg";
				
				new File(strDirectories).mkdirs();
				Bitmap bitmap = null;
				// Existence is checked once, before building, so a thumbnail already present is
				// never rebuilt here.
				boolean existed = new File(thumbPath).exists();
				
				boolean isDecodeBitmap = false;
				
				Log.i(TAG, "mLoadingMode :" + mLoadingMode);
				
				if ((mLoadingMode & LOAD_THUMBFILE) > 0) {
					isDecodeBitmap = true;
				}
				
				if ((mLoadingMode & BUILD_THUMB) > 0) {
					Log.i(TAG, "Check whether thumbnail " + thumbPath + " exists");
					
					if (!existed) {
						Log.i(TAG, "Start building thumbnail:" + thumbPath);
						bitmap = buildMediaThumb(album, thumbPath, isDecodeBitmap);
					}
				}
				
					
				if (isDecodeBitmap) {
					Log.i(TAG, "Decode thumbnail for:" + thumbPath);
					
					
					if (new File(thumbPath).exists()) {
						
						// When building already returned the artwork (only when decoding is
						// wanted), it is reused instead of reading the file back.
						if (bitmap == null) {
							try {
								
								bitmap = BitmapFactory.decodeFile(thumbPath, null);
							} catch (OutOfMemoryError e) {
								Log.w(TAG, "OutOfMemoryError for: " + thumbPath);
							}
						}
					}
					
					// Whenever decoding was requested the callback fires, and it receives a null
					// image when no bitmap could be obtained.
					if (mCallback != null) {
						if (mCallback != null) {
							if (mCallback != null) {
								if (bitmap != null)
									mCallback.onDrawBitmap(MediaPanelView.MUSIC_ALBUM, album.getId(), album.getDisplayText(), bitmap);
								else
									mCallback.onDrawBitmap(MediaPanelView.MUSIC_ALBUM, album.getId(), album.getDisplayText(), null);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Saves the provider artwork, or the default album icon when there is none, to thumbFile. It
	 * returns the artwork only when the caller will decode. With the default icon it returns null,
	 * so loadBitmap reads the saved file instead.
	 */
	private Bitmap buildMediaThumb(MusicAlbum album, String thumbFile, boolean isDecodeBitmap) {
		Bitmap bitmap = null;

		if (bitmap == null) {
			//Get the bitmap of the album from Android Album Art Provider
			bitmap = album.loadBitmap(mContext.getContentResolver());
			
			//Save the default music icon as thumbnail if the album has no artwork
			if (bitmap != null) {
				saveBitmap(mContext.getApplicationContext(), bitmap, thumbFile);
				
			} else {
				Bitmap defaultIconBitmap = BitmapFactory.decodeResource(mContext.getApplicationContext().getResources(), MediaPanelView.DEFAULT_ICON[MediaPanelView.MUSIC_ALBUM]);
				saveBitmap(mContext.getApplicationContext(), defaultIconBitmap, thumbFile);
			}
		}
		
		// When nothing will be drawn, the artwork is recycled at once, so only the file on disk
		// remains.
		if (!isDecodeBitmap) {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
				}
			}										
		}
		
		return bitmap;
	}
	
	
	public void saveBitmap(Context context, Bitmap bitmap, String thumbFile) {
        
        FileOutputStream fOut = null;
        
        try {
            // If the file cannot be created, the failure is logged and nothing is written.
            fOut = new FileOutputStream(thumbFile);
        } catch (FileNotFoundException e) {
            
            Log.w(TAG, "FileNotFoundException for: " + thumbFile);
        }
        
        if (fOut != null) {
            // A file left half written would count as built and never be rebuilt, so it goes.
            boolean written = bitmap == null || bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	    	try {
	           fOut.flush();
	        } catch (IOException ex) {
	           ex.printStackTrace();
	           written = false;
	        }
	        try {
	           fOut.close(); // do not forget to close the stream
	        } catch (IOException e) {
	           e.printStackTrace();
	           written = false;
	        }
	        if (!written)
	           new File(thumbFile).delete();
        }
	}
	
	/**
	 * Runs queued modes one at a time. Its own monitor guards mLoadingTransactionQueue and the
	 * waits, and mItemQueue has a separate lock shared with the per-album threads.
	 */
	private class MusicLoadingThread extends Thread {
		private ContentResolver mContentResolver = null;
		
		/**
		 * Read and written only through synchronized methods, so the flag set by stopLoadingThread
		 * is seen by the worker.
		 */
		private boolean mStopThread = false;
		
		private ArrayList<Integer> mLoadingTransactionQueue = null;
		/**
		 * Albums listed by loadAlbum that no per-album thread or drain loop has taken yet.
		 */
		ArrayList<MusicAlbum> mItemQueue = new ArrayList<MusicAlbum>();
		
		public MusicLoadingThread(ContentResolver contentResolver) {
			mContentResolver = contentResolver;
			mLoadingTransactionQueue = new ArrayList<Integer>();
		}
		
		public synchronized void stopLoading() {
			mStopThread = true;
		}
		
		public synchronized boolean isStopped() {
			return mStopThread;
		}
		
		@Override
		public void run() {
			while (true) {
				Integer request = null;
				// A request is taken under the lock but handled outside it, so reloadMain can
				// queue more requests while a load runs.
				synchronized (this) {
					if (!mLoadingTransactionQueue.isEmpty())
						request = mLoadingTransactionQueue.remove(0);
				}
				if (request != null) {
					// Per-album threads started for this request read mLoadingMode later, so for
					// mode 3 they build thumbnails as BUILD_THUMB says. A later request can change
					// what they see.
					mLoadingMode = request;
					
					Log.d(TAG, "mLoadingMode:" + mLoadingMode + " mLoadingTransactionQueue count:" + mLoadingTransactionQueue.size());
														
					if ((mLoadingMode & GET_LIST) > 0) {
						loadAlbum();				
					} else {
						if (mLoadingQueue != null) {
							// The emptiness check is repeated under the lock, so item can be null
							// if the queue emptied in between. Null items are skipped.
							while (!mLoadingQueue.isEmpty()) {
								RingItem item = null;
								synchronized (mLoadingQueue) {
									if (!mLoadingQueue.isEmpty())
										item = mLoadingQueue.remove(0);
								}
								
								// Items queued here are expected to be MusicAlbum instances. Each is
								// loaded here, so no per-album thread takes it again.
								synchronized (mItemQueue) {
									mItemQueue.remove((MusicAlbum)item);
								}
								
								if (item != null) {
									loadBitmap(item);
								}
							}
						}
					}
				}
				
				// The stop flag is checked only between requests and after waking, so a load in
				// progress runs to its end first.
				if (isStopped()) {
					return;
				}
				
				synchronized (this) {
					try {
						// wait releases the monitor, and returns after 1000 ms or on notify from
						// reloadMain or stopLoadingThread.
						wait(LOADING_QUEUE_POLLING_PERIOD);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * A null cursor or zero rows reports onGetNoMedia. With zero rows, onGetMediaInfo still
		 * follows with an empty list.
		 */
		private ArrayList<RingItem> loadAlbum() {
			if (isStopped()) {
			        return null;
			}
			
			ArrayList<RingItem> musicQueue = null;
			
			int count = 0;
			MusicAlbum album = null;
			
			musicQueue = new ArrayList<RingItem>();
			
			Cursor cursor = mContentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
					new String[] {
						BaseColumns._ID,
						MediaStore.Audio.AlbumColumns.ALBUM,
					},
					null,//selection
					null,//selectionValues
					ALBUM_MUSIC_SORT_ORDER);
						
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					if (mCallback != null)
						mCallback.onGetNoMedia(MediaPanelView.MUSIC_ALBUM);
				}
				
				if (cursor.moveToFirst()) {
					
					int idIdx = cursor.getColumnIndex(BaseColumns._ID);
					int titleIdx = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM);
					
					do {
						if (isStopped()) {
							break;
						}
						
						long id = cursor.getLong(idIdx);
						String title = cursor.getString(titleIdx);
						
						album = new MusicAlbum();
						album.setId(id);
						album.setBitmapId(id);
						album.setTitle(title);
						musicQueue.add(album);
						
						synchronized (mItemQueue) {
							mItemQueue.add(album);
						}
						
						count ++;
					} while (cursor.moveToNext() && count < MediaPanelView.MAX_FETCH_COUNT);
				}
				
				if (mCallback != null)
					mCallback.onGetMediaInfo(MediaPanelView.MUSIC_ALBUM, musicQueue);
				
				count = 0;
				
				// one worker thread per album builds or decodes its thumbnail
				if (cursor.moveToFirst()) {
					do {
						getMediaThumb(count);
						
						count ++;
					} while (cursor.moveToNext() && count < MediaPanelView.MAX_FETCH_COUNT);
				}
				
				cursor.close();
				cursor = null;
			} else {
				if (mCallback != null)
					mCallback.onGetNoMedia(MediaPanelView.MUSIC_ALBUM);
			}
			
			return musicQueue;
		}
				
		private void getMediaThumb(int index) {
			
			// A slot whose thread still runs starts no new thread.
			if (mMusicThreadUpdateThread[index] == null || !mMusicThreadUpdateThread[index].isAlive()) {
				mMusicThreadUpdateThread[index] = new Thread(new Runnable() {
					@Override
					public void run() {
						MusicAlbum album = null;
						synchronized (mItemQueue) {
							if (!mItemQueue.isEmpty())
								album = mItemQueue.remove(0);
						}

						// When the drain loop or earlier threads have already emptied mItemQueue,
						// album is null and loadBitmap does nothing.
						loadBitmap(album);
					}
				});
				
				mMusicThreadUpdateThread[index].start();
			}
		}
	}
}
