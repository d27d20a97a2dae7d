/*
 * Keeps the sidebar's fixed array of AppItem slots in step with the views and the apps table.
 * Slots 0 to DOCK_NUM_OF_APPITEM-1 are the dock, and each later run of APPMENU_PAGE_MAX_APP slots
 * is one app menu page. The constructor registers a package receiver and starts InitAppItemTask.
 * That task rebuilds the slots from table rows and launcher activities in the background, then
 * attaches them to the dock and page layouts and replays the package intents queued meanwhile.
 * Rearrangements edit the scratch copy from getReorderingAppArray and compact pages;
 * updateAppPositionAndDbByDirtyFlag then moves the views, swaps the copy in as appArray and saves
 * dirty items.
 */
package com.galdador.android.breeze.launcher.widget;

import android.acer.StatusBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.AppsTableHelper;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The constructor stores this instance as shell.sideBar.appManager, and several methods reach the
 * slot array through that reference rather than through this.
 */
class AppManager {
	
	/**
	 * Runs doInBackground with the context passed to execute; onPostExecute or onCancelled undoes
	 * the input lock and progress dialog set up in onPreExecute.
	 */
	private class InitAppItemTask extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, so it stays up until
			// dismissProgressDialog is called from onPostExecute, onCancelled or
			// cancelInitAppItemTask.
			mProgressDialog = ProgressDialog.show(mShell, "", mShell.getText(R.string.loading)+"...", true, false);
			// While this is false, AppIntentHandler queues every intent in mAppIntentList instead
			// of acting on it.
			appItemInited = false;
			mShell.lockUserInput(true);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			Context context = (Context)params[0];
			Log.i("AcerLauncher", TAG + "doInBackground");
			PackageManager pm = context.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Every MAIN/LAUNCHER activity on the device; the first pass checks table rows against
			// it and the second pass finds activities that have no row yet.
			List<ResolveInfo> systemAppsList = pm.queryIntentActivities(mainIntent, 0);
			boolean reloadCursor = false;
			
			// The duplicate check below compares each row only with the one before it, so repeated
			// positions are caught only when getRows returns them next to each other.
			Cursor cur = AppsTableHelper.getRows();
			int idCol = cur.getColumnIndex("_id");
			int itemTypeCol = cur.getColumnIndex("itemtype"); 
			int classNameCol = cur.getColumnIndex("classname"); 
			int positionCol = cur.getColumnIndex("position");
			int preloadCol = cur.getColumnIndex("preload"); 
			int installedTimeCol = cur.getColumnIndex("installedtime");
			int intentCol = cur.getColumnIndex("intent");
			int titleCol = cur.getColumnIndex("title");
			int iconCol = cur.getColumnIndex("icon");
			int iconPackageCol= cur.getColumnIndex("iconpackage");
			int iconResourceCol= cur.getColumnIndex("iconresource");
			int displayModeCol= cur.getColumnIndex("displaymode");
			int uriCol= cur.getColumnIndex("uri");
			
			try {
				if (cur.moveToFirst()) {
					// Starting at -1 keeps the first row, whose position is a slot index of 0 or
					// more.
					int oldPosition = -1;
					do {
						int id = cur.getInt(idCol);
						int position = cur.getInt(positionCol);
						
						// Drop rows that duplicate the previous row's position
						if (position == oldPosition) {
							// For rows at positions 3, 3, 4 the second row is deleted; continue in
							// a do-while still runs moveToNext, and reloadCursor makes the second
							// pass re-read the table.
							AppsTableHelper.deleteRow(id);
							reloadCursor = true;
							continue;
						}
						oldPosition = position;
						
						String iconPackageName = null;
						String iconResource = null;
						Bitmap iconBmp = null;
						
						// Rows of any other item type get no item here, so their slot stays free
						// for a new app or an empty item below. Each stored position indexes
						// appArray directly, so a position outside 0..SIDEBAR_MAX_APP-1 throws and
						// the catch below ends this pass.
						switch(cur.getInt(itemTypeCol)){
							case AppItem.ITEM_TYPE_LIVE_FOLDER:{
								String intentStr = null;
								String uri = null;
								String title = null;
								int displayMode;
								long installedTime = 0;
								
								position = cur.getInt(positionCol);
								intentStr = cur.getString(intentCol);
								title = cur.getString(titleCol);
								installedTime = cur.getLong(installedTimeCol);
								
								iconPackageName = cur.getString(iconPackageCol);
								iconResource = cur.getString(iconResourceCol);
								displayMode = cur.getInt(displayModeCol);
								uri = cur.getString(uriCol);

								byte[] icon = cur.getBlob(iconCol);
								if (icon != null) {
									BitmapFactory.decodeByteArray(icon, 0, icon.length, Utils.purgeableOpt);
								}
								
								// Live folders are rebuilt from their stored intent, uri, title,
								// display mode and icon package and resource names.
								appArray[position] = new AppItem(context, mShell, id, position, intentStr, uri, title, displayMode, installedTime, iconPackageName, iconResource);
								break;
								}
							
							case AppItem.ITEM_TYPE_SHORTCUT:{
								String intentStr = null;
								String title = null;
								long installedTime = 0;
								intentStr = cur.getString(intentCol);
								title = cur.getString(titleCol);
								installedTime = cur.getLong(installedTimeCol);
								iconPackageName = cur.getString(iconPackageCol);
								iconResource = cur.getString(iconResourceCol);
	
								byte[] icon = cur.getBlob(iconCol);
								if (icon != null) {
									// A null icon blob leaves iconBmp null for the shortcut item.
									iconBmp = BitmapFactory.decodeByteArray(icon, 0, icon.length, Utils.purgeableOpt);
								}
								appArray[position] = new AppItem(context, mShell, id, position, intentStr, title, installedTime, iconPackageName, iconResource, iconBmp);
								break;
							}
							
							case AppItem.ITEM_TYPE_APPLICATION: {
								boolean itemMatched = false;
								String className = cur.getString(classNameCol);
								
								// Rows match launcher activities by class name alone; the package
								// name is not compared.
								for (ResolveInfo info : systemAppsList) {
									if (className.equals(info.activityInfo.name)) {
										itemMatched = true;
										
										// A disabled component's row is deleted and its slot is
										// left free for the second pass or an empty item.
										int compState = pm.getComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
										if (compState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
											id = cur.getInt(idCol);
											AppsTableHelper.deleteRow(id);
											reloadCursor = true;
											Log.i("AcerLauncher", TAG + "Package disabled, removed id = " + id + " from DB, " + info.activityInfo.packageName);
										}
										else {
											boolean isProload = false;
											isProload = cur.getInt(preloadCol) != 0;
											long installedTime = cur.getLong(installedTimeCol);
											
											// The preload column counts as true for any nonzero
											// value.
											AppItem appItem = new AppItem(context, mShell, id, info, position, isProload, installedTime);
											appArray[position] = appItem;
										}
										break;
									}
								}

								// A row whose class has no launcher activity any more is deleted
								// and its slot stays free.
								if (!itemMatched) {
									AppsTableHelper.deleteRow(id);
								}
								break;
							}
						}
					}
					while (cur.moveToNext());
				}
			}
			catch(Exception e){
				// Any exception ends the first pass; items already placed in appArray stay.
				e.printStackTrace();
			}
			
			
			// Re-query so the second pass scans the table as it is after the deletions above.
			if (reloadCursor) {
				cur = AppsTableHelper.getRows();
			}

