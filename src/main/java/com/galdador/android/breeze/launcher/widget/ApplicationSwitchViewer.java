/*
 * Shows the launcher's recent-task switcher as an item browser of Task items, and keeps those
 * items in step with two snapshot broadcasts. The broadcast receiver runs on the main thread and
 * only packs extras into a BackgroundTaskInfo, which it posts to a handler on a private
 * HandlerThread. That handler queries the recent-task list and the snapshot table, updates table
 * rows, then posts the result with the same message code to mForegroundHandler, which patches the
 * matching Task on the UI thread. The foreground handler also ends the activate and deactivate
 * animations after fixed delays. setShell must run before broadcasts are acted on, and uninit
 * tears down the receiver, the pending work and the looper.
 */
package com.galdador.android.breeze.launcher.widget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.animation.ChangeableTranslateAnimation;
import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.SnapshotTableHelper;
import com.galdador.android.breeze.launcher.util.Utils;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.InteractionCallback;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.Item;
import com.galdador.android.breeze.launcher.widget.AppHistoryWidget.ItemBrowser;

import java.util.List;

public class ApplicationSwitchViewer extends ItemBrowser implements InteractionCallback {

    private static final String TAG = "ApplicationSwitchViewer: ";
    Shell mShell;
    
    /**
     * Codes 1 and 2 travel from the background handler to the foreground handler under the same
     * value; codes 3 and 4 are only posted to the foreground handler as delayed animation-end
     * signals.
     */
    private static final int INSERT_SNAPSHOT_TO_DB = 1;
    private static final int UPDATE_RECENT_TASK_DATA = 2;
    private static final int ACTIVE_ANIMATION_END = 3;
    private static final int DEACTIVE_ANIMATION_END = 4;
    
    /**
     * Both are fetched lazily the first time either background path needs them, then reused.
     */
    PackageManager pm;
    ActivityManager am;
    
    private BackgroundHandler mBackgroundHandler;
    
    public ApplicationSwitchViewer(Context context) {
        super(context);
        mContext = context;
        
        // The second argument is the thread priority; this looper drives BackgroundHandler so
        // table and ActivityManager queries stay off the UI thread, and uninit quits it.
        HandlerThread handlerThread = new HandlerThread("AppSwitchViewerBackHandler", 1);
        handlerThread.start();
        mBackgroundHandler = new BackgroundHandler(handlerThread.getLooper());
        
        setItemBrowserPadding(0, Shell.define.ITEM_BROWSER_TOP_PADDING, 0, 0);
        
        // Init animation
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, Shell.define.TASK_ACTIVE_ANIMATION_SCALEX, 1.0f, Shell.define.TASK_ACTIVE_ANIMATION_SCALEY);
        // The activate parts and their set all use the shared Define duration, which also sets the
        // delay before ACTIVE_ANIMATION_END in activeAnimation.
        scaleAnimation.setDuration(Define.TASK_ACTIVE_ANIMATION_DURATION);
        // Kept as a field because activeAnimation rewrites its target Y delta on every run, based
        // on how many dock rows are visible.
        mActiveTranslateAnimation = new ChangeableTranslateAnimation(0, Shell.define.TASK_ACTIVE_ANIMATION_DELTAX, 0, Shell.define.TASK_ACTIVE_ANIMATION_DELTAY);
        mActiveTranslateAnimation.setDuration(Define.TASK_ACTIVE_ANIMATION_DURATION);
        mActiveAnimationSet = new AnimationSet(true);
        mActiveAnimationSet.setInterpolator(Utils.linearInterpolator);
        mActiveAnimationSet.setDuration(Define.TASK_ACTIVE_ANIMATION_DURATION);
        mActiveAnimationSet.addAnimation(mActiveTranslateAnimation);
        mActiveAnimationSet.addAnimation(scaleAnimation);
        mActiveAnimationSet.setInterpolator(Utils.linearInterpolator);
        // Keeps the view at its moved and scaled pose after the set ends, until the launch happens
        // in ACTIVE_ANIMATION_END.
        mActiveAnimationSet.setFillAfter(true);
        
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(Shell.define.TASK_ACTIVE_ANIMATION_SCALEX, 1.0f, Shell.define.TASK_ACTIVE_ANIMATION_SCALEY, 1.0f);
        scaleAnimation2.setDuration(250L);
        // Mirror of the activate translate, going from the moved pose back to zero;
        // deactiveAnimation rewrites its starting Y each run.
        mDeactiveTranslateAnimation = new ChangeableTranslateAnimation(Shell.define.TASK_ACTIVE_ANIMATION_DELTAX, 0, Shell.define.TASK_ACTIVE_ANIMATION_DELTAY, 0);
        // The fixed 250 ms here matches the delay of DEACTIVE_ANIMATION_END in deactiveAnimation.
        mDeactiveTranslateAnimation.setDuration(250L);
        mDeactiveAnimationSet = new AnimationSet(true);
        mDeactiveAnimationSet.setInterpolator(Utils.linearInterpolator);
        mDeactiveAnimationSet.setDuration(250L);
        mDeactiveAnimationSet.addAnimation(mDeactiveTranslateAnimation);
        mDeactiveAnimationSet.addAnimation(scaleAnimation2);

