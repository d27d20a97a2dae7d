/*
 * Static helpers used across the launcher: reflection bitmaps with an alpha fade, cached asset
 * typefaces, fling velocity clamping, PNG saving, logging of apps and tasks, stopping packages,
 * and timing checks. init stores the Context and builds the shared interpolators, draw filters,
 * decode options, paint and two-int buffer, so it has to run before any method that reads mContext
 * or those fields. The typeface cache and the test counter are static state that lasts as long as
 * the class is loaded. stopAllRunningProcess asks isBuiltInActivityName which running tasks to
 * spare.
 */
package com.galdador.android.breeze.launcher.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.widget.Task;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Utils  {
	
	/**
	 * Prefix put in front of most log messages from this class.
	 */
	public final static String TAG = "Utils: ";
	/**
	 * Lazily filled cache, one slot per supported font asset path; getTypeface fills a slot on
	 * first request and reuses it afterwards.
	 */
	private static Typeface mFrutbTf;
	private static Typeface mFrutbiTf;
	private static Typeface mFrutblTf;
	private static Typeface mFrutiTf;
	private static Typeface mFrutlTf;
	private static Typeface mFrutrTf;
	/**
	 * Set by init; every method that queries the package manager, activity manager or assets reads
	 * it and fails until init has run.
	 */
	private static Context mContext;
	/**
	 * Shared interpolator instances created once in init so callers can reuse them instead of
	 * allocating new ones.
	 */
	public static LinearInterpolator linearInterpolator;
	public static AccelerateInterpolator accelerateInterpolator;
	/**
	 * Draw filter that turns on bitmap filtering: the constructor takes flags to clear first and
	 * flags to set second, so (0, FILTER_BITMAP_FLAG) only sets it.
	 */
	public static PaintFlagsDrawFilter setfilPaintFlagsDrawFilter;
	/**
	 * The opposite filter: (FILTER_BITMAP_FLAG, 0) clears bitmap filtering and sets nothing.
	 */
	public static PaintFlagsDrawFilter remfilFlagsDrawFilter;
	/**
	 * Decode options built in init that mark decoded bitmaps purgeable.
	 */
	public static BitmapFactory.Options purgeableOpt;
	/**
	 * Shared paint with anti-aliasing, dithering and bitmap filtering on, configured in init.
	 */
	public static Paint bitmapPaint;
	/**
	 * Shared two-element int buffer allocated in init; all callers write into the same array.
	 */
	public static int[] location;
	
	/**
	 * Returns a vertically flipped copy of the whole image with only the alpha channel faded row
	 * by row, or null when img is null. Source row y goes to destination row h-y-1 with alpha
	 * (topAlpha-bottomAlpha)*y/h+bottomAlpha. For h=100, topAlpha=0.5, bottomAlpha=0: source row 0
	 * lands on row 99 with factor 0, and source row 99 lands on row 0 with factor 0.495.
	 */
	public static Bitmap createMirrorImage(Bitmap img, float topAlpha, float bottomAlpha) {
		Bitmap reflectionImage = null;
		if (img != null) {
			int w = img.getWidth();
			int h = img.getHeight();
			
			int[] rgba = new int[w * h];
			img.getPixels(rgba, 0, w, 0, 0, w, h);
			reflectionImage = Bitmap.createBitmap(w,  h, Bitmap.Config.ARGB_8888);
			
			int i;
			for (int y = 0; y < h; y++) {
				// Factor for this source row; it grows linearly from bottomAlpha at y=0 toward
				// topAlpha, and never quite reaches it because y stops at h-1.
				float alpha = (topAlpha - bottomAlpha) * y / h + bottomAlpha;
				for (int x = 0; x < w; x++) {
					/*
		        	 * get each pixel
		        	 */
					i = x + w * y;
					int A = ((rgba[i] >> 24) & 0xFF) ^ 0x00;
					int R = ((rgba[i] >> 16) & 0xFF) ^ 0x00;
					int G = ((rgba[i] >> 8) & 0xFF) ^ 0x00;
					int B = (rgba[i] & 0xFF) ^ 0x00;
					
					// Fully transparent pixels stay at zero; colour channels are never scaled,
					// only alpha.
					if (A != 0) {
						A = (int) (A * alpha);
					}
					
					/*
					 * assemble pixels
					 */
					rgba[i] = (A << 24) + (R << 16) + (G << 8) + B;
				}
				
				// rgba is rewritten in place, so each finished row is copied out from offset y*w
				// right away, into the mirrored row position.
				int start = y * w;
				reflectionImage.setPixels(rgba, start, w, 0, h - y - 1, w, 1);
			}
		}
		return reflectionImage;
	}

	/**
	 * Like the full-image version, but reflects at most imgLimitHigh rows taken from the bottom of
	 * img. For an image 300 rows tall with imgLimitHigh=100, rows 200..299 are read and source row
	 * 299 becomes row 0 of the result. imgLimitHigh must be positive, since createBitmap rejects a
	 * zero height.
	 */
	public static Bitmap createMirrorImage(Bitmap img, int imgLimitHigh, float topAlpha, float bottomAlpha) {
		Bitmap reflectionImage = null;
		if (img != null) {
			int h;
			int w = img.getWidth();
			if (img.getHeight() > imgLimitHigh) {
				h = imgLimitHigh;
			} else {
				h = img.getHeight();
			}
			
			int[] rgba = new int[w * h];
			// The y offset img.getHeight()-h starts the read at the bottom h rows rather than the
			// top.
			img.getPixels(rgba, 0, w, 0, img.getHeight() - h, w, h);
			reflectionImage = Bitmap.createBitmap(w,  h, Bitmap.Config.ARGB_8888);
			
			int i;
			for (int y = 0; y < h; y++) {
				float alpha = (topAlpha - bottomAlpha) * y / h + bottomAlpha;
				for (int x = 0; x < w; x++) {
					i = x + w * y;
					
					/*
		        	 * get each pixel
		        	 */
					int A = ((rgba[i] >> 24) & 0xFF) ^ 0x00;
					int R = ((rgba[i] >> 16) & 0xFF) ^ 0x00;
					int G = ((rgba[i] >> 8) & 0xFF) ^ 0x00;
					int B = (rgba[i] & 0xFF) ^ 0x00;
					
					if (A != 0) {
						A = (int) (A * alpha);
					}
					
					/*
					 * assemble pixels
					 */
					rgba[i] = (A << 24) + (R << 16) + (G << 8) + B;
				}
				
				int start = y * w;
				reflectionImage.setPixels(rgba, start, w, 0, h - y - 1, w, 1);
			}
		}
		return reflectionImage;
	}
	
	
	
	/**
	 * Maps one of six exact asset paths to a cached Typeface, loading it from assets on first use.
	 * Any other path returns null, and a null name throws because equals is called on it. Needs
	 * init to have set mContext.
	 */
	public static Typeface getTypeface(String typefaceName) {
		Typeface tf = null;
		if (typefaceName.equals("font/Frutb.ttf")) {
			if (mFrutbTf == null) {
				mFrutbTf = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
			}
			tf = mFrutbTf;
		} else if (typefaceName.equals("font/Frutbi.ttf")) {
			if (mFrutbiTf == null) {
				mFrutbiTf = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
			}
			tf = mFrutbiTf;
		} else if (typefaceName.equals("font/Frutbl.ttf")) {
			if (mFrutblTf == null) {
				mFrutblTf = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
			}
			tf = mFrutblTf;
		} else if (typefaceName.equals("font/Fruti.ttf")) {
			if (mFrutiTf == null) {
				mFrutiTf = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
			}
			tf = mFrutiTf;
		} else if (typefaceName.equals("font/Frutl.ttf")) {
			if (mFrutlTf == null) {
				mFrutlTf = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
			}
			tf = mFrutlTf;
		} else if (typefaceName.equals("font/Frutr.ttf")) {
			if (mFrutrTf == null) {
				mFrutrTf = Typeface.createFromAsset(mContext.getAssets(), typefaceName);
			}
			tf = mFrutrTf;
		}
		return tf;
	}

	/**
	 * Must be called before the other helpers. Calling it again replaces the context and recreates
	 * every shared object, so references taken earlier stop being the shared ones.
	 */
	public static void init(Context context) {
		mContext = context;
		
		linearInterpolator = new LinearInterpolator();
		accelerateInterpolator = new AccelerateInterpolator();
		setfilPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
		remfilFlagsDrawFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
		location = new int[2];
		purgeableOpt = new BitmapFactory.Options();
		purgeableOpt.inPurgeable = true;
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
	}
	
	public static void uninit() {
		
	}
	
	/**
	 * Zero becomes the normal fling speed. Other values keep their sign and have their magnitude
	 * clamped to the MIN..MAX range, so a small negative velocity such as -1 becomes
	 * -FLING_MIN_SPEED.
	 */
	public static int getValidVelocity(int velocity) {
		if (velocity == 0) {
			velocity = Shell.define.FLING_NORMAL_SPEED;
		} else if (velocity > 0) {
			if (velocity < Shell.define.FLING_MIN_SPEED) {
				velocity = Shell.define.FLING_MIN_SPEED;
			} else if (velocity > Shell.define.FLING_MAX_SPEED) {
				velocity = Shell.define.FLING_MAX_SPEED;
			}
		} else {
			if (velocity > -Shell.define.FLING_MIN_SPEED) {
				velocity = -Shell.define.FLING_MIN_SPEED;
			} else if (velocity < -Shell.define.FLING_MAX_SPEED) {
				velocity = -Shell.define.FLING_MAX_SPEED;
			}
		}
		
		return velocity;
	}
	
	/**
	 * Writes the bitmap as PNG to an app-private file, replacing any file of the same name. The
	 * quality value 100 has no effect for the lossless PNG format. If the file cannot be opened,
	 * it prints the stack trace and returns without writing; the result of compress is not
	 * checked.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String filename) {
		FileOutputStream fOut = null;
		
		try {
			fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
			
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs every activity that answers a MAIN/LAUNCHER intent with a running index and its
	 * component enabled-state integer from the package manager.
	 */
	public static void showSystemApplicationList() { 
		PackageManager pm = mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> mSystemAppsList = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
		
		int i = 0;
		int setting;
		Iterator<ResolveInfo> systemAppIter = mSystemAppsList.iterator();
		Log.d("AcerLauncher", TAG + "====Show system application list====");
		while (systemAppIter.hasNext()) {
			ResolveInfo resolveInfo = systemAppIter.next();
			setting = pm.getComponentEnabledSetting(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
			Log.d("AcerLauncher", TAG + "[" + i++ + "]" + resolveInfo.activityInfo.name + ", Enabled = " + setting);
		}
		Log.d("AcerLauncher", TAG + "=========================");
	}
	
	public static void showRecentTasks() {
		// Get Recent Task
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most five recent tasks, with flags 0.
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(5, 0);
		int recentTaskNum = recentTasks.size();
		
		Log.d("AcerLauncher", TAG + "====Show recent tasks====");
		for (int i = 0; i < recentTaskNum; i++) {
			Log.d("AcerLauncher", TAG + "[" + i + "]: id = " + recentTasks.get(i).id + ", " + recentTasks.get(i).baseIntent.getComponent());
		}
		Log.d("AcerLauncher", TAG + "=========================");
	}
	
	/**
	 * Logs the id and short base-activity name of each task in the list returned by
	 * getRunningTasks.
	 */
	public static void showRunningTasks() {
		// Get Running Task
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(-1);
		int runningTaskNum = runningTasks.size();
		
		Log.d("AcerLauncher", TAG + "====Show running tasks====");
		for (int i = 0; i < runningTaskNum; i++) {
			Log.d("AcerLauncher", TAG + "[" + i + "]: id = " + runningTasks.get(i).id + ", " + runningTasks.get(i).baseActivity.toShortString());
		}
		Log.d("AcerLauncher", TAG + "=========================");
	}
	
	/**
	 * Passes each package name from the snapshot table to restartPackage, skipping the launcher's
	 * own package; does nothing when the table returns null.
	 */
	public static void stopAllSnapshotProcess() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		String[] packageNames = SnapshotTableHelper.loadSnapshotPackageName();
		if (packageNames != null) {
			if (am == null) {
				am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
			}
			
			for (int i = 0; i < packageNames.length; i++) {
				if (packageNames[i] == null || !(packageNames[i].equals("com.galdador.android.breeze.launcher"))) {
					am.restartPackage(packageNames[i]);
				}
			}
		}
	}
	
	/**
	 * For each running task whose base activity is not built in, restarts that task's package and
	 * logs it; built-in ones are only logged. isBuiltInActivityName resolves the home activity
	 * again on every iteration.
	 */
	public static void stopAllRunningProcess() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(-1);
		int runningTaskNum = runningTasks.size();
		
		for (int i = 0; i < runningTaskNum; i++) {
			String activityName = runningTasks.get(i).baseActivity.getClassName();
			if (!isBuiltInActivityName(activityName)) {
				am.restartPackage(runningTasks.get(i).baseActivity.getPackageName());
				Log.d("AcerLauncher", TAG + "kill [" + i + "]: id = " + runningTasks.get(i).id + ", " + runningTasks.get(i).baseActivity.toShortString());
			} else {
				Log.d("AcerLauncher", TAG + "Don't kill built-in activity = " + activityName);
			}
		}
	}
	
	/**
	 * True when the name contains one of four package prefixes anywhere in it, or exactly matches
	 * one of the listed class names or the class name of the activity resolved for the HOME
	 * intent. The prefix tests use indexOf, so they match as substrings, not only at the start.
	 */
	public static boolean isBuiltInActivityName(String activityName) {
		ResolveInfo home = null;
		PackageManager pm = mContext.getPackageManager();
		//Get Home name
		Intent homeIntent= new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		home = pm.resolveActivity(homeIntent, 0);
			
		boolean isBuiltIn = false;
		if (activityName.indexOf("com.galdador.android.breeze.launcher") >= 0 ||
			activityName.indexOf("com.galdador.android.breeze.notification") >= 0 ||
			activityName.indexOf("com.galdador.android.breeze.widgetscreen") >= 0 ||
			activityName.indexOf("com.android.launcher") >= 0 ||
			activityName.equals("com.android.phone.InCallScreen") ||
			activityName.equals("com.android.alarmclock.AlarmAlertFullScreen") ||
			activityName.equals("com.android.internal.app.ResolverActivity") ||
			activityName.equals("galdador.com.tw.PowerControl") ||
			activityName.equals("galdador.com.tw.lock.PowerControlOnLock") ||
			activityName.equals("com.android.contacts.FackLoading") ||
			activityName.equals("com.android.deskclock.AcerAlarmAlert") ||
			activityName.equals("com.android.deskclock.AcerAlarmBubble") ||
			activityName.equals("com.android.phone.InCallScreen1") ||
			activityName.equals("com.android.calendar.AcerCalendarAlert") ||
			activityName.equals(home.activityInfo.name)) {
			isBuiltIn = true;
		} else {
			isBuiltIn = false;
		}
		return isBuiltIn;
	}
	
	/**
	 * Exact, case-sensitive match against three package names; a null argument throws.
	 */
	public static boolean snapshotIsIconOnlyPackage(String packageName) {
		if (packageName.equals("com.android.camera") ||
			packageName.equals("com.cooliris.media") ||
			packageName.equals("com.google.zxing.client.android")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Logs a marker, then prints the stack of a new Throwable, which records the call chain that
	 * reached this method.
	 */
	public static void backTrace() {
		Log.d("AcerLauncher", TAG + ">>>>back trace<<<<");
		new Throwable().printStackTrace();
	}
	
	/**
	 * Logs the throwable and then its first maxLoop frames. stacks is indexed directly, so maxLoop
	 * must not exceed the number of frames.
	 */
	public static void showThrowable(Throwable throwable, int maxLoop) {		
		Log.i("AcerLauncher", ">>>>Show Throwable (" + throwable.toString() + ")<<<<");
		
		StackTraceElement[] stacks = throwable.getStackTrace();		
		for (int i = 0; i < maxLoop; i++) {	
			Log.i("AcerLauncher", "  [" + i + "]" + stacks[i].getClassName() + "." + stacks[i].getMethodName() + " (" + stacks[i].getFileName() + ":" + stacks[i].getLineNumber() + ")");
		}		
	}

	/**
	 * Shared counter that picks the next test case; it only advances when a task was found.
	 */
	static int count = 0;
	/**
	 * Each call applies the next of thirteen durations in seconds, cycling with count % 13, to the
	 * last item of the app-switch viewer, and returns early if the viewer is empty. Each value is
	 * one second below a boundary: 59, 3599, 86399, then 86400*n-1 for n = 2 to 11 days, so case 3
	 * passes 172799.
	 */
	public static void testAccessTimeWording(Shell shell) {
		Task task = null;
		int appCount = shell.applicationHistory.appSwitchViewer.getItemCount();
		
		if (appCount == 0) {
			return;
		}
		
		task = (Task) shell.applicationHistory.appSwitchViewer.getItemAt(appCount - 1);
		
		switch (count % 13) {
			case 0: //59s
				task.setAccessTimeWording(60 - 1);
				break;
			case 1: //59min
				task.setAccessTimeWording(60 * 60 - 1);
				break;
			case 2: //23h:59m
				task.setAccessTimeWording(60 * 60 * 24 - 1);
				break;
			case 3: //yesterday
				task.setAccessTimeWording(60 * 60 * 24 * 2 - 1);
				break;
			case 4: //2day ago
				task.setAccessTimeWording(60 * 60 * 24 * 3 - 1);
				break;
			case 5: //3day ago
				task.setAccessTimeWording(60 * 60 * 24 * 4 - 1);
				break;
			case 6: //4day ago
				task.setAccessTimeWording(60 * 60 * 24 * 5 - 1);
				break;
			case 7: //5day ago
				task.setAccessTimeWording(60 * 60 * 24 * 6 - 1);
				break;
			case 8: //6day ago
				task.setAccessTimeWording(60 * 60 * 24 * 7 - 1);
				break;
			case 9:
				task.setAccessTimeWording(60 * 60 * 24 * 8 - 1);
				break;
			case 10:
				task.setAccessTimeWording(60 * 60 * 24 * 9 - 1);
				break;
			case 11:
				task.setAccessTimeWording(60 * 60 * 24 * 10 - 1);
				break;
			case 12:
				task.setAccessTimeWording(60 * 60 * 24 * 11 - 1);
				break;
		}
		count++;
	}
	
	/**
	 * Pairs with end: pass the returned millisecond time to end once the measured work is done.
	 */
	public static final long start() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Over 200 ms logs an error plus a stack trace, over 100 up to 200 logs a warning, and 100 ms
	 * or less logs nothing. Started at 1000 and ended at 1150, the total is 150, so only the
	 * warning is logged.
	 */
	public static final void end(String functionName, long startTime) {
		long totalTime = System.currentTimeMillis() - startTime;
		if (totalTime > 200) {
			Log.e("AcerLauncher", TAG + ">>>>>>>>>>>>>>>>>>" + functionName + " total:" + totalTime + "<<<<<<<<<<<<<<<<<<<");
			new Throwable().printStackTrace();
		} else if (totalTime > 100) {
			Log.w("AcerLauncher", TAG + ">>>>>>>>>>>>>>>>>>" + functionName + " total:" + totalTime + "<<<<<<<<<<<<<<<<<<<");
		}
	}
}
