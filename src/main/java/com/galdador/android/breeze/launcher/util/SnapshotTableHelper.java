package com.galdador.android.breeze.launcher.util;

import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.ALL_BUT_NO_FULL_SNAPSHOT_TABLE_FIELDS;
import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.ALL_SNAPSHOT_TABLE_FIELDS;
import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.FULL_SNAPSHOT_ONLY_FIELDS;
import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.ID_ONLY_FIELDS;
import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.PACKAGENAME_CLASSNAME_ONLY_FIELDS;
import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.PACKAGENAME_ONLY_FIELDS;
import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.SNAPSHOT_ONLY_FIELDS;
import static com.galdador.android.breeze.launcher.provider.LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI;
import static com.galdador.android.breeze.launcher.util.Utils.purgeableOpt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.widget.BackgroundTaskInfo;

import java.io.ByteArrayOutputStream;

public class SnapshotTableHelper 
{
	public final static String TAG = "SnapshotTableHelper: ";
	
	/**
	 * init must run before any other method. Writes and queries go through mContext; each method
	 * closes the cursor of its query.
	 */
	private static Context mContext;
	private static Activity mActivity;
	
	public static void init(Context context, Activity activity) 
	{
		mContext = context;
		mActivity = activity;
	}
	
	public static void uninit() 
	{
	}
	
	/**
	 * clear the entry of snapshot table
	 */
	public static void clearSnapshotTable() 
	{
		// Deletes every row, including full snapshots and recent task URIs.
		mContext.getContentResolver().delete(SNAPSHOT_TABLE_CONTENT_URI, null, null);
	}
	
	/**
	 * delete the entry at the specific package name in snapshot table
	 * @param packageName
	 */
	public static void deleteSnapshotRow(String packageName) 
	{
		// Removes every row with this package name, whatever its class name or ID.
		mContext.getContentResolver().delete(
				SNAPSHOT_TABLE_CONTENT_URI, 
				"packagename='" + packageName + "'", 
				null);
	}
	