        setLayoutParams(new AbsoluteLayout.LayoutParams(Shell.define.SCREEN_WIDTH, Shell.define.SCREEN_HEIGHT, 0, 0));
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galdador.InsertSnapshotToDB");
        intentFilter.addAction("com.galdador.UpdateRecentTaskData");
        // Registered on the constructor's context, which is also stored in mContext, so uninit
        // unregisters from the same object.
        context.registerReceiver(mIntentReceiver, intentFilter);
        
        // The viewer handles its own wheel, move and click events from the item browser.
        registerInteractionCallback(this);
    }
    
    /**
     * Runs on the HandlerThread; the receiver puts a BackgroundTaskInfo in the obj of every
     * message it posts here.
     */
    class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            try {
                // The cast comes before the switch, so a message whose obj is not a
                // BackgroundTaskInfo throws and ends in the catch below.
                BackgroundTaskInfo taskInfo = (BackgroundTaskInfo)msg.obj;
                ActivityManager.RecentTaskInfo taskObj;
                
                switch (msg.what) {

                case INSERT_SNAPSHOT_TO_DB: {
                    // Find DB, if not in DB, ignore
                    if (!SnapshotTableHelper.loadBackgroundTaskInfo(taskInfo.packageName, taskInfo)) {
                        Log.e("AcerLauncher", TAG + "Can't find " + taskInfo.packageName + ", on DB");
                        // When the snapshot table has no entry for the package, nothing is written
                        // and no UI message is posted.
                        break;
                    }
                    
                    // Matches by task id or package among recent tasks, then serializes a relaunch
                    // intent for the match; with no match the URI stays null.
                    taskObj = ApplicationSwitchViewer.this.getRecentTaskInfo(taskInfo.taskId, taskInfo.packageName);
                    taskInfo.recentTaskUri = ApplicationSwitchViewer.this.getRecentTaskUriFromRecentTask(taskObj);
                    
                    // Update DB
                    if (taskInfo.recentTaskUri!= null)
                        SnapshotTableHelper.updateSnapshotRow(taskInfo.uri, taskInfo.recentTaskUri);
                    
                    // Post update UI event message, even if recentTaskUri is null
                    mForegroundHandler.sendMessage(Message.obtain(mForegroundHandler, INSERT_SNAPSHOT_TO_DB, taskInfo));
                    
                    break;
                }
                
                case UPDATE_RECENT_TASK_DATA: {

                    String appName = null;
                    String className = null;
                    String packageName = null;
                    // -1 and false mark that no recent task has matched yet.
                    int newTaskID = -1;
                    boolean recentTaskFound = false;
                    
                    if (pm == null)
                        pm = mContext.getPackageManager();
                    
                    if (am == null)
                        am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

                    // Find Match, and get name and uri
                    
                    List<ActivityManager.RecentTaskInfo> recentTaskList = am.getRecentTasks(5, 0);
                    int size = recentTaskList.size();
                    for (int i = 0; i < size; i++) {
                        taskObj = recentTaskList.get(i);
                        
                        packageName = taskObj.baseIntent.getComponent().getPackageName();
                        className = taskObj.baseIntent.getComponent().getClassName();
                        // The first entry with the same id or package whose base class is not a
                        // built-in activity name is a candidate; if its intent resolves to no
                        // activity, the scan logs this and goes on to the next entry.
                        if ((taskObj.id == taskInfo.taskId ||
                             packageName.equals(taskInfo.packageName)) &&
                            !Utils.isBuiltInActivityName(className)) {
                            newTaskID = taskObj.id;
                            
                            // Copied so that the origActivity override does not change the task's
                            // own base intent.
                            Intent intent = new Intent(taskObj.baseIntent);
                            if (taskObj.origActivity != null) {
                                intent.setComponent(taskObj.origActivity);
                            }
                            
                            ResolveInfo info = pm.resolveActivity(intent, 0);
                            if (info != null) {
                                ActivityInfo activityInfo = info.activityInfo;
                                // The activity label becomes the app name stored in the snapshot
                                // row.
                                appName = activityInfo.loadLabel(pm).toString();
                                
                                recentTaskFound = true;
                                
                                break;
                            } else {
                                Log.d("AcerLauncher", TAG + "now Stop no resoliveInfo!");
                            }
                        }
                    }
                    
                    if (recentTaskFound) {
                        if (newTaskID == -1)
                            newTaskID = taskInfo.taskId;
                        
                        // New task ID, set on the UI thread that owns the tasks
                        BackgroundTaskInfo found = new BackgroundTaskInfo(newTaskID, null, packageName);
                        found.className = className;

                        // Update DB
                        int id = SnapshotTableHelper.findSnapshotRow(taskInfo.packageName);
                        if (id != -1) {
                            // The row URI is the snapshot table URI plus "/" and the row id.
                            taskInfo.uri = LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI + "/" + id;
                            SnapshotTableHelper.updateSnapshotRow(taskInfo.uri, packageName, className, appName, System.currentTimeMillis(), newTaskID);
                        }
                        mForegroundHandler.sendMessage(Message.obtain(mForegroundHandler, UPDATE_RECENT_TASK_DATA, id, 0, found));
                    }
                    
                    break;
                }
                            
                }
            
            } catch (Exception e) {
                // Any exception, such as a recent task whose base intent has no component, is
                // printed and the message is dropped.
                e.printStackTrace();
            }
        }
        
    }
	
	/**
	 * Runs on the main thread; it only parses extras and hands the work to the background handler.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
	    public static final String TAG = "BroadcastReceiver: ";

		@Override
		public void onReceive(Context context, Intent intent) {
		    
		    // Broadcasts are ignored until setShell has supplied a Shell that is not destroyed.
		    if (mShell == null || mShell.isDestroyed()) {
		        return;
		    }
		    
		    try {
		        String action = intent.getAction();
		    
		        if (action.equals("com.galdador.InsertSnapshotToDB")) {
		        
		            String uri = intent.getStringExtra("uri");
		            String title = intent.getStringExtra("title");
		            String packageName = intent.getStringExtra("packageName");
		            // A missing extra gives -2; this action passes the id on without a range
		            // check.
		            int taskID = intent.getIntExtra("taskID", -2);
		        
	                Log.d("AcerLauncher", TAG + "Action = " + action + ", Update task info, id = " + taskID + ", packageName = " + packageName + ", title = " + title);

		            BackgroundTaskInfo taskInfo = new BackgroundTaskInfo(uri, packageName, title, taskID);
		            
		            mBackgroundHandler.sendMessage(Message.obtain(mBackgroundHandler, INSERT_SNAPSHOT_TO_DB, taskInfo));
		            
		        } else if (action.equals("com.galdador.UpdateRecentTaskData")) {
                    
                    String uri = intent.getStringExtra("uri");
                    int taskID = intent.getIntExtra("taskID", -2);
                    String packageName = intent.getStringExtra("packageName");
                    
                    // Negative ids, including the -2 default for a missing extra, are dropped, so
                    // no background work runs.
                    if (taskID >= 0) {
                        Log.d("AcerLauncher", TAG + "Action = " + action + ", update snapshot DB and history, onCreate TaskID = " + taskID + ", packageName = " + packageName);

                        BackgroundTaskInfo taskInfo = new BackgroundTaskInfo(taskID, uri, packageName);
                        
                        mBackgroundHandler.sendMessage(Message.obtain(mBackgroundHandler, UPDATE_RECENT_TASK_DATA, taskInfo));
                    }
                }
		    } catch (Exception e) {
                e.printStackTrace();
		    }
		    
		}
	};
    
	/**
	 * Returns null for a null task; otherwise the base intent, with origActivity as its component
	 * when present, gets RESET_TASK_IF_NEEDED cleared and NEW_TASK and LAUNCHED_FROM_HISTORY added
	 * before toURI serializes it.
	 */
	private String getRecentTaskUriFromRecentTask(ActivityManager.RecentTaskInfo taskObj) {
	    
	    String uri = null;
	    
        if (taskObj != null) {
            Intent intent = new Intent(taskObj.baseIntent);
            if (taskObj.origActivity != null) {
                intent.setComponent(taskObj.origActivity);
            }
            
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            
            uri = intent.toURI();
        }
        
        return uri;
        
	}
	
	/**
	 * Uses the same five-task window and id-or-package match as UPDATE_RECENT_TASK_DATA, but tests
	 * both the origActivity class and the base class against the built-in names; it returns the
	 * first entry that passes, or null.
	 */
	private ActivityManager.RecentTaskInfo getRecentTaskInfo(int taskID, String packageName) {
	    
        ActivityManager.RecentTaskInfo taskObj = null;
        if (pm == null)
            pm = mContext.getPackageManager();
        
        if (am == null)
            am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Find Match
        List<ActivityManager.RecentTaskInfo> recentTaskList = am.getRecentTasks(5, 0);
        int size = recentTaskList.size();
        for (int i = 0; i < size; i++) {
            taskObj = recentTaskList.get(i);
            
            String pk = taskObj.baseIntent.getComponent().getPackageName();
            if ((taskObj.id == taskID || pk.equals(packageName)) &&
                    (taskObj.origActivity == null || !Utils.isBuiltInActivityName(taskObj.origActivity.getClassName())) &&
                    (taskObj.baseIntent  == null || !Utils.isBuiltInActivityName(taskObj.baseIntent.getComponent().getClassName())))
                 return taskObj;
        }
        
        return null;
	} 
    
    /**
     * The receiver is unregistered first so no new work arrives, then items and callbacks are
     * cleared, queued snapshot messages in both handlers are dropped, and finally the background
     * looper quits.
     */
    public void uninit() {
        mContext.unregisterReceiver(mIntentReceiver);
        
        registerInteractionCallback(null);
        mActiveAnimationSet.setAnimationListener(null);
        removeAllItem();
        removeAllViews();
        mBackgroundHandler.removeMessages(INSERT_SNAPSHOT_TO_DB);
        mBackgroundHandler.removeMessages(UPDATE_RECENT_TASK_DATA);
        mForegroundHandler.removeMessages(INSERT_SNAPSHOT_TO_DB);
        mForegroundHandler.removeMessages(UPDATE_RECENT_TASK_DATA);
        mBackgroundHandler.getLooper().quit();
    }

    public void setShell(Shell shell) {
        mShell = shell;
    }

    Bitmap mInsertBitmap = null;

    Context mContext;

    private ChangeableTranslateAnimation mActiveTranslateAnimation;
    private AnimationSet mActiveAnimationSet;
    private ChangeableTranslateAnimation mDeactiveTranslateAnimation;
    private AnimationSet mDeactiveAnimationSet;
    
    public void activeAnimation() {

        // Half the height of the dock rows that are not shown; e.g. DOCK_ROW 2, one visible row
        // and a row height of 100 give 50, so the Y target becomes TASK_ACTIVE_ANIMATION_DELTAY −
        // 50.
        int dockHeightDiff = (Shell.define.DOCK_ROW -mShell.sideBar.dock.getVisiableRow())*Shell.define.DOCK_APPITEM_HEIGHT/2;
        mActiveTranslateAnimation.mToYDelta = Shell.define.TASK_ACTIVE_ANIMATION_DELTAY - dockHeightDiff;
        
        mShell.setDrawingMode(true);
        // Resetting the start time makes the reused set play again from the beginning on each
        // call.
        mActiveAnimationSet.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        setAnimation(mActiveAnimationSet);
        invalidate();
        // When the duration has passed, the foreground handler turns drawing mode off and launches
        // the last item.
        mForegroundHandler.sendEmptyMessageDelayed(ACTIVE_ANIMATION_END, Define.TASK_ACTIVE_ANIMATION_DURATION);
    }
    
    public void deactiveAnimation() {
        int dockHeightDiff = (Shell.define.DOCK_ROW -mShell.sideBar.dock.getVisiableRow())*Shell.define.DOCK_APPITEM_HEIGHT/2;
        // The same dock adjustment as in activeAnimation, so the reverse animation starts where
        // the active one ended.
        mDeactiveTranslateAnimation.mFromYDelta = Shell.define.TASK_ACTIVE_ANIMATION_DELTAY - dockHeightDiff;
        
        mShell.setDrawingMode(true);
        startAnimation(mDeactiveAnimationSet);
        mDeactiveAnimationSet.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        setAnimation(mDeactiveAnimationSet);
        invalidate();
        // The delay equals the 250 ms deactivate duration.
        mForegroundHandler.sendEmptyMessageDelayed(DEACTIVE_ANIMATION_END, 250L);
    }

    /**
     * Made with no looper argument, so it binds to the looper of the thread that builds the view.
     */
    Handler mForegroundHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            
			try {
                
				switch (msg.what) {
				    case INSERT_SNAPSHOT_TO_DB:

				         BackgroundTaskInfo taskInfo = (BackgroundTaskInfo)msg.obj;
                         // The access time is taken when the UI thread handles the message, not
                         // when the broadcast arrived.
                         updateTask(taskInfo.packageName, taskInfo.className, taskInfo.title, System.currentTimeMillis(), taskInfo.bmp, taskInfo.taskId, taskInfo.recentTaskUri);

		                 if (mShell != null) {
			                 // The history view is set visible only when it already reports itself
			                 // visible.
			                 if (mShell.applicationHistory != null && mShell.applicationHistory.isVisible())
			                     mShell.applicationHistory.setVisibility(View.VISIBLE);
		                 }
				         
				         break;
				    case UPDATE_RECENT_TASK_DATA:
				         taskInfo = (BackgroundTaskInfo)msg.obj;
				         updateTaskID(taskInfo.taskId, taskInfo.packageName, taskInfo.className);
				         // arg1 carries the snapshot row id from the background handler; -1 means
				         // no row was found.
				         if (msg.arg1 != -1 && mShell.applicationHistory.isVisible())
				             mShell.applicationHistory.setVisibility(View.VISIBLE);
				         break;
					case ACTIVE_ANIMATION_END:

						mShell.setDrawingMode(false);
		                
						int count = getItemCount();
		                // Launches the last item, which moveItemToFront makes the front task; this
		                // expects at least one item.
		                Task task = (Task)getItemAt(count - 1);
		
		                mShell.launchActivity(task);
		                
						break;
					case DEACTIVE_ANIMATION_END:

						mShell.setDrawingMode(false);
		                
						// After deactivation the launch animation is turned off and two hints are
						// offered again.
						mShell.startApplicationLaunchingAnimation(false);
		                
						mShell.mHintManager.hint(HintManager.ACCESS_APP_HISTORY_HINT);

						mShell.mHintManager.hint(HintManager.ACCESS_MEDIA_PANEL_HINT);
						
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
    
    int count = 0;
    /**
     * Index of the item being brought to the front; onItemMoveToEnd acts only when that item
     * arrives.
     */
    int target = 0;
    int offsetF = 0;
    int offsetB = 0;
    
    /**
     * Wheels to the last item at once, shifts each item after index down one slot, then moves the
     * item at index to the last slot; e.g. with 5 items and index 1, items 2, 3 and 4 go to slots
     * 1, 2 and 3 and item 1 goes to slot 4.
     */
    public void moveItemToFront(int index) {
        
        wheelTo(getItemCount() - 1, true, false, 0);
        target = index;
        count = getItemCount() - target;
        
        Log.i("AcerLauncher", TAG + "switchViewr.getItemCount():" + getItemCount() + " target:" + target);
    
        // With history enabled the shifts take 250 ms and the target 350 ms; otherwise they take 1
        // and 2 ms, so the target still arrives after the others.
        int ms = mShell.applicationHistory.isEnabled() ? 250 : 1;
        
        for (int i = 0; i < getItemCount(); i++) {
            if (i > target) {
              moveToInIndex(i, i - 1, ms);
            }
        }
        
        ms = mShell.applicationHistory.isEnabled() ? 350 : 2;
        
        moveToInIndex(target, getItemCount() - 1, ms);       
    }
    
    public void startWheelAndAddTaskAnimation(Task task) {
        wheelTo(getItemCount() - 1, true, false, 0);
    }
    
    /**
     * Stops at the first item whose id is 0 or whose package matches, so an id-0 item ahead of the
     * package's own item is the one updated.
     */
    public void updateTaskID(int id, String packageName, String className) {

        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            Task task = (Task)getItemAt(i);
            if (task.mItemID == 0 || packageName.equals(task.mPackageName)) {
                Log.d("AcerLauncher", TAG + "Set task name = " + className + ", taskID = " + id);
                task.mItemID = id;
                task.mClassName = className;
                task.mPackageName = packageName;
                break;
            }
        }
    }
    
    /**
     * Updates the first item whose id or package matches; its old bitmap is recycled before the
     * new image is set, unless it is already recycled.
     */
    public void updateTask(String packageName, String name, String title, long accessTime, Bitmap img, int id, String recentTaskUri) {
        
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            Task task = (Task)getItemAt(i);
            if (task.mItemID == id || task.mPackageName.equals(packageName)) {
                Log.d("AcerLauncher", TAG + "Set task image = " + img + ", name = " + name + ", taskID = " + id);
                task.mIsFakeScreenShot = false;
                if (task.mItemBitmap != null && !task.mItemBitmap.isRecycled()) {
                    task.mItemBitmap.recycle();
                }
                task.setTaskImage(img);
                
                task.mTitle = title;

                task.mItemID = id;
                task.mRecentTaskUri = recentTaskUri;
                task.bExisted = true;
                
                // Redraws only while the history view is visible.
                if (mShell.applicationHistory.isVisible())
                    invalidate();
                break;
            }
        }
    }
    
    /**
     * Unlike the other update methods there is no break, so every item of the package gets the new
     * class name.
     */
    public void updatePackageInfo(ResolveInfo ri) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            Task task = (Task)getItemAt(i);
            if (task.mPackageName.equals(ri.activityInfo.packageName)) {
                task.mClassName = ri.activityInfo.name;
            }
        }
    }
    
    @Override
    public void onWheelToEnd(int dest) {
        // The destination equals 150 times the item count, e.g. 600 for 4 items.
        if (dest == 150 * getItemCount()) {
            {
                // Must confirm current item is maxIndex, and current layer can't do anything without you permit
                hideItemByID(getItemAt(getItemCount() - 1).mItemID, false);
                
                setScrollAdjust(true);
            }
        }
    }

    @Override
    public void onItemMoveToStart(Item item) {
        wheelTo(getItemCount() - 1, true, false, 0);
    }

    @Override
    public void onScrollingAt(Item item) {
    }

    @Override
    public void onItemMoveToEnd(Item item) {

        // Locked on the viewer; every moved item reports here, but only the target's arrival
        // reorders the list.
        synchronized(this) {
            if (item.mItemIndex != target)
                return;
            
            // Removing the target and adding it again places it last, then every item is unhidden
            // and its horizontal offset is reset.
            Item task = getItemAt(target);
            removeItemByIndex(target);
            task.hideItem(false);
            addItem(task);
            
            count = getItemCount() - target - 1;
            
            for (int i = 0; i < getItemCount(); i++) {
                hideItemByID(getItemAt(i).mItemID, false);
                getItemAt(i).setHorizontalOffset(0);
            }
            
            invalidate();
        }
    }

    @Override
    public void onMouseUp(Item item) {
    }

    @Override
    public void onItemClick(Item item) {
        mShell.launchActivityBySwitcher((Task)item);
    }

    @Override
    public void onItemLongClick(Item item) {
        // Dragging starts only while the history view is in STATUS_DOWN, and the item stays hidden
        // while it is dragged.
        if (mShell.applicationHistory.mStatus == ApplicationHistory.STATUS_DOWN) {
            mShell.dndAbsLayout.startDrag((Task)item);
            item.hideItem(true);
            
            invalidate();
        }
    }
    
    /**
     * Writes each task's index, title, id, rectangles, hidden flag and bitmap size to the error
     * log.
     */
    public void show() {
        
        int taskCount = getItemCount();
        Log.e("AcerLauncher", TAG + "total task = " + taskCount);
        
        for (int i = 0; i < taskCount; i++) {
            Task task = (Task)getItemAt(i);
            Log.e("AcerLauncher", TAG + "[" + i + "] name = " + task + ", mItemIndex=" + task.mItemIndex + ", Title=" + task.mTitle + ", mItemID=" + task.mItemID + ", mRealRect=" + task.mRealRect + ", mVisibleRect=" + task.mVisibleRect + ", hide=" + task.mHide + ((task.mItemBitmap == null) ? " null" : (", bitmap w="+task.mItemBitmap.getWidth()+", h="+task.mItemBitmap.getHeight())));
        }
    }

}
