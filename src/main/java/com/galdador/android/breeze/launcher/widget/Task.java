/*
 * Holds one entry of the app switch viewer: an Item that also stores the package and class names,
 * a recent-task URI and whether its screenshot is fake. setTaskInfo replaces the package and class
 * names and, on the first call in the process, caches the PackageManager in a static field shared
 * by every Task.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.Item;

import java.util.Calendar;

public class Task extends Item {
	public static final String TAG = "Task: ";
	
	
	/**
	 * Static, so it is set once from the first context passed to setTaskInfo and then shared by
	 * all instances.
	 */
	static PackageManager pm = null;
	String mPackageName,mClassName;
	String mRecentTaskUri;

	String mAccessTimeWording;
	boolean mIsFakeScreenShot;
	boolean bExisted = true;

	/**
	 * One Calendar shared by every Task.
	 */
	static Calendar mCalendar  = Calendar.getInstance();
	

	private long mAccessTime = 0;
	public Task(Context context, ApplicationSwitchViewer switchViewer,String packageName, String  className, String title, Bitmap icon,boolean isFakeScreenShot, int state, String recentTaskUri) {
		super(context, switchViewer, title, icon, state);
		mPackageName = packageName;
		mClassName = className;
		mIsFakeScreenShot = isFakeScreenShot;
		mRecentTaskUri = recentTaskUri;
	}

	public void setTaskInfo(Context context, String packageName, String className) {
		if (pm == null) {
			pm = context.getPackageManager();
		}
		context.getResources();
		mPackageName = packageName;
		mClassName = className;
	}

	public String getPackageName() {
		return mPackageName;
	}


	public String getClassName() {
		return mClassName;
	}

	public void setTaskImage(Bitmap b) {
		// Passes the bitmap to Item's image setter unchanged.
		super.setItemImage(b);
	}
	
	public String getRecentTaskUri() {
		return mRecentTaskUri;
	}

	public String toString() {
		// Builds the text from Item's index, id and title fields.
		return "Index="+mItemIndex + ", id=" + mItemID + ", title=" + mTitle;
	}
}