			try {
				// Second pass: collect enabled launcher activities that have no application row.
				ArrayList<ResolveInfo> newApps = new ArrayList<ResolveInfo>();
				for (ResolveInfo info : systemAppsList) {
					boolean listedInDb = false;
					
					int compState = pm.getComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
					// Disabled components are left out, matching the first pass, which deleted
					// their rows.
					if (compState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
						Log.i("AcerLauncher", TAG + "Package disabled, Don't add system app to app array, " + info.activityInfo.packageName);
						continue;
					}
					
					// The launcher's own Shell activity never gets a slot.
					if (info.activityInfo.name.equals("com.galdador.android.breeze.launcher.Shell")) {
						continue;
					}

					// Nested scan over every row for each activity; shortcut and folder rows are
					// skipped by the continue, which still moves the cursor on.
					if (cur.moveToFirst()) {
						do {
							int itemType = cur.getInt(itemTypeCol);
							if (itemType != AppItem.ITEM_TYPE_APPLICATION) {
								continue;
							}
							String className = cur.getString(classNameCol);
							
							if (className.equals(info.activityInfo.name)) {
								listedInDb = true;
								break;
							}
						} while (cur.moveToNext());
					}

					if (!listedInDb) {
						newApps.add(info);
					}
				}
				
				int size = newApps.size();

				for (int i = 0; i < size; i++) {
					int index = -1;

					// findFreeSlotFrom stays within the dock or within the pages depending on its
					// start index. The STK activity therefore searches only from PAGE2_START_INDEX
					// on and everything else from PAGE1_START_INDEX on; a start of 0 then tries
					// the dock alone.
					if (newApps.get(i).activityInfo.name.equals("com.android.stk.StkLauncherActivity")) {
						index = findFreeSlotFrom(-1, Shell.define.PAGE2_START_INDEX, false);
					} else {
						index = findFreeSlotFrom(-1, Shell.define.PAGE1_START_INDEX, false);
					}

					if (index == -1) {
						index = findFreeSlotFrom(-1, 0, false);
					}

					if (index == -1) {
						// With no free slot the loop stops, so this and any later new activities
						// are not placed in this load.
						Log.e("AcerLauncher", TAG + "Can't find free slot any more!");
						break;
					}
					
					// A failed insert returns -1; the app is then skipped and its slot is filled
					// with an empty item below.
					int appId = AppsTableHelper.addAppRow(newApps.get(i).activityInfo.name, index, 0, 0);
					if (appId == -1) {
						Log.e("AcerLauncher", TAG + "Add row to AppTable faild!");
						continue;
					}

					// Newly found apps get installed time 0 and are not marked as preloaded.
					AppItem appItem = new AppItem(context, mShell, appId, newApps.get(i), index, false, 0);
					appArray[index] = appItem;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

			
			int index = 0;
			// Fill every remaining null slot with an empty item (id -1, no ResolveInfo); the
			// collapse and rearrangement code dereferences slots without null checks.
			for (index = 0; index < Shell.define.SIDEBAR_MAX_APP; index++){
				if (appArray[index] == null) {
					AppItem appItem = new AppItem(context, mShell, -1, null, index, false, 0);
					appArray[index] = appItem;
				}
			}
			
			// Compacting before the layout loops matters: those loops give each slot the
			// coordinates of its index, so items moved by the collapse land at their new slot.
			// appItemInited is still false, so collapseAllPages does not switch pages here.
			collapseAllPages();
			
			int r = 0, c = 0;
			// Dock slot r*DOCK_COL+c sits at (DOCK_APPITEM_WIDTH*c, DOCK_APPITEM_HEIGHT*r); with
			// DOCK_COL of 4, slot 5 is row 1, column 1. Dock items keep any params they already
			// have.
			for(r = 0; r < Shell.define.DOCK_ROW; r++){
				for(c = 0; c < Shell.define.DOCK_COL; c++){
					AppItem appItem = appArray[r*Shell.define.DOCK_COL+c];
					if (appItem != null) {
						if(appItem.mParams == null)
							appItem.mParams = new AbsoluteLayout.LayoutParams(Shell.define.DOCK_APPITEM_WIDTH, Shell.define.DOCK_APPITEM_HEIGHT, Shell.define.DOCK_APPITEM_WIDTH * c, Shell.define.DOCK_APPITEM_HEIGHT * r);
		
						appItem.setLayoutParams(appItem.mParams);
					}
				}
			}
				
			index = Shell.define.DOCK_NUM_OF_APPITEM;
			for(int p = 0 ; p < Shell.define.APPMENU_PAGES_MAX_PAGE ; p++){
				for(r = 0; r < Shell.define.APPMENU_PAGE_ROW ; r++){
					for(c = 0; c < Shell.define.APPMENU_PAGE_COL ; c++){
						// Pages lie side by side in one layout: x = APPMENU_PAGE_WIDTH*p +
						// APPMENU_APPITEM_WIDTH*c, y = APPMENU_APPITEM_HEIGHT*r +
						// APPMENU_PAGES_TOP_PADDING. Page slots always get new params, and the
						// three loops must cover exactly the slots from DOCK_NUM_OF_APPITEM to
						// SIDEBAR_MAX_APP-1.
						appArray[index].mParams = new AbsoluteLayout.LayoutParams(Shell.define.APPMENU_APPITEM_WIDTH, Shell.define.APPMENU_APPITEM_HEIGHT,Shell.define.APPMENU_PAGE_WIDTH * p + Shell.define.APPMENU_APPITEM_WIDTH * c,Shell.define.APPMENU_APPITEM_HEIGHT * r + Shell.define.APPMENU_PAGES_TOP_PADDING);
						appArray[index].setLayoutParams(appArray[index].mParams);
						index++;
					}
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object obj) {
			
			// Runs on the UI thread; if the shell is gone, nothing below runs, including the input
			// unlock and the reset of initAppItemTask.
			if (mShell != null && !mShell.isDestroyed()) {
				int i = 0;
					// Dock slots go into the dock view and all page slots into the single pages
					// layout, in slot order.
					for(i = 0; i < Shell.define.SIDEBAR_MAX_APP ; i++){
						if (i < Shell.define.DOCK_NUM_OF_APPITEM)
							mShell.sideBar.dock.addView(appArray[i]);
						else
							mShell.sideBar.appMenu.mPagesScrollView.mPagesLayout.addView(appArray[i]);
					}
					
					// Must be set before the replay below: onReceive checks this flag, and while
					// it is false each replayed intent would be appended to the very list being
					// walked, so the loop would never end.
					appItemInited = true;
					
					// When only the dock's second row holds items and the sidebar is closed, those
					// items move up to the first row.
					if (mShell.sideBar.dock.onlySecondRowHasAppItem() && !mShell.sideBar.isOpened()) {
						mShell.sideBar.dock.moveSecondRowItemsToFirstRow(true);
					}
					
					// Replay the package intents received before the items were ready
					for (i = 0; i < mAppIntentList.size(); i++) {
						// Replays, in arrival order, the package intents that came in while the
						// slots were loading.
						mAppIntentHandler.onReceive(mContext, mAppIntentList.get(i));
					}
					
					// The list is dropped for good; appItemInited stays true from here on, so
					// onReceive never reaches it again.
					mAppIntentList.clear();
					mAppIntentList = null;
					
					mShell.applicationHistory.relayout();
					mShell.mediaPanel.relayout();
					
					mShell.sideBar.appMenu.mPagination.updatePagesSize();
					// Re-selects the current page after the page count has been refreshed.
					mShell.sideBar.appMenu.switchToPageIndex(mShell.sideBar.appMenu.getCurrentPageIndex(), true);
					
					dismissProgressDialog();
					// When the shell is resumed the sidebar animates in at once and the hints run;
					// otherwise it is offset now and animated in on the next onResume.
					if(mShell.resumed()){
						mShell.sideBar.startShowHideAnimation(true,mShell.getDeactiveSideBarAnimationListener());
						if (mShell.mHintManager.hintable(HintManager.ACCESS_NOTIFICATION_BUBBLE_HINT)) {
							mShell.showWelcomNotificatoin();
							mShell.sendBroadcast(new Intent("com.galdador.requestNotification"));
						}
						mShell.mHintManager.hint(HintManager.ACCESS_PERSONALIZATION_HINT);
						mShell.mHintManager.hint(HintManager.ACCESS_APPMENU_HINT);
						mShell.mHintManager.hint(HintManager.ACCESS_APP_HISTORY_HINT);
						mShell.mHintManager.hint(HintManager.ACCESS_MEDIA_PANEL_HINT);
					}else{
							// deltaY is the height of the visible dock rows, e.g. 1 visible row of
							// height 80 gives 80.
							int deltaY = mShell.sideBar.dock.getVisiableRow() * Shell.define.DOCK_APPITEM_HEIGHT;
						    // From and to Y are both deltaY, so this is a jump rather than a
						    // slide; with fillAfter and a 1 ms duration the sidebar simply stays
						    // shifted down by deltaY.
						    TranslateAnimation animation = new TranslateAnimation(
						            Animation.ABSOLUTE,0.0f,
						            Animation.ABSOLUTE,0.0f,
						            Animation.ABSOLUTE,deltaY, 			
						            Animation.ABSOLUTE,deltaY);			
						    animation.setFillAfter(true);
						    animation.setDuration(1);
						    animation.setInterpolator(Utils.linearInterpolator);
						    mShell.sideBar.startAnimation(animation);
						    
								// The listener removes itself in onResume, so the show animation
								// and status bar update run only on the first resume.
								mShell.addShellListener(new Shell.ShellListener() {
									
									@Override
									public void onResume() {
										mShell.sideBar.startShowHideAnimation(true,null);
										mShell.removeShellListener(this);
										// bottom is the y of the top edge of the visible dock;
										// with a screen height of 800 and one dock row of 80 it is
										// 720, and the status bar range is 720-STATUSBAR_HEIGHT to
										// 720.
										int bottom = Shell.define.SCREEN_HEIGHT - mShell.sideBar.dock.getVisiableRow() * Shell.define.DOCK_APPITEM_HEIGHT;
										StatusBar statusBar = mShell.sideBar.statusBar;
										statusBar.fireStatusBarInfoIntent(bottom - Define.STATUSBAR_HEIGHT, bottom);
									}
								});
					}
					
				// Releases the lock taken in onPreExecute.
				mShell.lockUserInput(false);
	
				// Clearing the field makes a later cancelInitAppItemTask skip cancel on a finished
				// task.
				initAppItemTask = null;
				Log.i("AcerLauncher", TAG + "InitAppItemAsyncTask finished! AppArray = " + appArray);
			}
		}

		@Override
		protected void onCancelled() {
			dismissProgressDialog();
			if (mShell != null) {
				mShell.lockUserInput(false);
			}
			initAppItemTask = null;
		}
		
	}
	
	/**
	 * The running load task, or null once it has finished or been cancelled.
	 */
	private InitAppItemTask initAppItemTask;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Slot array, indexed by slot. swapAppArray exchanges this reference with
	 * appArrayBeforeRearrangement, so a reference taken earlier (as from getAppArrayOrig)
	 * afterwards points at the scratch buffer.
	 */
	public AppItem[] appArray = new AppItem[Shell.define.SIDEBAR_MAX_APP];
	/**
	 * Scratch buffer: filled by getReorderingAppArray, edited by rearrangements and then swapped
	 * in; getAutoRearrangeList also reads its input from here.
	 */
	public AppItem[] appArrayBeforeRearrangement = new AppItem[Shell.define.SIDEBAR_MAX_APP];
	/**
	 * Third buffer used by getAutoRearrangeList, which swaps it with appArrayBeforeRearrangement
	 * at the end.
	 */
	private AppItem[] mAppArrayAfterRearrangement = new AppItem[Shell.define.SIDEBAR_MAX_APP];
	/**
	 * True once onPostExecute has attached the items; gates intent handling in AppIntentHandler
	 * and page switching in collapseAllPages.
	 */
	public boolean appItemInited = false;
	
	Shell mShell;

	Context mContext;
	
	/*
	 * Key: app's class name, value: AppItem.
	 */
	public HashMap<String, AppItem> newInstallAppMap;
	/**
	 * One receiver is registered for both filters below.
	 */
	AppIntentHandler mAppIntentHandler;
	/**
	 * Queue of intents received before appItemInited; set to null after the replay in
	 * onPostExecute.
	 */
	private ArrayList<Intent> mAppIntentList;
	
	public static final int REARRANGE_INSERT_OPS = 0;
	public static final int REARRANGE_MOVE_OPS = 2;
	public static final int REARRANGE_REMOVE_OPS = 1;
	private static final String TAG = "AppManager: ";

	AppManager(Context context, Shell shell, String[] appNameList) {
		mShell = shell;
		mContext = context;
		newInstallAppMap = new HashMap<String, AppItem>();

		mAppIntentHandler = new AppIntentHandler();
		// addDataScheme("package") is required because package broadcasts carry a package: data
		// URI, and a filter without a data scheme does not match intents that have data.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		mAppIntentList = new ArrayList<Intent>();
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		intentFilter.addDataScheme("package");
		
		// This filter has no data scheme; its broadcasts carry the started intent in the "intent"
		// extra.
		IntentFilter newAppIntentFilter = new IntentFilter("com.galdador.android.breeze.launcher.StartingActivity");
		
		context.registerReceiver(mAppIntentHandler, intentFilter);
		context.registerReceiver(mAppIntentHandler, newAppIntentFilter);
		
		// The task's items reach newInstallAppMap through the sidebar, which must know this manager first
		shell.sideBar.appManager = this;
		// execute runs onPreExecute right away on this thread, so the dialog is shown and input is
		// locked before the constructor returns.
		initAppItemTask = new InitAppItemTask();
		initAppItemTask.execute(context);
	}
	
	/**
	 * cancel(true) may interrupt the background thread; onCancelled later repeats the dialog and
	 * field cleanup, and the null checks make repeated calls harmless.
	 */
	public void cancelInitAppItemTask() {
		dismissProgressDialog();
		if (initAppItemTask != null) {
			initAppItemTask.cancel(true);
			initAppItemTask = null;
		}
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public void uninit() {
		
		cancelInitAppItemTask();
		
		for(int i = 0; i < Shell.define.SIDEBAR_MAX_APP; i++){
			if(appArray[i] != null)
				appArray[i].uninit();
		}
		
		// The null check skips unregistering after unregisterIntentReceiver has already done it;
		// unregistering a receiver twice throws IllegalArgumentException.
		if (mAppIntentHandler != null) {
			mContext.unregisterReceiver(mAppIntentHandler);
		}
	}
	
	/*
	 * Drag item to the last slot of the given (1-based) app menu page.
	 */
	public boolean dragItemToPage(int fromIndex, int toPage) {
		AppItem dragger = appArray[fromIndex];
		AppManager app_manager = mShell.sideBar.appManager;
		app_manager.getPageStartIndex(fromIndex);
		// Last slot of the 1-based page toPage: with DOCK_NUM_OF_APPITEM 8 and
		// APPMENU_PAGE_MAX_APP 16, toPage 2 gives 8 + 32 - 1 = 39, the end of slots 24..39.
		int dropperIndex = Shell.define.DOCK_NUM_OF_APPITEM + (toPage * Shell.define.APPMENU_PAGE_MAX_APP) - 1;
		
		// switchToPageIndex is 0-based, hence toPage - 1.
		mShell.sideBar.appMenu.switchToPageIndex(toPage - 1, true);
		
		return dragItemToItem(fromIndex, dropperIndex);
	}
	
	/**
	 * Shallow copy: both arrays hold the same AppItem objects, so changing an item affects both,
	 * while reordering the returned array does not touch appArray. The buffer is shared, so
	 * calling this again overwrites edits not yet applied.
	 */
	public AppItem[] getReorderingAppArray() {
		for (int i = 0; i < appArray.length; i++) {
			appArrayBeforeRearrangement[i] = appArray[i];
		}
		return appArrayBeforeRearrangement;
	}
	
	/*
	 * Black thumb of size FULL_SNAPSHOT_WIDTH x FULL_SNAPSHOT_HEIGHT with the app icon,
	 * optionally with a loading caption.
	 */
	public Bitmap getFakeThumb(ActivityInfo activityInfo, boolean bLoading, String strAppTitle) {
		System.gc();
		Bitmap finalBmp = Bitmap.createBitmap(Shell.define.FULL_SNAPSHOT_WIDTH, Shell.define.FULL_SNAPSHOT_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas finalCanvas = new Canvas(finalBmp);
		finalCanvas.drawARGB(255, 0, 0, 0);	// black background
		
		if (activityInfo.applicationInfo != null) {
			// The bundled icon for known classes takes priority over the activity's own icon.
			Drawable objDrawable = getCustomizedPreloadIcon(mContext, activityInfo.name);
			if (objDrawable == null) {
				objDrawable = activityInfo.loadIcon(mContext.getPackageManager());
			}
			// The original bounds are kept and restored after drawing, so the drawable is left as
			// it was found.
			Rect objOriBounds = new Rect(objDrawable.getBounds());
			
			// Centered horizontally: with FULL_SNAPSHOT_WIDTH 480 and icon width 72 the icon spans
			// x 204 to 276, from FULL_SNAPSHOT_ICON_TOP down by the icon height.
			objDrawable.setBounds((Shell.define.FULL_SNAPSHOT_WIDTH - Shell.define.FULL_SNAPSHOT_ICON_WIDTH)/2, Shell.define.FULL_SNAPSHOT_ICON_TOP,
					(Shell.define.FULL_SNAPSHOT_WIDTH + Shell.define.FULL_SNAPSHOT_ICON_WIDTH)/2, Shell.define.FULL_SNAPSHOT_ICON_TOP + Shell.define.FULL_SNAPSHOT_ICON_HEIGHT);
			objDrawable.draw(finalCanvas);
			objDrawable.setBounds(objOriBounds);
		}
		
		if (bLoading) {
			drawLoadingToSnapshot(finalBmp, strAppTitle);
		}
		
		return finalBmp;
	}

	/**
	 * Draws onto the given bitmap in place; with Align.CENTER the x of width/2 centers the
	 * caption, whose baseline sits at FULL_SNAPSHOT_TEXTNANME_TOP plus half the text size.
	 */
	public void drawLoadingToSnapshot(Bitmap bmp, String strAppTitle) {
		Canvas canvas = new Canvas(bmp);

		Paint paintTxt = new Paint();
		paintTxt.setTextSize(Shell.define.FULL_SNAPSHOT_TEXT_SIZE);
		paintTxt.setAntiAlias(true);
		paintTxt.setColor(Color.WHITE);
		paintTxt.setTextAlign(Paint.Align.CENTER);
		paintTxt.setTypeface(Utils.getTypeface("font/Frutl.ttf"));

		canvas.drawText(strAppTitle + " " + mContext.getString(R.string.loading), Shell.define.FULL_SNAPSHOT_WIDTH/2,
				Shell.define.FULL_SNAPSHOT_TEXTNANME_TOP + Shell.define.FULL_SNAPSHOT_TEXT_SIZE/2, paintTxt);
	}
	
	/*
	 * Drag item onto another item, rearranging the dock and pages,
	 * removing the dragger's page if it becomes empty and saving the result.
	 */
	public boolean dragItemToItem(int fromIndex, int toIndex){
		boolean bRet = false;
		
		// Out-of-range indices only log a warning and return false.
		if (fromIndex >= 0 && fromIndex < Shell.define.SIDEBAR_MAX_APP
				&& toIndex >= 0 && toIndex < Shell.define.SIDEBAR_MAX_APP) {
			AppItem dragger = appArray[fromIndex];
			AppItem dropper = appArray[toIndex];
			AppManager appManager = mShell.sideBar.appManager;
			// All edits go to this scratch copy; returning before
			// updateAppPositionAndDbByDirtyFlag leaves appArray and the views unchanged.
			AppItem[] refSeqAppArray = appManager.getReorderingAppArray();

			if (dragger.mItemType == AppItem.ITEM_TYPE_NONE) {
				Log.w("AcerLauncher", TAG + "Dragger's mInfo is null!");
				return bRet;
			}

			boolean draggerIsDockItem = appManager.isDockItem(dragger);
			boolean dropperIsDockItem = appManager.isDockItem(dropper);

			boolean exchange = false;
			int index1 = -1;
			int index2 = -1;
			
			if (dropperIsDockItem) {
				// Drop on dock
				int freeSlotFound = -1;
				
				// An occupied dropper slot first needs a free slot moved into it, and the searches
				// treat fromIndex as free. From a dock slot, the forward and backward searches
				// together cover the whole dock, so a dragger sitting at dock slot fromIndex
				// always makes one of them succeed.
				if (refSeqAppArray[dropper.mIndex].mItemType != AppItem.ITEM_TYPE_NONE) {
					freeSlotFound = appManager.findFreeSlotFrom(fromIndex, dropper.mIndex, false);
					if (freeSlotFound == -1) {
						freeSlotFound = appManager.findFreeSlotFrom(fromIndex, dropper.mIndex, true);
					}
					
					// A page item dropped on a full dock: freeSlotFound becomes toIndex so the
					// check below swaps dragger and dropper, and the menu shows the dragger's
					// page, where the dropper now lands.
					if ((freeSlotFound == -1) && (!draggerIsDockItem)) {
						// No free dock slot: go back to the dragger's page
						freeSlotFound = toIndex;
						mShell.sideBar.appMenu.switchToPageIndex((fromIndex - Shell.define.DOCK_NUM_OF_APPITEM) / Shell.define.APPMENU_PAGE_MAX_APP, true);
					}
					else {
						// Moves the free slot to the dropper's index, shifting the items between
						// them toward the free slot.
						exchangeAppItem(refSeqAppArray, dropper.mIndex, freeSlotFound);
					}
				}
				
				// If the free slot was the dragger's own, the shift already placed it: dock A B C
				// D, dragging D (3) onto B (1) finds slot 3 and gives A D B C with no swap.
				// Otherwise the slots swap: dock A B C _ with page item D dropped on B becomes A _
				// B C after the shift and A D B C after the swap, D's page slot taking the empty
				// item.
				if (freeSlotFound != dragger.mIndex) {
					exchange = true;					
					index1 = dragger.mIndex;
					index2 = dropper.mIndex;
				}
			}
			else {
				// Dock to Page OR Page to Page 
				int draggerPageStartIndex = appManager.getPageStartIndex(dragger.mIndex);
				int dropperPageStartIndex = appManager.getPageStartIndex(dropper.mIndex);
				int freeSlotFound = -1;
					
				// Within one page the dragger moves straight to the dropper's slot and the items
				// between shift by one.
				if (draggerPageStartIndex == dropperPageStartIndex) {
					// Within the same page
					exchangeAppItem(refSeqAppArray, dropper.mIndex, dragger.mIndex);
				}
				else {
					// Dock to Page OR Page to other Page
					if (refSeqAppArray[dropper.mIndex].mItemType != AppItem.ITEM_TYPE_NONE) {						
						// Across pages the searches start at the dropper but run over all page
						// slots, so the shift can carry items over a page boundary.
						freeSlotFound = appManager.findFreeSlotFrom(fromIndex, dropper.mIndex, false);
						if (freeSlotFound == -1) {
							freeSlotFound = appManager.findFreeSlotFrom(fromIndex, dropper.mIndex, true);
						}
	
						// Only the scratch copy has been touched, so returning here changes
						// nothing.
						if (freeSlotFound == -1) {
							mShell.notifyWithText("no free slot");
							return false;
						}
						
						// Move the free slot to the dropper's position
						exchangeAppItem(refSeqAppArray, dropper.mIndex, freeSlotFound);
					}

					if (freeSlotFound != dragger.mIndex) {
						exchange = true;
						index1 = dragger.mIndex;
						index2 = dropper.mIndex;
					}
				}
			}
			if (exchange && index1 != -1 && index2 != -1) {
				AppItem refApp = refSeqAppArray[index1];
				refSeqAppArray[index1] = refSeqAppArray[index2];
				refSeqAppArray[index2] = refApp;
			}
				
			// Moves each page's empty slots to its end.
			collapseAllPagesItem(refSeqAppArray);
			
			boolean bEmptyPageRemoved = false;
			// A page emptied by dragging its last item out is rotated to the end.
			if (!draggerIsDockItem && isEmptyPage(refSeqAppArray, fromIndex)) {
				removeEmptyPage(refSeqAppArray, fromIndex);
				bEmptyPageRemoved = true;
			}
			
			// Applies the copy: views move, the copy becomes appArray and dirty items are saved.
			updateAppPositionAndDbByDirtyFlag(refSeqAppArray);
			
			if (bEmptyPageRemoved) {
				// With DOCK_NUM_OF_APPITEM 8 and APPMENU_PAGE_MAX_APP 16, fromIndex 30 is page
				// (30-8)/16 = 1; a current page of 1 or more then steps back by one, while page 0
				// stays.
				int removedPageIndex = (fromIndex - Shell.define.DOCK_NUM_OF_APPITEM) / Shell.define.APPMENU_PAGE_MAX_APP; 
				int curPageIndex = mShell.sideBar.appMenu.getCurrentPageIndex();
				if (curPageIndex >= removedPageIndex) {
					// If remove empty page == curPageIndex, move to (curPageIndex - 1)
					// If remove empty page < curPageIndex, move to (curPageIndex - 1)
					if (curPageIndex > 0)
						mShell.sideBar.appMenu.switchToPageIndex(curPageIndex - 1, false);
					else
						mShell.sideBar.appMenu.switchToPageIndex(0, false);
				}
			}
			
			bRet = true;
		}
		else {
			Log.w("AcerLauncher", TAG + "dragItemToItem is out of bound, " + "srcIndex = " + fromIndex + ", dstIndex = " + toIndex);
		}

		return bRet;
	}
	
	/**
	 * Places each enabled launcher activity of the package into the first free page slot, or the
	 * dock if the pages are full, editing appArray in place; with no slot at all the user gets a
	 * bubble with the app's icon and label.
	 */
	private void addPackage(String pkgName) {
      PackageManager pm = mShell.getPackageManager();
      // The flag is false, so disabled components are returned and skipped in the loop below.
      List<ResolveInfo> apps = findActivitiesForPackage(pm, pkgName, false);
      
      if (apps.size() > 0){
      	for(ResolveInfo info : apps){
          	ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
              
              int compState = pm.getComponentEnabledSetting(cn);
              if (compState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
              	Log.i("AcerLauncher", TAG + "Package disabled, Don't add package = " + info.activityInfo.packageName);
                  continue;
              }
              
              // Pages are collapsed, so the first free page slot is the end of the first page with
              // room.
              int index = findFreeSlotFrom(-1, Shell.define.PAGE1_START_INDEX, false);
              if (index == -1) {
                  index = findFreeSlotFrom(-1, 0, false);
              }
              
      		if (index != -1) {
                  long installedTime = System.currentTimeMillis();
                  int id = AppsTableHelper.addAppRow(info.activityInfo.name, index, 0, installedTime);
                  // Fills the empty item already in the slot, as every slot holds an AppItem from
                  // the load task on. The nonzero installed time is set back to 0 by
                  // AppIntentHandler for items found in newInstallAppMap.
                  appArray[index].setResolveInfo(info);
                  appArray[index].setInstalledTime(installedTime);
                  appArray[index].setDbId(id);
      		} else {
                  // No more slot left on launcher
          		ActivityInfo actInfo = info.activityInfo;
          		Drawable actToShow = actInfo.loadIcon(mContext.getPackageManager());
          		Bitmap actIcon = (((BitmapDrawable) actToShow).getBitmap());
          		mShell.notifyWithBubble(true, actIcon, actInfo.packageName,
          			info.loadLabel(mContext.getPackageManager()).toString(), false);
      		}
      	}
      }
        
        // No collapse follows, as new items only fill free slots.
        mShell.sideBar.appMenu.mPagination.updatePagesSize();
    }
	
	/** 
	 * Removes empty pages that are followed by non-empty ones and
	 * collapses the items of every page.
	 */
	public void collapseAllPages() {
		AppItem[] refSeqAppArray = getReorderingAppArray();
		int curPageIndex = -1;
		
		if (mShell.sideBar != null && mShell.sideBar.appMenu != null) {
			curPageIndex = mShell.sideBar.appMenu.getCurrentPageIndex();
		}
		
		for (int currentPage = 0; currentPage < Shell.define.APPMENU_PAGES_MAX_PAGE; currentPage++) {
			// Page p starts at DOCK_NUM_OF_APPITEM + p*APPMENU_PAGE_MAX_APP.
			int currentPageStartIndex = Shell.define.DOCK_NUM_OF_APPITEM + (currentPage * Shell.define.APPMENU_PAGE_MAX_APP);
			if (isEmptyPage(refSeqAppArray, currentPageStartIndex)) {
				boolean nextPageAppExist = false;
				// An empty page is removed only if some later slot holds an item.
				int nextPageStartIndex = Shell.define.DOCK_NUM_OF_APPITEM + ((currentPage + 1) * Shell.define.APPMENU_PAGE_MAX_APP);
				for (int i = nextPageStartIndex; i < Shell.define.SIDEBAR_MAX_APP; i++) {
					if (refSeqAppArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
						nextPageAppExist = true;
						break;
					}
				}
				
				if (nextPageAppExist) {
					removeEmptyPage(refSeqAppArray, currentPageStartIndex);

					// Keep the current page pointing at the same content
					if (curPageIndex != -1 && curPageIndex >= currentPage && curPageIndex > 0) {
						curPageIndex--;
					}

					// Re-examines the same page index, which now holds the next page's content:
					// with pages 0 and 1 empty and page 2 used, page 0 is removed twice before
					// page 2's items reach it.
					currentPage--;
				}
				else {
					// Only trailing empty pages remain. A current page among them moves to the
					// last used page, currentPage-1, which is -1 when every page is empty and then
					// suppresses the switch below.
					if (curPageIndex != -1 && curPageIndex >= currentPage) {
						curPageIndex = currentPage - 1;
					}
					break;
				}
			}
		}

		collapseAllPagesItem(refSeqAppArray);

		updateAppPositionAndDbByDirtyFlag(refSeqAppArray);
		
		// Skipped during the load task, where appItemInited is still false and the views are not
		// attached yet.
		if (appItemInited && curPageIndex != -1) {
			mShell.sideBar.appMenu.switchToPageIndex(curPageIndex, true);
			mShell.sideBar.appMenu.mPagination.updatePagesSize();
		}
	}
	
	/**
	 * Collapse the items of every app menu page.
	 * 
	 * @param refAppArray             Array of items.
	 */
	private void collapseAllPagesItem(AppItem[] refAppArray) {
		for (int currentPage = 0; currentPage < Shell.define.APPMENU_PAGES_MAX_PAGE; currentPage++) {
			int currentPageStartIndex = Shell.define.DOCK_NUM_OF_APPITEM + (currentPage * Shell.define.APPMENU_PAGE_MAX_APP); 
			collapsePageItem(refAppArray, currentPageStartIndex);
		}
	}
	
	public void swapAppArray() {
		AppItem[] temp = appArray;
		appArray = appArrayBeforeRearrangement;
		appArrayBeforeRearrangement = temp;
	}
	
	/**
	 * Move the items of a page forward so that its empty slots end up at the end.
	 * 
	 * @param refAppArray             Array of items.
	 * @param appItemIndex            The app item index is in the specified page.
	 */
	private void collapsePageItem(AppItem[] refAppArray, int appItemIndex) {
		// Dock slots are never compacted.
		if (appItemIndex >= Shell.define.PAGE1_START_INDEX && appItemIndex < Shell.define.SIDEBAR_MAX_APP) {
			int pageStartIndex = getPageStartIndex(appItemIndex);
			int pageEndIndex = getPageEndIndex(appItemIndex);
			
			// [A _ _ B C] becomes [A B _ _ C] at i=1 and [A B C _ _] at i=2; at i=3 no item
			// follows and the loop stops. Null slots count as empty.
			for (int i = pageStartIndex; i < pageEndIndex; i++) {
				// Find empty slot
				if (refAppArray[i] != null && refAppArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
					continue;
				}

				// Find not empty slot next to empty slot
				int j = i + 1;
				boolean bFoundNextNotEmpty = false;
				for (; j < pageEndIndex; j++) {
					if (refAppArray[j] != null && refAppArray[j].mItemType != AppItem.ITEM_TYPE_NONE) {
						bFoundNextNotEmpty = true;
						break;
					}
				}
				
				if (!bFoundNextNotEmpty)
					break;
				
				// Exchange empty slot and first not empty slot next to its position
				refAppArray[j].mDirty = true;
				AppItem temp = refAppArray[i];
				refAppArray[i] = refAppArray[j];
				refAppArray[j] = temp;
			}
		}
	}

	/**
	 * Move every AppItem to the slot it has in refAppArray: it takes over the layout
	 * and parent of the item currently in that slot and is marked dirty.
	 * Then refAppArray becomes the app array and dirty items are saved to the DB.
	 */
	private void updateAppPositionAndDbByDirtyFlag(AppItem[] refAppArray) {
		// The first loop records the target coordinates and parent from the item now shown in slot
		// i. It must finish before the second loop, which overwrites items' params in place, so no
		// target is read after it has been changed. Every slot must be non-null.
		for (int i = 0; i < refAppArray.length; i++) {
			if (i != refAppArray[i].mIndex) {
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)appArray[i].getLayoutParams();
				
				if (lp != null) {
					refAppArray[i].mTmpX = lp.x;
					refAppArray[i].mTmpY = lp.y;
					refAppArray[i].mTmpW = lp.width;
					refAppArray[i].mTmpH = lp.height;
					refAppArray[i].mTmpParent = (ViewGroup)appArray[i].getParent(); 
					// Clears any pending animation before the item is repositioned.
					refAppArray[i].setAnimation(null); 
					if(refAppArray[i] != null){
						refAppArray[i].mDirty = true;
						Log.d("AcerLauncher", TAG + "updateAppPositionAndDbByDirtyFlag, ap[" + i + "] = " + refAppArray[i].getAppName());
					}   
				}
			}
		}
		
		// Move app items between dock and page to their new parent
		for (int i = 0; i < refAppArray.length; i++) {
			if (i != refAppArray[i].mIndex) {				
				// Parents change only between dock and pages; all pages share one layout, so a
				// move between pages finds the same parent and skips this.
				if (getPageStartIndex(i) != getPageStartIndex(refAppArray[i].mIndex)){
					if (refAppArray[i].getParent() != refAppArray[i].mTmpParent) {
						if (refAppArray[i].getParent() != null)
							((ViewGroup)refAppArray[i].getParent()).removeView(refAppArray[i]);
						if (refAppArray[i].mTmpParent != null)
							refAppArray[i].mTmpParent.addView(refAppArray[i]);
						refAppArray[i].mTitleTextView.requestLayout();
					}
				}
				
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)refAppArray[i].getLayoutParams();
				if (lp != null){
					lp.x = refAppArray[i].mTmpX;
					lp.y = refAppArray[i].mTmpY;
					lp.width = refAppArray[i].mTmpW;
					lp.height = refAppArray[i].mTmpH;
					refAppArray[i].setLayoutParams(lp);
				}

				// mIndex is updated last because the checks above compare against the old slot.
				refAppArray[i].mIndex = i;
				refAppArray[i].updateMirrorIcon();
			}
		}
	
		// refAppArray must be appArrayBeforeRearrangement, as both callers here pass, for this
		// swap to make it the live array.
		swapAppArray();
		
		// saveDirtyAppItems works on the new appArray and writes each moved item's new index.
		saveDirtyAppItems();
	}
	
	/**
	 * Move the item at fromIndex to toIndex, shifting the items in between by one slot.
	 * 
	 * @param toIndex                  slot that receives the item
	 * @param fromIndex                slot whose item is moved
	 */
	public void exchangeAppItem(AppItem[] appArray, int toIndex, int fromIndex) {
		// [A B C D] with toIndex 0 and fromIndex 2 gives [C A B D]; toIndex 3 and fromIndex 1
		// gives [A C D B]. Equal indices leave the array unchanged. The parameter hides the field,
		// so this works on whatever array is passed.
		if (toIndex > fromIndex) {
			AppItem temp = appArray[fromIndex];

			int i = fromIndex;
			for (i = fromIndex; i < toIndex; i++) {
				appArray[i] = appArray[i + 1];
			}

			appArray[toIndex] = temp;
		} else {
			AppItem temp = appArray[fromIndex];

			int i = fromIndex;
			for (i = fromIndex; i > toIndex; i--) {
				appArray[i] = appArray[i - 1];
			}
			appArray[toIndex] = temp;
		}
	}

	/**
	 * Collects application items whose ResolveInfo belongs to pkg, scanning the live array through
	 * the sidebar's manager reference.
	 */
	private List<AppItem> findAppItemsForPackage(String pkg) {
	    final List<AppItem> result = new ArrayList<AppItem>();

	    AppItem[] appItemArray = mShell.sideBar.appManager.appArray;
	    for (int i = 0; i < Shell.define.SIDEBAR_MAX_APP; ++i) {
	      if (appItemArray[i] != null) {
	        if (appItemArray[i].mItemType == AppItem.ITEM_TYPE_APPLICATION
	            && appItemArray[i].mAppInfo != null 
	            && appItemArray[i].mAppInfo.activityInfo.packageName.equals(pkg)) {
	          result.add(appItemArray[i]);
	        }
	      }
	    }

	    return result;
	  }
	
	/**
	 * Queries all launcher activities and keeps those of packageName; with
	 * doCompatibityByCompState true, disabled components are dropped too. A null query result
	 * gives an empty list.
	 */
	private List<ResolveInfo> findActivitiesForPackage(PackageManager packageManager, String packageName, boolean doCompatibityByCompState) {
	    final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    
	    final List<ResolveInfo> apps = packageManager.queryIntentActivities(
	        mainIntent, 0);
	    List<ResolveInfo> matches = new ArrayList<ResolveInfo>();
	    
	    if (apps != null) {
	      final int count = apps.size();

	      for (int i = 0; i < count; i++) {
	        ResolveInfo info = apps.get(i);
	        ActivityInfo activityInfo = info.activityInfo;
	       
	        if (packageName.equals(activityInfo.packageName)) {
	        	if ((!doCompatibityByCompState) || (packageManager.getComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
	        		matches.add(info);
	        	}
	        }
	      }
	    }

	    return matches;
	  }

	/**
	 * Find empty slot to put app item, within the dock or within the app menu.
	 * 
	 * @param ignoreIndex              Index that counts as free.
	 * @param searchIndex              Begin index of the search.
	 * @param searchBackward           true to search backward, false to search forward.
	 * @return                         The free slot index, or -1.
	 */
	public int findFreeSlotFrom(int ignoreIndex, int searchIndex, boolean searchBackward) {

		// Below DOCK_NUM_OF_APPITEM the search stays in the dock, otherwise in the pages. A slot
		// is free when its item is null or empty and AppsTableHelper.getAppRow(i) returns -1;
		// ignoreIndex counts as free regardless, and -1 disables it. With dock slots 2 and 5 free,
		// a forward search from 3 returns 5 and a backward one returns 2.
		if (searchIndex < Shell.define.DOCK_NUM_OF_APPITEM) {
			if (searchBackward) {
				for (int i = searchIndex; i >= 0; i--) {
					if ((appArray[i] == null || appArray[i].mItemType == AppItem.ITEM_TYPE_NONE || i == ignoreIndex)
							&& (i == ignoreIndex || AppsTableHelper.getAppRow(i) == -1))
						return i;
				}
			} else {
				for(int i = searchIndex; i < Shell.define.DOCK_NUM_OF_APPITEM; i++){
					if ((appArray[i] == null || appArray[i].mItemType == AppItem.ITEM_TYPE_NONE || i == ignoreIndex)
							&& (i == ignoreIndex || AppsTableHelper.getAppRow(i) == -1))
						return i;
				}
			}
		} else {
			if (searchBackward) {
				for (int i = searchIndex; i >= Shell.define.DOCK_NUM_OF_APPITEM; i--) {
					if ((appArray[i] == null || appArray[i].mItemType == AppItem.ITEM_TYPE_NONE || i == ignoreIndex)
							&& (i == ignoreIndex || AppsTableHelper.getAppRow(i) == -1))
						return i;
				}
			} else {
				for (int i = searchIndex; i < Shell.define.SIDEBAR_MAX_APP; i++) {
					if ((appArray[i] == null || appArray[i].mItemType == AppItem.ITEM_TYPE_NONE || i == ignoreIndex)
							&& (i == ignoreIndex || AppsTableHelper.getAppRow(i) == -1))
						return i;
				}
			}
		}

		return -1;
	}

	public AppItem[] getAppArrayOrig() {
		return appArray;
	}

	public AppItem getAppItem(int index) {
		if (index >= 0 && index < Shell.define.SIDEBAR_MAX_APP)
			return appArray[index];
		else
			return null;
	}

	/** 
	 * Rearrange the items for an insert at arg1 and, for the dock,
	 * calculate the offsets of the items that move.
	 * 
	 * @param operation                Only REARRANGE_INSERT_OPS changes the arrangement.
	 * @param arg1                     Insert target index.
	 * @param arg2                     Not used for the result.
	 */
	public ArrayList<RearrangeAction> getAutoRearrangeList(int operation, int arg1, int arg2) {
		ArrayList<RearrangeAction> list = new ArrayList<RearrangeAction>();

		for (int i = 0; i < Shell.define.SIDEBAR_MAX_APP; i++) {
			// Works on a copy of appArrayBeforeRearrangement, so the caller must have filled it,
			// e.g. with getReorderingAppArray; a second call without that starts from the previous
			// result.
			mAppArrayAfterRearrangement[i] = appArrayBeforeRearrangement[i];
		}

		// The page bounds of arg1 limit the searches in the page branch.
		int index1FromIndex = getPageStartIndex(arg1);
		int index1ToIndex = getPageEndIndex(arg1);
		getPageStartIndex(arg2);
		getPageEndIndex(arg2);

		if (arg1 >= 0 && arg1 < Shell.define.DOCK_NUM_OF_APPITEM) {
			
			switch (operation) {

				case REARRANGE_INSERT_OPS:
				{
					// Search a free slot forward from arg1 and shift it to arg1
					boolean bFindFreeSlotSuccess = false;
					// Finds the first empty slot at or after arg1 and shifts arg1..i-1 right by
					// one to bring it to arg1: dock [A B _ C] with arg1 0 becomes [_ A B C].
					for (int i = arg1; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
						if (mAppArrayAfterRearrangement[i].mItemType != AppItem.ITEM_TYPE_NONE)
							continue;
						
						AppItem temp = mAppArrayAfterRearrangement[i];
						for (int j = i; j > arg1; j--) {
							mAppArrayAfterRearrangement[j] = mAppArrayAfterRearrangement[j - 1];
						}
						mAppArrayAfterRearrangement[arg1] = temp;
						
						bFindFreeSlotSuccess = true;
						break;
					}
					// The backward fallback shifts the items after the empty slot left: [A _ B C]
					// with arg1 3 becomes [A B C _]. A full dock stays as it is.
					if (!bFindFreeSlotSuccess) {
						// Otherwise search a free slot backward from arg1
						for (int i = (arg1 - 1); i >= 0; i--) {
							if (mAppArrayAfterRearrangement[i].mItemType != AppItem.ITEM_TYPE_NONE)
								continue;
							
							AppItem temp = mAppArrayAfterRearrangement[i];
							for (int j = i; j < arg1; j++) {
								mAppArrayAfterRearrangement[j] = mAppArrayAfterRearrangement[j + 1];
							}
							mAppArrayAfterRearrangement[arg1] = temp;
							break;
						}
					}
					break;
				}
			}
			
			// One action per dock item whose slot changed. The offsets give slot i's and slot j's
			// params relative to the item's own params, so an item still at its slot i starts at
			// offset 0.
			for (int i = 0; i < Shell.define.DOCK_NUM_OF_APPITEM; i++) {
				for (int j = 0; j < Shell.define.DOCK_NUM_OF_APPITEM; j++) {
					if (appArrayBeforeRearrangement[i] == mAppArrayAfterRearrangement[j] && i != j) {
						RearrangeAction action = new RearrangeAction();

						action.appItem = appArrayBeforeRearrangement[i];
						AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) action.appItem.getLayoutParams();
						AbsoluteLayout.LayoutParams pFrom = (AbsoluteLayout.LayoutParams) appArray[i].getLayoutParams();
						AbsoluteLayout.LayoutParams pTo = (AbsoluteLayout.LayoutParams) appArray[j].getLayoutParams();

						action.fromXOffset = pFrom.x - p.x;
						action.fromYOffset = pFrom.y - p.y;
						action.toXOffset = pTo.x - p.x;
						action.toYOffset = pTo.y - p.y;

						list.add(action);

						break;
					}
				}
			}
		} else if (arg1 >= Shell.define.DOCK_NUM_OF_APPITEM && arg1 < Shell.define.SIDEBAR_MAX_APP) {
			// Page targets are rearranged within arg1's page only, and no actions are added for
			// them.
			if (operation == REARRANGE_INSERT_OPS) {
				// Search a free slot forward within the page and shift it to arg1
				boolean bFindFreeSlotSuccess = false;
				for (int i = arg1; i < index1ToIndex; i++) {
					if (mAppArrayAfterRearrangement[i].mItemType != AppItem.ITEM_TYPE_NONE)
						continue;
					
					AppItem temp = mAppArrayAfterRearrangement[i];
					for (int j = i; j > arg1; j--) {
						mAppArrayAfterRearrangement[j] = mAppArrayAfterRearrangement[j - 1];
					}
					mAppArrayAfterRearrangement[arg1] = temp;
					
					bFindFreeSlotSuccess = true;
					break;
				}
				
				if (!bFindFreeSlotSuccess) {
					// Otherwise search a free slot backward within the page
					for (int i = (arg1 - 1); i >= index1FromIndex; i--) {
						if (mAppArrayAfterRearrangement[i].mItemType != AppItem.ITEM_TYPE_NONE)
							continue;

						AppItem temp = mAppArrayAfterRearrangement[i];
						for (int j = i; j < arg1; j++) {
							mAppArrayAfterRearrangement[j] = mAppArrayAfterRearrangement[j + 1];
						}
						mAppArrayAfterRearrangement[arg1] = temp;
						break;
					}
				}
			}
		}

		// The result becomes appArrayBeforeRearrangement and the old copy becomes the next scratch
		// buffer.
		AppItem[] temp2 = appArrayBeforeRearrangement;
		appArrayBeforeRearrangement = mAppArrayAfterRearrangement;
		mAppArrayAfterRearrangement = temp2;

		return list;
	}
	
	/**
	 * Exclusive end of the region holding appItemIndex: with DOCK_NUM_OF_APPITEM 8 and
	 * APPMENU_PAGE_MAX_APP 16, index 30 gives 8 + 16 + 16 = 40, for slots 24..39; a dock index
	 * gives DOCK_NUM_OF_APPITEM.
	 */
	int getPageEndIndex(int appItemIndex) {
		if (appItemIndex < Shell.define.DOCK_NUM_OF_APPITEM)
			return Shell.define.DOCK_NUM_OF_APPITEM;
		else
			return ((appItemIndex - Shell.define.DOCK_NUM_OF_APPITEM) / Shell.define.APPMENU_PAGE_MAX_APP) * Shell.define.APPMENU_PAGE_MAX_APP + Shell.define.DOCK_NUM_OF_APPITEM + Shell.define.APPMENU_PAGE_MAX_APP;
	}
	
	/**
	 * Dock indices map to 0, page indices to the first slot of their page (24 for index 30 in the
	 * example above). Negative indices also map to 0.
	 */
	int getPageStartIndex(int appItemIndex) {
		if (appItemIndex < Shell.define.DOCK_NUM_OF_APPITEM)
			return 0;
		else {
			return ((appItemIndex - Shell.define.DOCK_NUM_OF_APPITEM) / Shell.define.APPMENU_PAGE_MAX_APP) * Shell.define.APPMENU_PAGE_MAX_APP + Shell.define.DOCK_NUM_OF_APPITEM;
		}
	}
	
	/**
	 * Both checks go by mIndex and return false for null; PAGE1_START_INDEX is the dock/page
	 * boundary for them.
	 */
	boolean isAppMenuItem(AppItem item) {
		if (item != null && item.mIndex >= Shell.define.PAGE1_START_INDEX && item.mIndex < Shell.define.SIDEBAR_MAX_APP) {
			return true;
		}
		else {
			return false;
		}
	}
	
	boolean isDockItem(AppItem item) {
		if (item != null && item.mIndex >= 0 && item.mIndex < Shell.define.PAGE1_START_INDEX) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * Maps a fixed set of activity class names to bundled drawables and returns null for any
     * other, leaving the caller to load the activity's icon; a new bitmap is decoded on every
     * call.
     */
    public static Drawable getCustomizedPreloadIcon(Context context, String className) {
        Drawable cachedIconDrawable = null;
        int resId = -1;

        if (className.compareTo("com.android.calendar.LaunchActivity") == 0)
        	resId = R.drawable.calendar;
        else if (className.compareTo("com.android.camera.Camera") == 0)
        	resId = R.drawable.camera;
        else if (className.compareTo("com.android.contacts.DialtactsContactsEntryActivity") == 0)
        	resId = R.drawable.contacts;
        else if (className.compareTo("com.android.email.activity.Welcome") == 0)
        	resId = R.drawable.mail;
        else if (className.compareTo("com.android.music.MusicBrowserActivity") == 0)
        	resId = R.drawable.music;
        else if (className.compareTo("com.android.contacts.DialtactsActivity") == 0)
        	resId = R.drawable.phone;
        else if (className.compareTo("com.android.stk.StkLauncherActivity") == 0)
        	resId = R.drawable.stk;

        if (resId != -1) {
            Bitmap original = BitmapFactory.decodeResource(context.getResources(), resId);
            // DENSITY_NONE keeps the bitmap from being scaled for screen density when drawn.
            original.setDensity(Bitmap.DENSITY_NONE);
            cachedIconDrawable = new BitmapDrawable(original);
        }

        return cachedIconDrawable;
    }
	
	public boolean isEmptyPage(AppItem[] refAppArray, int appItemIndex) {
		int pageStartIndex = getPageStartIndex(appItemIndex);
		// The range is one page's size from the start of appItemIndex's page; null and empty items
		// both count as empty.
		int pageEndIndex = pageStartIndex + Shell.define.APPMENU_PAGE_MAX_APP;
		boolean bEmptyPage = true;
		
		for (int i = pageStartIndex; i < pageEndIndex; i++) {
			if (refAppArray[i] != null && refAppArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {
				bEmptyPage = false;
				break;
			}
		}

		return bEmptyPage;
	}
	
	public void removeEmptyPage(AppItem[] refAppArray, int appItemIndex) {
		// Rotates rather than deletes: with pages P0 P1 P2, removing P0 gives P1 P2 P0. Emptiness
		// is not checked here, and items keep their old mIndex until
		// updateAppPositionAndDbByDirtyFlag.
		int pageStartIndex = getPageStartIndex(appItemIndex);
		AppItem[] tempAppArray = new AppItem[Shell.define.APPMENU_PAGE_MAX_APP];
		int i = 0;
		
		// Temp store page content for remove operation
		for (i = 0; i < Shell.define.APPMENU_PAGE_MAX_APP; i++) {
			tempAppArray[i] = refAppArray[pageStartIndex + i];
		}
		
		// Shift right content to left for remove operation
		for (i = pageStartIndex + Shell.define.APPMENU_PAGE_MAX_APP; i < Shell.define.SIDEBAR_MAX_APP; i++) {
			refAppArray[i - Shell.define.APPMENU_PAGE_MAX_APP] = refAppArray[i];
		}
		
		// Fill back temp content to the right side for remove operation
		for (i = 0; i < Shell.define.APPMENU_PAGE_MAX_APP; i++){
			refAppArray[Shell.define.SIDEBAR_MAX_APP - Shell.define.APPMENU_PAGE_MAX_APP + i] = tempAppArray[i];
		}
	}

	/**
	 * Clear the app items of the specified package and remove its tasks from the task bar.
	 */
	private void removeShortcutsForPackage(String packageName) {
		// Null or empty package names do nothing.
		if (packageName == null || packageName.length() == 0) {
			return;
		}
		// Clears the items in the live array; collapseAllPages then copies that array, so the
		// cleared slots move to the ends of their pages.
		for (int i = 0; i < Shell.define.SIDEBAR_MAX_APP; i++) {
			if (appArray[i] != null) {
				if(appArray[i].mItemType == AppItem.ITEM_TYPE_APPLICATION){
					if (packageName.compareTo(appArray[i].mAppInfo.activityInfo.packageName) == 0) {
						appArray[i].clearItem();
					}
				}
			}
		}
		
		collapseAllPages();
		
		// Remove task in task bar, whose package name same to the uninstalled app packag name.
		ApplicationSwitchViewer appSwitchViewer = mShell.applicationHistory.appSwitchViewer;
		int count = appSwitchViewer.getItemCount();
		for (int i = 0; i < count; i++) {
			Task t = (Task) appSwitchViewer.getItemAt(i);
			if (t.mPackageName != null && t.mPackageName.compareTo(packageName) == 0) {
				mShell.applicationHistory.startDeleteTaskAnimation(t);
				// Stepping i and count back re-reads the same index, matching a list that shrinks
				// by one for each deleted task.
				i--;
				count--;
			}
		}
		
		// Recent tasks bar is empty, make it invisible.
		if (appSwitchViewer.getItemCount() == 0)
			mShell.applicationHistory.setVisibility(View.INVISIBLE);
	}
	
	

	/**
	 * Save the item at index to the DB; the row of an empty slot is deleted.
	 * @param index
	 */
	void saveAppArrayItem(int index) {
	      if (appArray[index] != null) {
	    	    if (appArray[index].mItemType == AppItem.ITEM_TYPE_NONE) {
	    	        //Delete unused db item
	    	        if (appArray[index].mDbId != -1) {
	    	          // Resetting mDbId after the delete means a later save of the same empty item
	    	          // does nothing.
	    	          AppsTableHelper.deleteRow(appArray[index].mDbId);
	    	          appArray[index].mDbId = -1;
	    	        }
	    	      }
	        else {
		          switch (appArray[index].mItemType) {
			          case AppItem.ITEM_TYPE_APPLICATION:
			        	  int dbId = -1;
			        	  dbId = appArray[index].mDbId;
			              // Application rows get class name, slot and installed time; shortcut and
			              // folder rows below get only their slot. A missing id only logs a
			              // warning, and no row is inserted.
			              if (dbId >= 0){
			                AppsTableHelper.updateAppRow(dbId, appArray[index].getClassName(), appArray[index].mIndex, appArray[index].mInstalledTime);
			              } else {
			            	  Log.w("AcerLauncher", TAG + "Can't find matched DB row, app name = " + appArray[index].getAppName() + ", index = " + index);
			              }
			              break;
			          
			          case AppItem.ITEM_TYPE_SHORTCUT:
			        	  dbId = -1;
			        	  dbId = appArray[index].mDbId;
			              if (dbId >= 0){
			                AppsTableHelper.updateShortcutRow(dbId, appArray[index].mIndex);
			              } else {
			            	  Log.w("AcerLauncher", TAG + "Can't find matched DB row, app name = " + appArray[index].getAppName() + ", index = " + index);
			              }
			              break;      
	
			          case AppItem.ITEM_TYPE_LIVE_FOLDER:
			              dbId = appArray[index].mDbId;
			              if (dbId >= 0){
			                AppsTableHelper.updateFolderRow(dbId, appArray[index].mIndex);
			              } else {
			            	  Log.w("AcerLauncher", TAG + "Can't find matched DB row, app name = " + appArray[index].getAppName() + ", index = " + index);
			              }
			              break; 
		          }
		        }
	      }
	}

	void saveDirtyAppItems() {
		for (int i = 0; i < Shell.define.SIDEBAR_MAX_APP; i++) {
			if (appArray[i] != null && appArray[i].mDirty) {
				saveAppArrayItem(i);
				appArray[i].mDirty = false;
				
				// Remember where the STK item is placed
				if (appArray[i].mAppInfo != null 
						&& appArray[i].mAppInfo.activityInfo.name.equals("com.android.stk.StkLauncherActivity")) {
					// The STK item's slot is stored whenever it is saved, so
					// updateShortcutsForPackage starts its search there when the activity comes
					// back.
					saveSTKPosPreference(appArray[i].mIndex);
				}
			}
		}
	}
	
	/**
	 * Store the STK icon position.
	 * 
	 * @param pos		STK icon index 
	 */
	private void saveSTKPosPreference(int pos) {
		// Negative positions are not stored; commit writes synchronously.
		if (pos >= 0) {
			SharedPreferences.Editor edit = mContext.getSharedPreferences("launcher_pref", Context.MODE_PRIVATE).edit();
			edit.putInt("stk_position", pos);
			edit.commit();
		}
	}
	
	/**
	 * @return	STK icon stored position, or -1
	 */
	private int loadSTKPosPreference() {
		SharedPreferences pref = mContext.getSharedPreferences("launcher_pref", Context.MODE_PRIVATE);
		// -1 when no position has been stored.
		return pref.getInt("stk_position", -1);
	}
	
	/**
	 * Debug dump: checks each slot's params against the grid formulas used in the load task and
	 * logs a mismatch as an error, then logs each item by type. Every slot must be non-null.
	 */
	public void showAppArray(AppItem[] appArray) {
		Log.d("AcerLauncher", TAG + "===Show App Array===");
		for (int i = 0; i < appArray.length; i++) {
			AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) appArray[i].getLayoutParams();
			if (i < Shell.define.DOCK_NUM_OF_APPITEM) {
				int row = i / Shell.define.DOCK_COL;
				int col = i % Shell.define.DOCK_COL;
				if (p != null && (p.x != (Shell.define.DOCK_APPITEM_WIDTH * col) || p.y != (Shell.define.DOCK_APPITEM_HEIGHT * row))) {
					Log.e("AcerLauncher", TAG + "[" + i + "] item has wrong position, x = " + p.x + ", y = " + p.y);
				}
			} else {
				int page = (i - Shell.define.DOCK_NUM_OF_APPITEM) / Shell.define.APPMENU_PAGE_MAX_APP;
				// Within page p, the offset i - DOCK_NUM_OF_APPITEM - APPMENU_PAGE_MAX_APP*p gives
				// the row by division and the column by remainder over APPMENU_PAGE_COL.
				int row = (i - Shell.define.DOCK_NUM_OF_APPITEM - (Shell.define.APPMENU_PAGE_MAX_APP * page)) / Shell.define.APPMENU_PAGE_COL;
				int col = (i - Shell.define.DOCK_NUM_OF_APPITEM - (Shell.define.APPMENU_PAGE_MAX_APP * page)) % Shell.define.APPMENU_PAGE_COL;

				if (p != null && (p.x != (Shell.define.APPMENU_PAGE_WIDTH * page + Shell.define.APPMENU_APPITEM_WIDTH * col) 
						|| p.y - Shell.define.APPMENU_PAGES_TOP_PADDING != Shell.define.APPMENU_APPITEM_HEIGHT * row)) {
					Log.e("AcerLauncher", TAG + "[" + i + "] item has wrong position, x = " + p.x + ", y = " + p.y + ", row = " + row + ", col = " + col);
				}

			}
			switch (appArray[i].mItemType) {
			case AppItem.ITEM_TYPE_LIVE_FOLDER:
				Log.d("AcerLauncher", TAG + "[" + i + "]Folder, index = " + appArray[i].mIndex + ", DbId = " + appArray[i].mDbId
						+ ", title = " + appArray[i].getAppName() 
						+ ", intent = " + (appArray[i].mFolderInfo.baseIntent == null ? null : appArray[i].mFolderInfo.baseIntent.toUri(0))
						+ ", uri = " + (appArray[i].mFolderInfo.uri == null ? null : appArray[i].mFolderInfo.uri.toString())
						+ ", displayMode = " + appArray[i].mFolderInfo.displayMode
						+ ", iconPackage = " + appArray[i].mIconPackageName 
						+ ", iconPackage = " + appArray[i].mIconResourceName);						
				break;
			case AppItem.ITEM_TYPE_SHORTCUT:
				Log.d("AcerLauncher", TAG + "[" + i + "]Shortcut, index = " + appArray[i].mIndex + ", DbId = " + appArray[i].mDbId
						+ ", title = " + appArray[i].getAppName() 
						+ ", intent = " + (appArray[i].mShortcutIntent == null ? null : appArray[i].mShortcutIntent.toUri(0))
						+ ", icon = " + (appArray[i].mCustomIconBitmap == null ? 0 : appArray[i].mCustomIconBitmap.getRowBytes())
						+ ", iconPackage = " + appArray[i].mIconPackageName 
						+ ", iconPackage = " + appArray[i].mIconResourceName);
				break;
			case AppItem.ITEM_TYPE_APPLICATION:
				if (p != null) {
					Log.d("AcerLauncher", TAG + "[" + i + "]" + "App, index = " + appArray[i].mIndex + ", DbId = " + appArray[i].mDbId 
							+ ", name = " + appArray[i].mAppInfo.activityInfo.name
							+ ", (" + p.x + "," + p.y + ")");
				} else {
					Log.w("AcerLauncher", TAG + "[" + i + "]" + "App, index = " + appArray[i].mIndex + ", DbId = " + appArray[i].mDbId 
							+ ", name = " + appArray[i].mAppInfo.activityInfo.name
							+ ", params = null!");
				}
				break;
			}
		}
	}
	
	/**
	 * Logs slot to mIndex for slots begin up to size-1; size is an end index, not a count.
	 */
	private void showAppArrayIndex(AppItem[] appArray, int begin, int size) {
		for (int i = begin; i < size; i++) {
			Log.d("AcerLauncher", TAG + "[" + i + "] map to orig [" + appArray[i].mIndex + "]");
		}
	}

	/**
	 * Debug log of the actions from getAutoRearrangeList.
	 */
	private void showRearrangeList(ArrayList<RearrangeAction> list) {
		int size = list.size();
		if (size == 0) {
			Log.d("AcerLauncher", TAG + "No rearrangement action!");
		}

		for (int i = 0; i < size; i++) {
			RearrangeAction action = list.get(i);
			if (action.appItem.mItemType != AppItem.ITEM_TYPE_NONE) {
				Log.d("AcerLauncher", TAG + action.appItem.mAppInfo.activityInfo.name + " : (" + action.fromXOffset + ","
						+ action.fromYOffset + ")->(" + action.toXOffset + "," + action.toYOffset + ")");
			} else {
				Log.d("AcerLauncher", TAG + "null : (" + action.fromXOffset + ","
						+ action.fromYOffset + ")->(" + action.toXOffset + "," + action.toYOffset + ")");
			}
		}
	}	
	
	public void compareWithDb() {
	}
	
	/**
	 * Nulling the handler makes uninit skip its unregister call.
	 */
	public void unregisterIntentReceiver() {
		mContext.unregisterReceiver(mAppIntentHandler);
		mAppIntentHandler = null;
	}
	
	/**
	 * One item's move as computed in getAutoRearrangeList: offsets from the item's own layout
	 * position to its old and new slot.
	 */
	class RearrangeAction {
		AppItem appItem;
		float fromXOffset;
		float fromYOffset;
		float toXOffset;
		float toYOffset;
	}
	
	/**
	 * handling app event, such as add, remove and update packages.
	 *
	 */
	class AppIntentHandler extends BroadcastReceiver {

		public static final String TAG = "AppIntentHandler: ";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Before the load task attaches the items, intents are only queued for replay in
				// onPostExecute.
				if (appItemInited == false) {
					mAppIntentList.add(intent);
					return;
				}
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_PACKAGE_ADDED) 
						|| action.equals(Intent.ACTION_PACKAGE_REMOVED) 
						|| action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
					// Package broadcasts carry the package name as the scheme-specific part of a
					// package: URI.
					String pkgName = intent.getData().getSchemeSpecificPart();
					// An update arrives as REMOVED then ADDED, both with EXTRA_REPLACING true; the
					// REMOVED is ignored and the ADDED refreshes the items in place.
					boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
					Log.d("AcerLauncher", TAG + "SideBarBroadcastReceiver: Got intent = " + action + ", " + pkgName + ", replacing = " + replacing);

					if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
						Log.i("AcerLauncher", TAG + "  --> sync package " + pkgName);
						updateShortcutsForPackage(pkgName);
					} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
						if (!replacing) {
							removeShortcutsForPackage(pkgName);
							Log.i("AcerLauncher", TAG + "  --> remove package");
						}
					} else {
						if (!replacing) {
							Log.i("AcerLauncher", TAG + "  --> add package");
							addPackage(pkgName);
						} else {
							Log.i("AcerLauncher", TAG + "  --> update package " + pkgName);
							updateShortcutsForPackage(pkgName);
						}
					}
				}
				else if (action.equals("com.galdador.android.breeze.launcher.StartingActivity")) {
					// The started component's class name finds an item in newInstallAppMap, whose
					// installed time is reset to 0 in memory and in its row. Any exception, such
					// as one from a missing extra, is caught and printed.
					Intent startIntent = intent.getParcelableExtra("intent");
					ComponentName compName = startIntent.getComponent();
					String className = compName.getClassName();
					AppItem item = null;
					item = mShell.sideBar.appManager.newInstallAppMap.get(className);
					if (item != null) {
						item.setInstalledTime(0);
						int id = AppsTableHelper.getAppRow(item.mAppInfo.activityInfo.name);
						AppsTableHelper.updateAppRow(id, item.mIndex, item.mInstalledTime);
					}
				}
			}
			catch (Exception e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Update the app items of the package: matched ones are refreshed,
	 * missing ones are cleared and new activities are added to free slots.
	 */
	void updateShortcutsForPackage(String pkgName) {
		// Same AppItem objects as appArray, so setResolveInfo and clearItem below change the live
		// items too.
		AppItem[] refSeqAppArray = getReorderingAppArray();
		
		PackageManager pm = mShell.getPackageManager();
		// Only enabled launcher activities of the package count; an item whose activity is
		// disabled or gone is cleared.
		List<ResolveInfo> apps = findActivitiesForPackage(pm, pkgName, true);
		List<AppItem> oldfound = findAppItemsForPackage(pkgName);
		
		Iterator<AppItem> i = oldfound.iterator();
		while (i.hasNext()) {
			AppItem old = i.next();

			boolean found = false;

			Iterator<ResolveInfo> iter = apps.iterator();
			while (iter.hasNext()) {
				ResolveInfo ri = iter.next();
				// Each matched activity is removed from apps, so what remains afterwards are
				// activities with no item yet.
				if (old.mAppInfo.activityInfo.name.equals(ri.activityInfo.name)) {
					mShell.applicationHistory.appSwitchViewer.updatePackageInfo(ri);

					old.setResolveInfo(ri);
					mShell.sideBar.appManager.saveAppArrayItem(old.mIndex);
					// The break right after apps.remove ends this iteration, so the iterator is
					// not used again after the list changed.
					apps.remove(ri);
					found = true;
					Log.i("AcerLauncher", TAG + "Update app item[" + old.mIndex + "]");
					break;
				}
			}
			
			if (!found) {
				Log.i("AcerLauncher", TAG + "Clear app item[" + old.mIndex + "]");
				refSeqAppArray[old.mIndex].clearItem();
			}
		}
		
		Iterator<ResolveInfo> j = apps.iterator();
		while (j.hasNext()) {
			ResolveInfo ri = j.next();

			int index = -1;
			// The search starts in the region of its start index, so a saved dock slot keeps the
			// STK activity in the dock and a saved page slot keeps it in the pages.
			if (ri.activityInfo.name.equals("com.android.stk.StkLauncherActivity")) {
				int pos = loadSTKPosPreference();
				// With no saved place it goes where the first load puts it.
				index = findFreeSlotFrom(-1, pos == -1 ? Shell.define.PAGE2_START_INDEX : pos, false);
			} else {
				index = findFreeSlotFrom(-1, Shell.define.PAGE1_START_INDEX, false);
			}
			
            // With no free slot from the start index the dock alone is tried; with none there
            // either, the activity is left out.
            if (index == -1) {
            	index = findFreeSlotFrom(-1, 0, false);
            }

            if (index != -1) {
	            refSeqAppArray[index].setResolveInfo(ri);
	            // The new row id goes straight into the item; a failed insert leaves -1.
	            refSeqAppArray[index].mDbId = AppsTableHelper.addAppRow(ri.activityInfo.name, index, 0, 0);
	            
	            Log.i("AcerLauncher", TAG + "Add app item[" + index + "]");
            }
		}
		
		// Installs the copy as appArray; no slot order changed, so nothing moves.
		swapAppArray();
		
		// Moves the gaps left by cleared items to the page ends and drops pages that became empty.
		collapseAllPages();
	}
}