	/**
	 * add a row to store snapshot image into DB
	 * @param packageName the package name of the snapshot
	 * @param className the class name of the snapshot
	 * @param title the title of the snapshot
	 * @param lastAccessTime the last accessed time stored with the row
	 * @param snapshot the snapshot image
	 * @param fullSnapshot the full screen snapshot image
	 * @param ID database row ID number
	 */
	public static void addSnapshotRow(
			String packageName,
			String className,
			String title,
			long lastAccessTime,
			Bitmap snapshot,
			Bitmap fullSnapshot,
			int ID) 
	{
		try {
			// we don't need store the snapshot of launcher itself
			if (packageName!=null && packageName.equals("com.galdador.android.breeze.launcher"))
				return ;
			
			ByteArrayOutputStream os = null;
			ContentValues values = new ContentValues();
			values.put(
					"_id",
					ID);
			values.put(
					"packagename",
					packageName);
			values.put(
					"classname",
					className);
			values.put(
					"title",
					title);
			values.put(
					"lastaccesstime",
					lastAccessTime);
			
			// insert snapshot picture
			if (snapshot!=null) 
			{
				os = new ByteArrayOutputStream();
				snapshot.compress(Bitmap.CompressFormat.JPEG, 100, os);
				values.put(
						"snapshot",
						os.toByteArray());
			}
			
			// insert full snapshot picture if it exist
			if (fullSnapshot!=null) 
			{
				// When both arguments are the same bitmap, no full_snapshot value is put, so that
				// column is left as it was. os is never null here, because a non-null fullSnapshot
				// equal to snapshot means the branch above already created it. The snapshot bytes
				// were already copied out by toByteArray, so writing to os again does not change
				// the stored snapshot.
				if (fullSnapshot==snapshot) 
				{
					fullSnapshot.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
				else 
				{
					os = new ByteArrayOutputStream();		
					fullSnapshot.compress(Bitmap.CompressFormat.JPEG, 100, os);
					values.put(
							"full_snapshot",
							os.toByteArray());
				}
			}
	
			// update the existing row of this package, otherwise insert a new one
			int existingID = findSnapshotRow(packageName);
			if (existingID!=-1) 
			{
				mContext.getContentResolver().update(
						Uri.parse(SNAPSHOT_TABLE_CONTENT_URI + "/" + existingID), 
						values, 
						null, 
						null);
			}
			else 
			{
				mContext.getContentResolver().insert(
						SNAPSHOT_TABLE_CONTENT_URI, 
						values);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			show();
		}
	}
	
	/**
	 * find a row in database by package name
	 * @param packageName
	 * @return the row ID, or -1 if not found
	 */
	public static int findSnapshotRow(String packageName) 
	{
		int ID = -1;
		
		// Only the first matching row is used when several rows share a package name. A row whose
		// _id is -1 cannot be told apart from "not found".
		Cursor cursor = mContext.getContentResolver().query(
				SNAPSHOT_TABLE_CONTENT_URI, 
				ID_ONLY_FIELDS, 
				"packagename='" + packageName + "'", 
				null, 
				null);
		
		if (cursor.moveToFirst()) 
		{
			int idColumn = 
				cursor.getColumnIndex("_id");
			ID = cursor.getInt(idColumn);
		}
		cursor.close();
		
		return ID;
	}
	
	/**
	 * load snapshot image by package name and class name
	 * @param packageName
	 * @param className
	 */
	public static Bitmap loadSnapshot(String packageName, String className) 
	{
		Bitmap bmp = null;
		
		// Returns null when no row matches, when the blob is null, or when the bytes cannot be
		// decoded.
		Cursor cursor = mContext.getContentResolver().query(
				SNAPSHOT_TABLE_CONTENT_URI, 
				SNAPSHOT_ONLY_FIELDS, 
				"packagename='" + packageName + "' AND" + 
				" classname='" + className + "'", 
				null, 
				null);
		
		if (cursor.moveToFirst()) 
		{
			int snapshotColumn = 
				cursor.getColumnIndex("snapshot");
			
			byte[] snapshotData = cursor.getBlob(snapshotColumn);
			
			if (snapshotData!=null) 
			{
				bmp = BitmapFactory.decodeByteArray(
						snapshotData, 
						0, 
						snapshotData.length,
						purgeableOpt);
			}
		}
		cursor.close();
		
		return bmp;
	}
	
	/**
	 * load full snapshot image by package name and class name
	 * @param packageName
	 * @param className
	 */
	public static Bitmap loadFullSnapshot(String packageName, String className) 
	{
		Bitmap bmp = null;
		
		Cursor cursor = mContext.getContentResolver().query(
				SNAPSHOT_TABLE_CONTENT_URI, 
				FULL_SNAPSHOT_ONLY_FIELDS, 
				"packagename='" + packageName + "' AND" + 
				" classname='" + className + "'", 
				null, 
				null);
		
		if (cursor.moveToFirst()) 
		{
			int fullSnapshotColumn = 
				cursor.getColumnIndex("full_snapshot");
			byte[] fullSnapshotData = cursor.getBlob(fullSnapshotColumn);
			
			if (fullSnapshotData!=null) 
			{
				bmp = BitmapFactory.decodeByteArray(
						fullSnapshotData, 
						0, 
						fullSnapshotData.length,
						purgeableOpt);
			}
		}
		cursor.close();
		
		return bmp;
	}
	
	/**
	 * load snapshot by content provider URI
	 * @param uri
	 */
	public static Bitmap loadSnapshot(Uri uri) 
	{
		Bitmap bmp = null;
		
		Cursor cursor = mContext.getContentResolver().query(
				uri, 
				SNAPSHOT_ONLY_FIELDS, 
				null, 
				null, 
				null);
		
		if (cursor.moveToFirst()) 
		{
			int snapshotColumn = 
				cursor.getColumnIndex("snapshot");	
			byte[] snapshotData = cursor.getBlob(snapshotColumn);
			
			if (snapshotData!=null) 
			{
				bmp = BitmapFactory.decodeByteArray(
						snapshotData, 
						0, 
						snapshotData.length,
						purgeableOpt);
			}
		}
		cursor.close();
		
		return bmp;
	}
	
	/**
	 * load activity info from package name and class name by specifying ID number
	 * @param ID
	 * @return { packageName, className }, or null if not found
	 */
	public static String[] loadActivityInfo(int ID) 
	{
		String[] activityInfo = null;
		
		// The ID is compared as a quoted literal, for example "_id='5'".
		Cursor cursor = mContext.getContentResolver().query(
				SNAPSHOT_TABLE_CONTENT_URI, 
				PACKAGENAME_CLASSNAME_ONLY_FIELDS, 
				"_id='" + ID + "'", 
				null, 
				null);
		
		if (cursor.moveToFirst()) 
		{
			activityInfo = new String[2];
			
			int packageNameColumn = 
				cursor.getColumnIndex("packagename");	
			
			int classNameColumn = 
				cursor.getColumnIndex("classname");	
			
			activityInfo[0] = cursor.getString(packageNameColumn);
			activityInfo[1] = cursor.getString(classNameColumn);
		}
		cursor.close();
		
		return activityInfo;
	}

	/**
	 * load background task info from database by task ID, falling back to package name
	 * @param packageName
	 * @param info
	 * @return true if a row was found
	 */
	public static boolean loadBackgroundTaskInfo(String packageName, BackgroundTaskInfo info) 
	{
		boolean bLoaded = false;
		
		Cursor cursor = 
			mContext.getContentResolver().query(
					SNAPSHOT_TABLE_CONTENT_URI, 
					ALL_BUT_NO_FULL_SNAPSHOT_TABLE_FIELDS, 
					"_id=" + info.taskId, 
					null, 
					null);	
	
		// the snapshot database may store an item whose task id is wrong,
		// so fall back to matching by package name
		if (cursor.getCount()==0) 
		{
			cursor.close();
			cursor = 
				mContext.getContentResolver().query(
						SNAPSHOT_TABLE_CONTENT_URI, 
						ALL_BUT_NO_FULL_SNAPSHOT_TABLE_FIELDS, 
						"packagename='" + packageName + "'", 
						null, 
						null);					
		}
		
		if (cursor.moveToFirst()) 
		{
			bLoaded = true;
			
			// get column index
			int idColumn = 
				cursor.getColumnIndex("_id");		
			
			int classNameColumn = 
				cursor.getColumnIndex("classname");
			
			int titleColumn = 
				cursor.getColumnIndex("title");

			int accessTimeColumn = 
				cursor.getColumnIndex("lastaccesstime");
			
			int snapshotColumn = 
				cursor.getColumnIndex("snapshot");
			
			// get data
			info.taskId = cursor.getInt(idColumn);
			info.className = cursor.getString(classNameColumn);		
			info.title = cursor.getString(titleColumn);			
			info.accessTime = cursor.getLong(accessTimeColumn);			
			byte[] snapshotData = cursor.getBlob(snapshotColumn);			

			// When the blob is null, info.bmp keeps whatever value the caller passed in.
			if (snapshotData!=null) 
			{
				info.bmp = BitmapFactory.decodeByteArray(
						snapshotData, 
						0, 
						snapshotData.length,
						purgeableOpt);
			}
			
			// snapshot image uri
			info.uri = SNAPSHOT_TABLE_CONTENT_URI + "/" + info.taskId;
		}
		cursor.close();
		
		return bLoaded;
	}
	
	/**
	 * print the table of snapshot database for debugging purpose
	 */
	public static void show() 
	{
		Log.d("AcerLauncher", TAG + "=======Show snapshot DB======");
		try {
			Cursor cursor = mContext.getContentResolver().query(
					SNAPSHOT_TABLE_CONTENT_URI, 
					ALL_SNAPSHOT_TABLE_FIELDS, 
					null, 
					null,
					"_id ASC");
			
			if (cursor.moveToFirst()) 
			{
				int idColumn = 
					cursor.getColumnIndex("_id");
				
				int classNameColumn = 
					cursor.getColumnIndex("classname");
				
				int packageNameColumn = 
					cursor.getColumnIndex("packagename");

				int titleColumn = 
					cursor.getColumnIndex("title");
				
				int lastAccessTimeColumn = 
					cursor.getColumnIndex("lastaccesstime");
				
				int snapshotColumn = 
					cursor.getColumnIndex("snapshot");
				
				int fullSnapshotColumn = 
					cursor.getColumnIndex("full_snapshot");
				
				int recentTaskUriColumn = 
					cursor.getColumnIndex("recent_task_uri");
				
				do 
				{
					long id = cursor.getLong(idColumn);
					String packageName = cursor.getString(packageNameColumn);
					String className = cursor.getString(classNameColumn);
					String title = cursor.getString(titleColumn);
					long lastAccessTime = cursor.getLong(lastAccessTimeColumn);
					
					Bitmap snapshot = null;
					byte[] snapshotData = cursor.getBlob(snapshotColumn);
					if (snapshotData!=null) {
						snapshot = BitmapFactory.decodeByteArray(
								snapshotData, 
								0, 
								snapshotData.length,
								purgeableOpt);
					}
					
					Bitmap fullSnapshot = null;
					byte[] fullSnapshotData = cursor.getBlob(fullSnapshotColumn);
					
					// full snapshot images are not decoded here
					boolean bDecodeFullSnapshot = false;
					if (bDecodeFullSnapshot) 
					{
						fullSnapshot = BitmapFactory.decodeByteArray(
								fullSnapshotData, 
								0, 
								fullSnapshotData.length,
								purgeableOpt);
					}
					
					String recentTaskUri = cursor.getString(recentTaskUriColumn);

					Log.d("AcerLauncher", 
							TAG + 
							"id:" + id + 
							" ,packageName:" + packageName + 
							" ,className:" + className + 
							" ,title:" + title + 
							" ,lastAccessTime:" + lastAccessTime + 
							" ,snapshot length=" + 
								(snapshotData!=null ? snapshotData.length : 0) + 
								"(" + 
								(snapshot!=null? snapshot.getWidth() : 0) + "x" +
								(snapshot!=null? snapshot.getHeight() : 0) + ")" + 
							", fullSnapshot leng = " + 
								(fullSnapshotData!=null ? fullSnapshotData.length : 0) + 
								"(" + 
								(fullSnapshot!=null? fullSnapshot.getWidth() : 0) + "x" +
								(fullSnapshot!=null? fullSnapshot.getHeight() : 0) + ")");
					
					Log.d("AcerLauncher", 
							"    recentTaskUri=" + recentTaskUri);
				
				} while (cursor.moveToNext());
			}
			cursor.close();
		}		
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		Log.d("AcerLauncher", TAG + "========================");
	}

	/**
	 * find all the packageName in database
	 * @return String[] which store the package name, or null if the table is empty
	 */
	public static String[] loadSnapshotPackageName() 
	{
		String[] packageName = null;
		
		Cursor cursor = 
			mContext.getContentResolver().query(
					SNAPSHOT_TABLE_CONTENT_URI, 
					PACKAGENAME_ONLY_FIELDS, 
					null, 
					null, 
					"_id ASC");
		
		int count = cursor.getCount();
		
		// An empty table yields null, not an empty array, so callers must check for null.
		if (count==0) 
		{
		}
		else 
		{
			// The array is sized from getCount, so it holds exactly one slot per row, in ascending
			// _id order.
			packageName = new String[count];
			int k = 0;
			
			if (cursor.moveToFirst()) 
			{
				int packageNameColumn = 
					cursor.getColumnIndex("packagename");
				
				do 
				{
					packageName[k++] = cursor.getString(packageNameColumn);
					
				} while (cursor.moveToNext());
			}			
		}
		cursor.close();
		
		return packageName;
	}

	/**
	 * reset the row ID in database by content URI
	 * @param contentURI 
	 */
	public static void resetSnapshotRowId(String contentURI) 
	{
		try 
		{
			Uri uri = Uri.parse(contentURI);
			
			ContentValues values = new ContentValues();
			// The row at this URI gets _id 0, so afterwards it is addressed as
			// SNAPSHOT_TABLE_CONTENT_URI/0 rather than by the old URI.
			values.put(
					"_id", 
					0);
			
			mContext.getContentResolver().update(uri, values, null, null);
		}
		catch(Exception e) 
		{
			showException(e);
		}
	}
	
	/**
	 * update specific row by conetent URI, package name, class name, title, last accessed time and ID
	 * @param uri
	 * @param packageName
	 * @param className
	 * @param title
	 * @param lastAccessTime
	 * @param ID 
	 */
	public static void updateSnapshotRow(
			String uri,
			String packageName,
			String className,
			String title,
			long lastAccessTime,
			int ID) 
	{
		try 
		{	
			Log.d("AcerLauncher", TAG + "UpdateSnapshotRow, uri = " + uri + 
					", packageName = " + packageName + ", className = " + className + ", title = " + title + 
					", taskID = " + ID);
			
			ContentValues values = new ContentValues();
			values.put(
					"packagename",
					packageName);
			values.put(
					"classname",
					className);
			values.put(
					"title",
					title);
			values.put(
					"lastaccesstime",
					lastAccessTime);
			// Writing _id moves the row: later lookups must use SNAPSHOT_TABLE_CONTENT_URI/ID, not
			// the uri passed here. Example: updating ".../7" with ID 12 makes the row reachable as
			// ".../12".
			values.put(
					"_id", 
					ID);		
	
			mContext.getContentResolver().update(
					Uri.parse(uri), 
					values, 
					null, 
					null);
		}
		catch(Exception e) 
		{
			showException(e);
		}
	}
	
	/**
	 * update the entry of recent task uri by content URI
	 * @param uri
	 * @param recentTaskUri
	 */
	public static void updateSnapshotRow(
			String uri,
			String recentTaskUri) 
	{
		try 
		{		
			Log.d("AcerLauncher", TAG + "UpdateSnapshotRow, uri = " + uri + 
					", recentTaskUri = " + recentTaskUri);

			ContentValues values = new ContentValues();
			values.put(
					"recent_task_uri",
					recentTaskUri);
			
			mContext.getContentResolver().update(
					Uri.parse(uri), 
					values, 
					null, 
					null);
		}
		catch(Exception e) 
		{
			showException(e);
		}
	}
	
	/**
	 * update the entry of recent task uri, ID, title and last accessed time by content URI
	 * @param uri
	 * @param ID
	 * @param recentTaskUri
	 * @param title
	 * @param accessTime
	 */
	public static void updateSnapshotRow(
			String uri,
			int ID,
			String recentTaskUri,
			String title,
			long accessTime) 
	{
		try 
		{		
			Log.d("AcerLauncher", TAG + "UpdateSnapshotRow, uri = " + uri + 
					", taskID = " + ID + ", recentTaskUri = " + recentTaskUri);

			ContentValues values = new ContentValues();
			values.put(
					"recent_task_uri",
					recentTaskUri);
			// As in the other overload, changing _id changes the content URI under which this row
			// is found afterwards.
			values.put(
					"_id", 
					ID);
			values.put(
					"title",
					title);
			values.put(
					"lastaccesstime",
					accessTime);
			
			mContext.getContentResolver().update(
					Uri.parse(uri), 
					values, 
					null, 
					null);
		}
		catch(Exception e) 
		{
			showException(e);
		}
	}
	
	/**
	 * mActivity must be a Shell. Otherwise this cast throws ClassCastException from inside the
	 * caller's catch block, and that exception escapes the update method.
	 */
	private static void showException(Exception e) 
	{
		e.printStackTrace();
		
		show();
		Utils.showRunningTasks();
		((Shell)mActivity).applicationHistory.appSwitchViewer.show();
	}
}
