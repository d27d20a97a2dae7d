/*
 * Runs the home-screen activity: it chooses screen-size constants, inflates one layout holding a
 * drag layer, side bar, application history, media panel and a free-layout surface, and
 * coordinates app launches, folders, shortcut creation, hints and lifecycle events. Launches pass
 * through a shell status that locks user input while animating or launching; launchActivity fills
 * mIntent and posts a Handler message that actually starts it, resetting the status on failure.
 * One broadcast receiver handles system and companion-component broadcasts that toggle panels,
 * album art and hints. A screen size outside the two supported pairs makes onCreate stop early,
 * and every later lifecycle override then only calls super.
 */
package com.galdador.android.breeze.launcher;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.LiveFolders;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.galdador.android.breeze.launcher.MediaPanel.MediaPanelView;
import com.galdador.android.breeze.launcher.dragdrop.DragLayer;
import com.galdador.android.breeze.launcher.personalization.Personalization;
import com.galdador.android.breeze.launcher.personalization.WallpaperChangedBroadcastReceiver;
import com.galdador.android.breeze.launcher.util.AppsTableHelper;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.LandDefine;
import com.galdador.android.breeze.launcher.util.SnapshotTableHelper;
import com.galdador.android.breeze.launcher.util.Utils;
import com.galdador.android.breeze.launcher.util.WVGADefine;
import com.galdador.android.breeze.launcher.widget.AppItem;
import com.galdador.android.breeze.launcher.widget.ApplicationHistory;
import com.galdador.android.breeze.launcher.widget.DndAbsoluteLayout;
import com.galdador.android.breeze.launcher.widget.HintLayer;
import com.galdador.android.breeze.launcher.widget.MediaPanel;
import com.galdador.android.breeze.launcher.widget.SideBar;
import com.galdador.android.breeze.launcher.widget.Task;
import com.android.launcher.Folder;
import com.android.launcher.FolderInfo;
import com.android.launcher.LiveFolder;
import com.android.launcher.LiveFolderInfo;
import com.android.launcher.UserFolder;
import com.android.launcher.UserFolderInfo;
import com.android.launcher.Utilities;
import com.android.settings.SoundAndDisplaySettings;

import java.util.ArrayList;

/**
 * Also serves as the callback target for the media panel's readiness reports, through
 * onMediaReady.
 */
public class Shell extends Activity implements MediaPanelView.MediaPanelStatusCallback
{
    /**
     * Screen-dependent constants, chosen once in onCreate from the display size; static so other
     * classes read them through Shell.define.
     */
    static public Define define;

    public static final String TAG = "Shell: ";

    /**
     * setShellStatus unlocks user input only for NORMAL (0) and locks it for APP_LAUNCHING (1) and
     * ANIMATING (3); no status uses 2.
     */
    public static final int SHELL_STATUS_NORMAL           = 0;  // shell is in normal status
    public static final int SHELL_STATUS_APP_LAUNCHING    = 1;  // application is booting or active
    public static final int SHELL_STATUS_ANIMATING        = 3;

    /**
     * Root view inflated from R.layout.launcher; the side bar, history, media panel, free-layout
     * surface and any opened folder all live inside it.
     */
    public DragLayer dragLayer;
    public ApplicationHistory applicationHistory;
    public SideBar sideBar;
    public MediaPanel mediaPanel;
    public DndAbsoluteLayout dndAbsLayout;
    /**
     * Set only through lockUserInput; while true, onKeyDown swallows every key and the
     * home-released broadcast is ignored.
     */
    public boolean userInputLocked = false;
    
    /**
     * Raw display size read in onCreate; it decides which Define subclass is used or whether the
     * activity disables itself.
     */
    int mScreenWidth = 0;
    int mScreenHeight = 0;
    
    /**
     * Recorded by the menu and switcher entry points so launchActivity(Task) knows whether to
     * start mLaunchedItem or the task it receives.
     */
    private static final int LAUNCH_MODE_BY_MENU = 1;
    private static final int LAUNCH_MODE_BY_TASK = 2;

    /**
     * -1 means no launch has been requested yet; launchActivity(Task) then only changes the shell
     * status.
     */
    private int mLaunchMode = -1;

    /**
     * Set when boot-completed arrives before the side bar exists, and consumed in onCreate once
     * the side bar has been inflated.
     */
    private boolean mGotBootCompletedIntent = false;

    /**
     * Request codes passed to startActivityForResult or used as Handler message ids;
     * onActivityResult switches on them to drive the shortcut and live-folder chain.
     */
    public static final int REQUEST_START_PERSONALIZATION = 0; // msg to override wallpaper
    public static final int REQUEST_START_SHORTCUT_FOLDER_PICKER = 1; // msg to choose folder type (shortcut or live folder) to add
    public static final int REQUEST_CREATE_SHORTCUT = 2;
    public static final int REQUEST_CREATE_LIVE_FOLDER = 3;
    public static final int REQUEST_PICK_APPLICATION = 4;
    public static final int REQUEST_PICK_SHORTCUT = 5;
    public static final int REQUEST_PICK_LIVE_FOLDER = 6;
    public static final int REQUEST_START_ACTIVITY = 7; // msg to start activity
    public static final int REQUEST_START_COLOR_STRIP_ACTIVITY = 8; // msg to start color strip activity
    public static final int REQUEST_START_LIVE_WALLPAPER_CHOOSER_ACTIVITY = 9; // msg to start live wallpaper activity
    public static final int REQUEST_START_USER_WALLPAPER_CHOOSER_ACTIVITY = 10; // msg to start user wallpaper activity

    /**
     * Pending launch intent shared between launchActivity and mHandler; the handler starts it and
     * then clears it to null.
     */
    private Intent mIntent = null;

    /**
     * Slot chosen in showAddDialog; onActivityResult later stores the created shortcut or live
     * folder into it.
     */
    private AppItem mAddingItem;
    /**
     * Item remembered by launchActivityByMenu so the later launchActivity(Task) call can start it
     * in menu mode.
     */
    private AppItem mLaunchedItem;
    /**
     * The single folder view currently shown over the drag layer, or null; back and home-release
     * close it before any other panel.
     */
    private Folder mOpenedFolder;

    /**
     * Open/closed state of the panels, kept by setters that other components call;
     * launchActivityByMenu and startApplicationLaunchingAnimation choose animations from these.
     */
    boolean mMediaPanelClosed = true;
    boolean mAppHistoryClosed = true;
    boolean mSideBarOpened = false;

    /**
     * Last toast shown by notifyWithText, kept so it can be cancelled before the next one appears.
     */
    private Toast mToast;
    public int mShellStatus = SHELL_STATUS_NORMAL;
    /**
     * True between onResume and onPause; gates the side-bar show animation on user-present and the
     * handling of home-released.
     */
    private boolean mResumed = false;
    private boolean mStarted = true;
    /**
     * Set at the start of onDestroy; the receiver ignores any broadcast delivered after it.
     */
    private boolean mDestroyed = false;

    /**
     * True only when onCreate found an unsupported resolution and returned before creating views;
     * lifecycle overrides then skip all work because the view fields are still null.
     */
    private boolean mDisableHDMIDisplay = false;
    private View mDecorView;
    private IntentFilter mIntentFilter;

    private Vibrator mVibrator;
    public HintManager mHintManager;

    private ArrayList<LockUserInputListener> mLockUserInputListener;
    private ArrayList<ShellListener> mShellListener;

    /**
     * Null on first creation, true when the instance was retained for a configuration change, and
     * reset to false in onResume and onStart.
     */
    Boolean mRotateFlag;
    
    public Window win;

    /**
     * Single receiver for both registrations made in onCreate; each branch compares the action
     * string and every branch runs inside one catch-all that only prints the stack trace.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mDestroyed) {
                String action = intent.getAction();
                Log.d("AcerLauncher", "ShellBroadcastReceiver: Got " + action + " intent");

                try
                {
                    // On unlock, the history is re-shown if it counts as visible, else the media
                    // panel; the side bar is shown and, when resumed, animated in with the
                    // listener that ends by returning status to NORMAL.
                    if (action.compareTo(Intent.ACTION_USER_PRESENT) == 0)
                    {
                        if(applicationHistory.isVisible())
                            applicationHistory.setVisibility(View.VISIBLE);
                        else if(mediaPanel.isVisible())
                            mediaPanel.setVisibility(View.VISIBLE);

                        sideBar.setVisibility(View.VISIBLE);
                        if (mResumed == true)
                            sideBar.startShowHideAnimation(true, deactiveSideBarAnimationListener);
                    }
                    else if (action.compareTo(Intent.ACTION_SCREEN_OFF) == 0)
                    {
                        // Screen off closes the history and the media panel so the home screen
                        // starts collapsed when the user comes back.
                        if(applicationHistory.isOpened())
                            applicationHistory.close();
                        
                        if(mediaPanel.isOpened())
                            mediaPanel.close(0);

                        if (mResumed == false && mStarted == false)
                        {
                        }
                    }
                    else if (action.compareTo(Intent.ACTION_SCREEN_ON) == 0)
                    {
                    }
                    else if (action.compareTo(Intent.ACTION_BOOT_COMPLETED) == 0)
                    {
                        // The sidebar may not exist yet; remember to hide it once it is created.
                        if (sideBar == null)
                            mGotBootCompletedIntent = true;
                        else
                            sideBar.setVisibility(View.INVISIBLE);
                    }
                    else if(action.compareTo("com.galdador.HomeReleased") == 0)
                    {
                		// Home release closes at most one layer per broadcast, in the order
                		// folder, side bar, history, media panel; nothing happens while paused,
                		// input-locked or hinting.
                		if (mResumed && !userInputLocked && !mHintManager.isHinting())
                    	{
                    		if(mOpenedFolder != null)
                        	{
                        		closeFolder();
                        	}
                    		else if(sideBar.isOpened())
                        	{
                        		sideBar.animateClose();
                        	}
                    		else if(applicationHistory.isOpened())
                        	{
                        		applicationHistory.close();
                        	}	
                        	else if(mediaPanel.isOpened())
                        	{
                        		mediaPanel.close(0);
                        	}	
                    	}
                    }
                    else if(action.compareTo("com.galdador.sms.classzeromessage") == 0)
                    {
                    	// A class-zero SMS or toolkit message is handed to the free-layout
                    	// surface, which displays it until hideGcfmessage is called.
                    	String message = intent.getStringExtra("message");
                    	Log.d("AcerLauncher", TAG+"  GCF & STK message = " + message);
                    	dndAbsLayout.showGcfmessage(message);
                    }
                    else if(action.compareTo("com.android.music.uichanged") == 0)
                    {
                    	String strWhat = intent.getStringExtra("what");
                    	// Only play-state changes update album art; other values of the what extra
                    	// are ignored.
                    	if("com.android.music.playstatechanged".compareToIgnoreCase(strWhat) == 0)
                    	{
                    		boolean bHadAlbum = intent.getBooleanExtra("hadAlbum", false);
                    		boolean bIsStop = intent.getBooleanExtra("isStop", true);
                            // A missing album or a stopped player clears the art; the default for
                            // isStop is true, so a broadcast without it also clears.
                            if(!bHadAlbum || bIsStop)
                            {
                            	dndAbsLayout.setAlbumBitmap(null);
                            }
                            else
                            {
                            	int imageWidth = intent.getIntExtra("albumBitmapWidth", 0);
                                int imageHeight = intent.getIntExtra("albumBitmapHeight", 0);

                                // Album art must be at least 160x160
                                if((imageWidth < Define.ALBUMART_MIN_SOURCE_WIDTH) || (imageHeight < Define.ALBUMART_MIN_SOURCE_HEIGHT))
                                {
                                	// The return leaves onReceive at once; no later branch runs
                                	// for this broadcast.
                                	Log.d("AcerLauncher", TAG+"Album art size is less then 160x160("+imageWidth+"x"+imageHeight+")");
	                               	dndAbsLayout.setAlbumBitmap(null);
	                               	return;
                                }
                                
                            	// The art arrives as packed ARGB ints, row by row; for a 200x200
                            	// image the array should hold 40000 values.
                            	int[] imageData = intent.getIntArrayExtra("albumBitmapData");
                                // Zero sizes or a missing array clear the art instead of building
                                // a bitmap.
                                if( imageWidth != 0 && imageHeight != 0 && imageData != null ) 
	                            {
                                	// Requests a collection before allocating the full-size
                                	// bitmap, which for 200x200 at four bytes per pixel is 160000
                                	// bytes.
                                	System.gc();
                                	// An array shorter than width times height makes createBitmap
                                	// throw; the outer catch then logs it and the previous art
                                	// stays.
                                	Bitmap bitmap = Bitmap.createBitmap(imageData, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                                	dndAbsLayout.setAlbumBitmap(bitmap);
	                            }
                                else
                                {
                                	dndAbsLayout.setAlbumBitmap(null);
                                }
                            }
                    	}
                    }
                    else if(action.compareTo("com.galdador.showAlbumArt") == 0)
                    {
                    	// Each of these show toggles defaults to true when the extra is absent, so
                    	// a bare broadcast enables the feature.
                    	dndAbsLayout.setAlbumArtEnable( intent.getBooleanExtra("show",true) );
                    }
                    else if(action.compareTo("com.galdador.showDigitalClock") == 0)
                    {
                    	dndAbsLayout.enableDateView( intent.getBooleanExtra("show",true) );
                    }
                    else if(action.compareTo("com.galdador.showAppHistory") == 0)
                    {
                    	applicationHistory.setEnable( intent.getBooleanExtra("show",true) );
                    }
                    else if(action.compareTo("com.galdador.showMediaPanel") == 0)
                    {
                    	mediaPanel.setEnable( intent.getBooleanExtra("show",true) );
                    }
                    else if(action.compareTo("com.galdador.ShowWidgetScreenLayHint") == 0)
                    {
                    	// Requests the widget-screen hint; HintManager decides whether it is
                    	// shown.
                    	mHintManager.hint(HintManager.ACCESS_WIDGET_SCREEN_HINT);
                    }
                    else if(action.compareTo("com.galdador.requestNotification") == 0)
                    {
                        // Both conditions are checked again here because onResume sends this
                        // broadcast; the bubble hint needs the side bar's app items to exist.
                        if ((mHintManager.hintable(HintManager.ACCESS_NOTIFICATION_BUBBLE_HINT)) && (sideBar.isAppItemInited()))
                            mHintManager.hint(HintManager.ACCESS_NOTIFICATION_BUBBLE_HINT);
                    }
                    else if(action.compareTo("com.galdador.cancelWelcomNotification") == 0)
                    {
                        // Cancels by the same id showWelcomNotificatoin used, the string resource
                        // id; the notification's tap sends this very action.
                        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                        nm.cancel(R.string.welcom_to_phone_name);
                    }
                    else if(action.compareTo("com.galdador.android.breeze.widgetscreen.resume") == 0)
                    {
                        // Forwards the widget screen's own lifecycle to the side bar.
                        sideBar.onWidgetScreenResume();
                    }
                    else if(action.compareTo("com.galdador.android.breeze.widgetscreen.pause") == 0)
                    {
                        sideBar.onWidgetScreenPause();
                    }
                    else if(action.compareTo("com.galdador.android.breeze.launcher.ShowSideBar") == 0)
                    {
                        // Lets other components hide or reveal the side bar without changing its
                        // open state.
                        sideBar.setVisibility(View.VISIBLE);
                    }
                    else if(action.compareTo("com.galdador.android.breeze.launcher.HideSideBar") == 0)
                    {
                        sideBar.setVisibility(View.INVISIBLE);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs posted launches on the main looper, after the current animation callback returns;
     * messages with any other id, or arriving when mIntent is null, are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_START_ACTIVITY && mIntent != null)
            {
                // Stays false on any exception so the history animation stops and input is
                // unlocked; a successful start keeps the launching status until onStart or
                // onResume resets it.
                boolean bStartSuccess = false;
            	try
                {
            		startActivity(mIntent);
            		bStartSuccess = true;
            	}
                catch(Exception e)
                {
            		e.printStackTrace();

            		// Only not-found and permission failures produce a toast; other exceptions are
            		// just printed.
            		if(e instanceof ActivityNotFoundException)
                        notifyWithText(getResources().getString(R.string.activity_not_found));
            		else if (e instanceof SecurityException)
            			notifyWithText("Launcher does not have the permission to launch "
                                + String.valueOf(mIntent)
                                + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                                + "or use the exported attribute for this activity");
            	}

            	if (bStartSuccess == false)
            	{
            	    applicationHistory.startActiveAnimation(false);
            	    setShellStatus(SHELL_STATUS_NORMAL);
            	}

                // Cleared in every case so a repeated message cannot start the same intent twice.
                mIntent = null;
            }
        }
    };

    /**
     * Runs when the side bar finishes hiding at the start of a launch; it then starts the
     * history's active animation.
     */
    private Animation.AnimationListener activeSideBarAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationEnd(Animation animation)
        {
            applicationHistory.startActiveAnimation(true);
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };

    /**
     * Runs when the side bar finishes showing again: refreshes status-bar info, drops the finished
     * animation and returns status to NORMAL, which unlocks input.
     */
    private Animation.AnimationListener deactiveSideBarAnimationListener = new Animation.AnimationListener()
    {
        public void onAnimationEnd(Animation animation)
        {
            sideBar.statusBar.fireStatusBarInfoIntent();
            sideBar.setAnimation(null);
            setShellStatus(SHELL_STATUS_NORMAL);
        }

        public void onAnimationRepeat(Animation animation)
        {
        }

        public void onAnimationStart(Animation animation)
        {
        }
    };
    
    /**
     * Exposes the show listener so other components can end their own side-bar animation with the
     * same reset to NORMAL.
     */
    public Animation.AnimationListener getDeactiveSideBarAnimationListener()
    {
        return deactiveSideBarAnimationListener;
    }

    /**
     * Asks the music app to rebroadcast its state, which arrives as the uichanged action and fills
     * in the album art.
     */
    private void fireReqMusicInfoIntent()
    {
        Intent intent = new Intent();
        intent.setAction("com.android.music.reqinfo");
        sendBroadcast(intent);
    }

    /**
     * Starts an arbitrary intent in a new task; not-found and permission failures both show the
     * not-found toast, and the permission case is also logged.
     */
    public void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e("AcerLauncher", "Shell: Launcher does not have the permission to launch "
                            + intent
                            + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                            + "or use the exported attribute for this activity.",
                    e);
        }
    }

    /**
     * Final launch step, called directly when the history is disabled; locks input first by
     * setting APP_LAUNCHING, then dispatches on mLaunchMode.
     */
    public void launchActivity(Task task)
    {
        setShellStatus(SHELL_STATUS_APP_LAUNCHING);

        // In menu mode the task argument is ignored and the remembered menu item is started
        // instead.
        if(mLaunchMode == LAUNCH_MODE_BY_MENU)
        {
            launchActivity(mLaunchedItem);
        }
        else if(mLaunchMode == LAUNCH_MODE_BY_TASK)
        {
            String recentTaskUri = task.getRecentTaskUri();
            // Without a recent-task uri the task's component is started fresh, or brought forward
            // with its task reset if needed, through the Handler.
            if(recentTaskUri == null || recentTaskUri.isEmpty())
            {
                Log.i("Shell", "Launch activity from task, packageName = " + task.getPackageName()
                        + ", name = " + task.getClassName());

                mIntent = new Intent(Intent.ACTION_MAIN);
                mIntent.setClassName(task.getPackageName(), task.getClassName());
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                mHandler.sendEmptyMessage(REQUEST_START_ACTIVITY);
            }
            else
            {
                Log.i("Shell", "Launch activity from task, recent task uri = " + recentTaskUri);

                // The original launch intent is passed along with the recent task uri
                Intent origIntent = new Intent(Intent.ACTION_MAIN);
                origIntent.setClassName(task.getPackageName(), task.getClassName());
                origIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                
                // With a uri the launch is delegated by broadcast: uri carries the recent task,
                // origUri the fallback launcher intent serialized with toURI; mIntent is not
                // touched and no Handler message is posted.
                Intent intent = new Intent("com.galdador.launcher.LaunchRecentTask");
                intent.putExtra("uri", recentTaskUri);
                intent.putExtra("origUri", origIntent.toURI());
                sendBroadcast(intent);
            }
        }
    }
    /**
     * Builds a launcher-category MAIN intent for the item's activity and posts it; the actual
     * start and its failure handling happen in mHandler.
     */
    public void launchActivity(AppItem app)
    {
        Log.i("Shell", "Launch activity from menu, packageName = "
                + app.getActivityInfo().applicationInfo.packageName + ", name = "
                + app.getActivityInfo().name);

        mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.setComponent(new ComponentName(
        		app.getActivityInfo().applicationInfo.packageName,
        		app.getActivityInfo().name));
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        			| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        mHandler.sendEmptyMessage(REQUEST_START_ACTIVITY);
    }

    /**
     * Closes the tracked folder and clears the reference so back and home-release move on to the
     * next layer.
     */
    public void closeFolder() {
        if(mOpenedFolder != null) {		
        	closeFolder(mOpenedFolder);
        	mOpenedFolder = null;
        }
    }	
	
	/**
	 * Only user folders and live folders are supported; any other FolderInfo returns without
	 * changing mOpenedFolder.
	 */
	public void openFolder(FolderInfo info) {
        if (info instanceof UserFolderInfo) 
        {
            mOpenedFolder = UserFolder.fromXml(this);
        } 
		else if (info instanceof LiveFolderInfo)
		{
            mOpenedFolder = LiveFolder.fromXml(this, info);
        }
        else
        {
			return;
        }
        // The folder must know its launcher before bind, and is marked opened so
        // closeFolder(Folder) can clear the flag later.
        mOpenedFolder.setLauncher(this);
		mOpenedFolder.bind(info);
		info.opened = true;
		
		// Fill-parent parameters make the folder cover the whole drag layer.
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
        mOpenedFolder.setLayoutParams(mParams);
        
		dragLayer.addView(mOpenedFolder);
        mOpenedFolder.onOpen();
	}
	
    /**
     * Detaches the folder from whatever parent holds it, if any, and always calls onClose; it does
     * not clear mOpenedFolder, which closeFolder() does.
     */
    public void closeFolder(Folder folder) {
        folder.getInfo().opened = false;
        ViewParent parent = folder.getParent();
        if (parent != null) {
			((ViewGroup) parent).removeView(folder);
        }
        folder.onClose();
    }
	
	/**
	 * Opens the personalization screen after making sure the wallpaper's desired size matches the
	 * screen, as onCreate does.
	 */
	public void launchPersonalization()
	{
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
    	if(wallpaperManager.getDesiredMinimumWidth() != Shell.define.SCREEN_WIDTH ||
    	    wallpaperManager.getDesiredMinimumHeight() != Shell.define.SCREEN_HEIGHT)
            wallpaperManager.suggestDesiredDimensions(Shell.define.SCREEN_WIDTH, Shell.define.SCREEN_HEIGHT);
    	
    	Intent intent = new Intent(getApplicationContext(), Personalization.class);
    	startActivity(intent);
    	
    	dndAbsLayout.hideGcfmessage();
    	
    	notifyWithVibrator(Define.LAUNCH_ACTIVITY_VIBRATE_DURATION);
    	
    	// Releases the drag layer's touch-down lock so keys are processed again; onKeyDown rejects
    	// keys while touch is down.
    	dragLayer.unlockTouchDown();
    	
    	mHintManager.disableHint(HintManager.ACCESS_PERSONALIZATION_HINT);
	}
    
    public void launchWidgetScreen(AppItem appitem)
    {
        // Set settings key for telling Widget Screen to set top
        Settings.System.putInt(this.getContentResolver(), "isWidgetScreenTop", 1);
        // Because the launch is posted to the Handler, the setting is written before the activity
        // actually starts.
        launchActivity(appitem);
    }

    /**
     * Looks up the hint layer on each call and attaches the shared HintManager before returning
     * it.
     */
    public HintLayer getHintLayer()
    {
        HintLayer hintLayer = (HintLayer)dragLayer.findViewById(R.id.hintLayer);
        hintLayer.setHintManager(mHintManager);
        return hintLayer;
    }
    
    public boolean resumed()
    {
        return mResumed;
    }

    /**
     * Drives the add-item chain: folder-type picker, then shortcut or live-folder picker, then the
     * chosen creator, whose result is stored into mAddingItem. Non-OK results are only logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case REQUEST_START_SHORTCUT_FOLDER_PICKER: // task choose shortcut or live folder
                  // The picker returns its choice as a long id; 0 picks shortcuts, 1 live folders,
                  // and a missing id (-1) or any other value does nothing.
                  int op = (int) data.getLongExtra("id", -1);
                  switch (op) {
                      case 0: // shortcut
                          // ShortcutFolderPicker receives the create-shortcut intent to list
                          // matching activities; its result comes back as REQUEST_PICK_SHORTCUT.
                          Intent pickShortcutIntent = new Intent(this,
                                  ShortcutFolderPicker.class);
                          pickShortcutIntent.putExtra(Intent.EXTRA_INTENT,
                                      new Intent(Intent.ACTION_CREATE_SHORTCUT));
                          pickShortcutIntent.putExtra("request", REQUEST_PICK_SHORTCUT);
                          startActivityForResult(pickShortcutIntent, REQUEST_PICK_SHORTCUT);
                          break;
                      case 1: // live folder
                          Intent pickFolderIntent = new Intent(this,
                                  ShortcutFolderPicker.class);
                          pickFolderIntent.putExtra(Intent.EXTRA_INTENT,
                                  new Intent("android.intent.action.CREATE_LIVE_FOLDER"));
                          pickFolderIntent.putExtra("request", REQUEST_PICK_LIVE_FOLDER);
                          startActivityForResult(pickFolderIntent, REQUEST_PICK_LIVE_FOLDER);
                          break;
                      default:
                          break;
                  }
                  break;

                case REQUEST_CREATE_SHORTCUT:
                    // Only stored when mAddingItem is set, i.e. after showAddDialog.
                    if (mAddingItem != null) 
                    {
                        completeAddShortcut(data, mAddingItem);
                    }
                    break;

                case REQUEST_CREATE_LIVE_FOLDER:
                    completeAddLiveFolder(data, mAddingItem);
                    break;

                case REQUEST_PICK_SHORTCUT:
                    // The picked activity is then started with REQUEST_CREATE_SHORTCUT, whose
                    // result lands in the case above.
                    processShortcut(data, REQUEST_PICK_APPLICATION, REQUEST_CREATE_SHORTCUT);
                    break;

                case REQUEST_PICK_LIVE_FOLDER:
                    addLiveFolder(data);
                    break;
            }
        }
        
        Log.d("AcerLauncher", "Shell: onActivityResult, request code = " + requestCode + ", res code = " + ((resultCode == RESULT_OK) ? "OK" : "CANCEL"));
    }

    /**
     * Reads the live-folder extras returned by the creator, stores a row with AppsTableHelper and
     * puts the same values plus the returned row id into the item.
     */
    private void completeAddLiveFolder(Intent data, AppItem appitem) 
    {
        Intent baseIntent =
            (Intent) data.getParcelableExtra("android.intent.extra.livefolder.BASE_INTENT");
        String title = data.getStringExtra("android.intent.extra.livefolder.NAME");
        int displayMode =
            data.getIntExtra("android.intent.extra.livefolder.DISPLAY_MODE", LiveFolders.DISPLAY_MODE_GRID);
        Uri uri = data.getData();
        Intent.ShortcutIconResource iconResource = null;
        Parcelable extra = data.getParcelableExtra("android.intent.extra.livefolder.ICON");

        // An icon is used only when the extra is a ShortcutIconResource; otherwise both icon
        // columns are written as null.
        if(extra != null && extra instanceof Intent.ShortcutIconResource) 
        {
            try {
                iconResource = (Intent.ShortcutIconResource) extra;
            } 
            catch (Exception e) 
            {
                Log.w("AcerLauncher", "Shell: Could not load live folder icon: " + extra);
            }
        }

        long installed_time = System.currentTimeMillis();
        // Base intent and data uri are stored as strings, null when absent; the grid display mode
        // is the default when the extra is missing.
        int id = AppsTableHelper.addFolderRow(
            	appitem.getIndex(),
            	title, 
                baseIntent == null ? null : baseIntent.toUri(0), 
                uri == null ? null : uri.toString(),
                displayMode,
                iconResource == null ? null : iconResource.packageName,
                iconResource == null ? null : iconResource.resourceName,
                installed_time);
        		
        appitem.setFolderInfo(id, title, baseIntent, uri, displayMode,
				iconResource == null ? null : iconResource.packageName,
				iconResource == null ? null : iconResource.resourceName,
                installed_time);
    }

    /**
     * Starts the picked live-folder creator; its result returns as REQUEST_CREATE_LIVE_FOLDER.
     */
    void addLiveFolder(Intent intent) 
    {
        startActivityForResult(intent, REQUEST_CREATE_LIVE_FOLDER);
    }

    /**
     * Starts a launch from the app menu. With the history enabled, a launch is only started from
     * NORMAL status, so taps during an animation or launch are dropped; with it disabled the item
     * starts at once without the status change.
     */
    public void launchActivityByMenu(AppItem item)
    {
    	if(applicationHistory.isEnabled())
        {
	    	// ANIMATING locks input until the show listener's end resets status to NORMAL, or
	    	// until the launch path moves it to APP_LAUNCHING.
	    	if(mShellStatus == SHELL_STATUS_NORMAL)
	        {
                setShellStatus(SHELL_STATUS_ANIMATING);

                dndAbsLayout.hideGcfmessage();

	            applicationHistory.setVisibility(View.VISIBLE);
	
	            mLaunchMode = LAUNCH_MODE_BY_MENU;
	            mLaunchedItem = item;
	
	            // All four open/closed combinations reposition the history wheel to the item; a
	            // closed history is first animated in, and an open history with the side bar
	            // opened first drops its running animation.
	            if(!mAppHistoryClosed && !mSideBarOpened)
	            {	    
	            	applicationHistory.startActivityRepositionAndWheelAnimation(item);
	            }
	            else if(!mAppHistoryClosed && mSideBarOpened)
            {
	                applicationHistory.setAnimation(null);
	                applicationHistory.startActivityRepositionAndWheelAnimation(item);
	            }
	            else if(mAppHistoryClosed && mSideBarOpened)
            {
	                applicationHistory.startShowHideAnimation(true, true);
	                applicationHistory.startActivityRepositionAndWheelAnimation(item);
	            }
	            else if(mAppHistoryClosed && !mSideBarOpened)
            {
	                applicationHistory.startShowHideAnimation(true, true);
	                applicationHistory.startActivityRepositionAndWheelAnimation(item);
	            }
	
	            // Hides the side bar; its end listener starts the history's active animation.
	            startApplicationLaunchingAnimation(true);
	        }
        }
        else
        {
        	// Without the history, the wheel is still repositioned and the item is posted for
        	// launch right away.
        	dndAbsLayout.hideGcfmessage();
 
            mLaunchMode = LAUNCH_MODE_BY_MENU;
            mLaunchedItem = item;
 
        	applicationHistory.startActivityRepositionAndWheelAnimation(item);
        	launchActivity(item);
        }
    }

    /**
     * Same gating as the menu path, but for an entry picked in the task switcher; the task itself
     * is passed straight to launchActivity only when the history is disabled.
     */
    public void launchActivityBySwitcher(Task task)
    {
       if(applicationHistory.isEnabled())
        {
	    	if(mShellStatus == SHELL_STATUS_NORMAL)
	        {
                setShellStatus(SHELL_STATUS_ANIMATING);

	            mLaunchMode = LAUNCH_MODE_BY_TASK;

	            // The wheel is moved to the chosen task before the side bar hides.
	            applicationHistory.startActivityRepositionAndWheelAnimation(task, false);
	            startApplicationLaunchingAnimation(true);
	        }
	    }
	    else
	    {
	        mLaunchMode = LAUNCH_MODE_BY_TASK;
	        launchActivity(task);
	    }
    }

    /**
     * Shows one long toast at a time, slightly above centre; the previous toast is cancelled so
     * messages do not queue.
     */
    public void notifyWithText(String message)
    {
        if(mToast != null)
            mToast.cancel();

        mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -100);
        mToast.setText(message);
        mToast.show();
    }

    /**
     * Gets the vibrator service on first use and reuses it afterwards.
     */
    public void notifyWithVibrator(long milliseconds)
    {
        if(mVibrator == null)
            mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(milliseconds);
    }

    /**
     * Sets up constants, databases, views, receivers and restored state; the whole body sits in
     * one catch-all, so a failure part way leaves later steps undone and is only printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Width and height are those of the current orientation; e.g. 480x800 selects
            // WVGADefine, 800x480 and 480x320 select LandDefine, 320x480 selects Define.
            mScreenWidth = display.getWidth();
            mScreenHeight = display.getHeight();

            // HVGA
            if( (mScreenWidth==320 && mScreenHeight==480) ||
                (mScreenWidth==480 && mScreenHeight==320) )
            {
                // Portrait
                if( mScreenWidth < mScreenHeight )
                    define = new Define();
                else
                    define = new LandDefine();
            }
            // WVGA
            else if( (mScreenWidth==800 && mScreenHeight==480) ||
                     (mScreenWidth==480 && mScreenHeight==800) )
            {
                // Portrait
                if( mScreenWidth < mScreenHeight )
                    define = new WVGADefine();
                else
                    define = new LandDefine();
            }
            // Invalid
            else
            {
                // Any other size, e.g. 720x1280, turns HDMI output off and returns before any view
                // exists, which is why the lifecycle overrides test mDisableHDMIDisplay.
                SoundAndDisplaySettings sds = new SoundAndDisplaySettings();
                sds.setHDMIstate(0);
                mDisableHDMIDisplay = true;

                Log.i("AcerLauncher", "Shell: Resolution is invalid, Turn off HDMI display!  (" + mScreenWidth + "x" + mScreenHeight + ")");

                return;
            }

            // Registers the wallpaper-change handling for this activity.
            WallpaperChangedBroadcastReceiver.getInstance().init(this);
            
            // Make the wallpaper's desired minimum size match the screen size
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        	// Suggests the screen size as the wallpaper's desired minimum only when it differs, so
        	// an unchanged size causes no extra call.
        	if(wallpaperManager.getDesiredMinimumWidth() != Shell.define.SCREEN_WIDTH ||
        	    wallpaperManager.getDesiredMinimumHeight() != Shell.define.SCREEN_HEIGHT)
                wallpaperManager.suggestDesiredDimensions(Shell.define.SCREEN_WIDTH, Shell.define.SCREEN_HEIGHT);
        	
        	// The shared helpers are initialised before any view's init, and onDestroy releases
        	// them after the views.
        	Utils.init(getApplicationContext());
        	SnapshotTableHelper.init(getApplicationContext(),this);
        	AppsTableHelper.init(getApplicationContext(),this);
        	mHintManager = new HintManager(this);

            // Flag retained across configuration changes by onRetainNonConfigurationInstance()
            mRotateFlag = (Boolean) getLastNonConfigurationInstance();
            
            // Logs whether this is a first creation, a rotation or another recreation, using the
            // retained flag read above.
            Log.i("AcerLauncher", "Shell: =======onCreate, mRotateFlag = "+mRotateFlag+" (null: first created, TRUE: roating, FALSE: caused by GC!?)=======");
        	
            // The panel views are found inside the inflated layout before setContentView so each
            // can be initialised with this activity first.
            dragLayer = (DragLayer) getLayoutInflater().inflate(R.layout.launcher, null);

            mediaPanel = (MediaPanel) dragLayer.findViewById(R.id.media_panel);
            applicationHistory = (ApplicationHistory) dragLayer.findViewById(R.id.app_history);
            sideBar = (SideBar) dragLayer.findViewById(R.id.sidebar);
            dndAbsLayout = (DndAbsoluteLayout)dragLayer.findViewById(R.id.dnd_abs_layout);
            dragLayer.setShell(this);
            applicationHistory.init(getApplicationContext(),this);
            mediaPanel.init(getApplicationContext(),this);
            sideBar.init(getApplicationContext(),this);
            dndAbsLayout.init(getApplicationContext(),this);

            setContentView(dragLayer);

            // System events plus the launcher's own control actions, all served by
            // mIntentReceiver.
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            mIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mIntentFilter.addAction("com.galdador.HomeReleased");
            mIntentFilter.addAction("com.galdador.sms.classzeromessage");
            mIntentFilter.addAction("com.galdador.showAlbumArt");
            mIntentFilter.addAction("com.galdador.showDigitalClock");
            mIntentFilter.addAction("com.galdador.showAppHistory");
            mIntentFilter.addAction("com.galdador.showMediaPanel");
            mIntentFilter.addAction("com.galdador.ShowWidgetScreenLayHint");
            mIntentFilter.addAction("com.galdador.requestNotification");
            mIntentFilter.addAction("com.galdador.cancelWelcomNotification");
            mIntentFilter.addAction("com.galdador.android.breeze.widgetscreen.resume");
            mIntentFilter.addAction("com.galdador.android.breeze.widgetscreen.pause");
            mIntentFilter.addAction("com.galdador.android.breeze.launcher.ShowSideBar");
            mIntentFilter.addAction("com.galdador.android.breeze.launcher.HideSideBar");

            // Only the system and apps holding the launcher's permission may send these
            registerReceiver(mIntentReceiver, mIntentFilter, "com.galdador.android.breeze.launcher.permission.BROADCAST", null);
            // The music app's broadcast comes from an app that does not hold it
            registerReceiver(mIntentReceiver, new IntentFilter("com.android.music.uichanged"));
            
            // Get latest status information
            sideBar.statusBar.registerIntent();
            // Asks for a full status refresh so the side bar's status display starts with current
            // values.
            sideBar.statusBar.fireFullUpdateIntent();
            
            // album art
            SharedPreferences pref = getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE);
            // Album art defaults to shown when the preference has never been written.
            boolean showAlbumArt = pref.getBoolean("show_album_art", true);
            dndAbsLayout.setAlbumArtEnable(showAlbumArt);
            // Requests music state so current album art arrives without waiting for the next
            // play-state change.
            fireReqMusicInfoIntent();

            // A fresh start either seeds default tasks, while the bubble hint is still pending, or
            // restores the saved history; a recreation restores with false instead.
            if( savedInstanceState == null )
            {
                // While the home tour hint is pending, start with the default tasks
                if ( mHintManager.hintable(HintManager.ACCESS_NOTIFICATION_BUBBLE_HINT) )
                    applicationHistory.addDefaultTasks();
                else
                    applicationHistory.restoreApplicationHistory(true);
            }
            else
            {
                applicationHistory.restoreApplicationHistory(false);
            }

            applicationHistory.updateVisibility(false);

            // Status, side bar and history position are reapplied after the history has been
            // restored and its visibility updated.
            if( savedInstanceState != null )
            {
                restoreStatus(savedInstanceState);
            }
            
            mediaPanel.updateVisibility(false);

            // Applies a boot-completed that arrived before the side bar existed, then clears the
            // flag.
            if (mGotBootCompletedIntent == true) {
                sideBar.setVisibility(View.INVISIBLE);
                mGotBootCompletedIntent = false;
            }

            // Disable Launcher2 unless the ACER_UI setting says otherwise
            int acerUi = Settings.System.getInt(getContentResolver(), "ACER_UI", -1);
            // A missing setting (-1) counts as 0, so the stock launcher component is disabled
            // unless the setting holds another value; DONT_KILL_APP keeps its process running.
            if(acerUi == -1 || acerUi == 0) {
                Log.i("AcerLauncher", "Shell: Set Launcher2 disabled");
                getPackageManager().setComponentEnabledSetting (new ComponentName("com.android.launcher2","com.android.launcher2.Launcher"),PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the values onSaveInstanceState wrote; missing ints default to 0 and booleans to
     * false, which gives NORMAL status and an opened history.
     */
    private void restoreStatus(Bundle savedInstanceState)
    {
        // Restoring the status also re-applies the input lock that goes with it.
        setShellStatus(savedInstanceState.getInt("mShellStatus"));
        setSideBarOpen(savedInstanceState.getBoolean("mSideBarOpened"));
        setAppHistoryClose(savedInstanceState.getBoolean("mAppHistoryClosed"));

        int sideBarCurrentPageIndex = savedInstanceState.getInt("sideBarCurrentPageIndex");
        int applicationHistoryX = savedInstanceState.getInt("applicationHistoryX");
        int applicationHistoryCurrentTaskIndex = savedInstanceState.getInt("applicationHistoryCurrentTaskIndex");

        dndAbsLayout.showGcfmessage(savedInstanceState.getString("GCF message") );
        
        // The dock's labels and inverted icons are switched to match the restored side bar state.
        if (mSideBarOpened == true)
        {
            sideBar.open();
            sideBar.dock.setTextVisibility(true);
            sideBar.dock.setInvertedIconVisibility(false);
        }
        else
        {
            sideBar.close();
            sideBar.dock.setTextVisibility(false);
            sideBar.dock.setInvertedIconVisibility(true);
        }

        sideBar.appMenu.switchToPageIndex(sideBarCurrentPageIndex, false);
        // A launch that was in progress keeps the side bar pushed down, out of view.
        if (mShellStatus == SHELL_STATUS_APP_LAUNCHING)
        {
            // Distance from the side bar's top to the screen bottom; e.g. height 800 and top 640
            // give 160, moving the bar down exactly to the edge.
            int posY = Shell.define.SCREEN_HEIGHT - sideBar.getTop();
            // A 1 ms fill-after translation holds the bar at that offset with no visible motion.
            TranslateAnimation translateAnim = new TranslateAnimation(0.0f, 0.0f, posY, posY);
            translateAnim.setInterpolator(Utils.linearInterpolator);
            translateAnim.setFillAfter(true);
            translateAnim.setDuration(1);
            sideBar.startAnimation(translateAnim);
        }

        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) applicationHistory.getLayoutParams();
        // Any non-zero saved x puts the history fully off the left edge at minus its width; zero
        // puts it at the edge.
        if (applicationHistoryX != 0)
        {
            params.x = -Shell.define.APPLICATIONHISTORY_WIDTH;
        }
        else
        {
            params.x = 0;
        }
        applicationHistory.setLayoutParams(params);

        // Moves the switcher wheel back to the saved task index.
        applicationHistory.appSwitchViewer.wheelTo(applicationHistoryCurrentTaskIndex, true, false, 0);
    }

    /**
     * After a disabled start, only super runs because no receiver was registered and no view was
     * created.
     */
    @Override
    protected void onDestroy()
    {
        if (mDisableHDMIDisplay == true)
        {
            super.onDestroy();
            return;
        }

        Log.i("AcerLauncher", "Shell: ======= onDestroy =======");

        mDestroyed = true;
        // Drops a launch still waiting in the Handler so nothing starts after the activity is
        // gone.
        mHandler.removeMessages(Shell.REQUEST_START_ACTIVITY);    	
    	unregisterReceiver(mIntentReceiver);

    	// Listeners are released before the views and helpers are uninitialised.
    	dragLayer.removeDragListener(null);
        removeLockUserInputListener();

        applicationHistory.uninit();
        mediaPanel.uninit();
        sideBar.uninit();
        AppsTableHelper.uninit();
        SnapshotTableHelper.uninit();
        Utils.uninit();

        super.onDestroy();
    }
        
    /**
     * Returns true to consume a key and false to let the platform handle it; keys are consumed
     * while disabled, input-locked or during a touch on the drag layer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("AcerLauncher", "Shell: onKeyDown = " + keyCode);
        
        if (mDisableHDMIDisplay == true)
        {
            return true;
        }

        if (userInputLocked)
        {
            Log.d("AcerLauncher", "Shell: User input is locked!");
            return true;
        }

        if (dragLayer.isTouchDown())
        {
            Log.d("AcerLauncher", "Shell: User touch down, don't process key event!");
            return true;
        }

        // Only menu and back are handled here; every other key returns false.
        boolean bHandled = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            {
            	// A repeat count of 0 ignores auto-repeat from a held key; menu toggles the side
            	// bar and is consumed even while a hint shows.
            	if (event.getRepeatCount() == 0 && !mHintManager.isHinting())
                {
                    if(sideBar.isOpened())
                    {
                        sideBar.animateClose();
                    }
                    else
                    {
                        sideBar.animateOpen();
                    }
                }
                bHandled = true;
                break;
            }
            case KeyEvent.KEYCODE_BACK:
            {
                if (event.getRepeatCount() == 0 && !mHintManager.isHinting())
                {
                	// Back closes one layer per press, in the order folder, side bar, media panel,
                	// history, and is consumed even when nothing is open.
                	if(mOpenedFolder!=null)
                	{
                		closeFolder();
                	}
                	else if(sideBar.isOpened())
                	{
                        sideBar.animateClose();
                	}
                    else if(mediaPanel.isOpened())
                    {
                        mediaPanel.close(0);
                    }
                    else if(applicationHistory.isOpened())
                    {
                        applicationHistory.close();
                    }
                }
                bHandled = true;
                break;
            }
        }
        return bHandled;
    }

    /**
     * The resumed flag is cleared after super.onPause so the receiver stops acting on home release
     * and user present.
     */
    @Override
    protected void onPause()
    {
        if (mDisableHDMIDisplay == true)
        {
            super.onPause();
            return;
        }

        showStatus("onPause");
        super.onPause();
        setResumed(false);
    }

    @Override
    protected void onRestart()
    {
        if (mDisableHDMIDisplay == true)
        {
            super.onRestart();
            return;
        }

        showStatus("onRestart");
        super.onRestart();
    }

    /**
     * Because super is not called, the platform's own view-state restoration is skipped too.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Saved status is restored in onCreate()
    }
    
    /**
     * Posts a welcome notification naming the device model; its id is the string resource id so
     * the cancel broadcast can remove it.
     */
    public void showWelcomNotificatoin()
    {
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        String welcomMessage = getText(R.string.welcom_to_phone_name).toString() + " " + Build.MODEL;
        Notification notif = new Notification(R.drawable.icon_info, null, System.currentTimeMillis());
        // Tapping the notification sends the cancel action handled by mIntentReceiver.
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1,
                new Intent("com.galdador.cancelWelcomNotification"), 0);
        
        notif.setLatestEventInfo(this, welcomMessage, null, broadcastPendingIntent);
        nm.notify(R.string.welcom_to_phone_name, notif);
    }
    
    /**
     * Shows pending hints, ends any leftover launch animation, notifies shell listeners and
     * refreshes the clock before marking the activity resumed and unlocking input.
     */
    @Override
    protected void onResume()
    {
        if (mDisableHDMIDisplay == true)
        {
            super.onResume();
            return;
        }

        showStatus("onResume");

        super.onResume();

        // Hints wait until the side bar's app items exist; HintManager decides which of these are
        // actually shown.
        if (sideBar.isAppItemInited())
        {
        	// The welcome notification and the bubble-hint broadcast go out only while that hint
        	// is still pending.
        	if (mHintManager.hintable(HintManager.ACCESS_NOTIFICATION_BUBBLE_HINT))
            {
            	showWelcomNotificatoin();
                sendBroadcast(new Intent("com.galdador.requestNotification"));
            }
            mHintManager.hint(HintManager.ACCESS_PERSONALIZATION_HINT);
            mHintManager.hint(HintManager.ACCESS_APPMENU_HINT);
            mHintManager.hint(HintManager.ACCESS_APP_HISTORY_HINT);
            mHintManager.hint(HintManager.ACCESS_MEDIA_PANEL_HINT);
        }

        // Returning from a launched app stops the active animation; the status itself is reset to
        // NORMAL at the end of this method.
        if (mShellStatus == SHELL_STATUS_APP_LAUNCHING)
        {
            applicationHistory.startActiveAnimation(false);
        }
        else if (sideBar.isOpened() == false && applicationHistory.appSwitchViewer.getAnimation() != null && applicationHistory.appSwitchViewer.getAnimation().hasEnded()) {
            applicationHistory.appSwitchViewer.setAnimation(null);
        }
        
        // Listeners are called in the order they were added.
        if( mShellListener != null && mShellListener.size() != 0 )
        {
            int size = mShellListener.size();
            for(int i=0 ; i<size ; i++)
                mShellListener.get(i).onResume();
        }
        
        if( dndAbsLayout.dateView != null )
        	dndAbsLayout.dateView.updateTime();

        // Order matters: resumed is set, input unlocked by NORMAL, and the rotation flag cleared.
        setResumed(true);
        setShellStatus(SHELL_STATUS_NORMAL);
        setRotateFlag(false);
    }

    /**
     * Marks the next creation as caused by a configuration change and cancels the side bar's
     * app-item loading before the instance is torn down; the returned flag reaches onCreate
     * through getLastNonConfigurationInstance.
     */
    public Object onRetainNonConfigurationInstance()
    {
        if (mDisableHDMIDisplay == true)
        {
            super.onRetainNonConfigurationInstance();
            return null;
        }

        Log.i("AcerLauncher", "Shell: ======= onRetainNonConfigurationInstance, mRotateFlag = TRUE =======");
        setRotateFlag(true);
        sideBar.cancelInitAppItemTask();
        return mRotateFlag;
    }

    /**
     * Stores the status and applies the matching input lock; values outside the three constants
     * change only the stored status.
     */
    public void setShellStatus(int status)
    {
        mShellStatus = status;
        
        switch(status)
        {
            case SHELL_STATUS_NORMAL:
            		lockUserInput(false);
                    break;
            case SHELL_STATUS_APP_LAUNCHING:
            case SHELL_STATUS_ANIMATING:
            		lockUserInput(true); 
                    break;
        }
    }

    public void setResumed(boolean resumed)
    {
        mResumed = resumed;
    }

    public void setRotateFlag(Boolean status)
    {
        mRotateFlag = status;
    }
    
    public void setSideBarOpen(boolean open)
    {
        mSideBarOpened = open;
    }

    /**
     * Quick drawing mode, pushed to the side bar, free-layout surface and switcher wheel by
     * setDrawingMode.
     */
    private boolean mQuickDrawing = false;

    public void setDrawingMode(boolean quickDrawing)
    {
        mQuickDrawing = quickDrawing;
        sideBar.setDrawingMode(quickDrawing);
        dndAbsLayout.setDrawingMode(quickDrawing);
        applicationHistory.appSwitchViewer.setDrawingMode(quickDrawing);
    }

    public boolean getDrawingMode()
    {
        return mQuickDrawing;
    }

    /**
     * Records the media panel state and logs its x position for debugging.
     */
    public void setMediaPanelClose(boolean close)
    {
        mMediaPanelClosed = close;
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)mediaPanel.getLayoutParams();
        Log.d("AcerLauncher", "Shell: Set MediaPanel close = " + mMediaPanelClosed + ", x = " + params.x);
    }

    public void setAppHistoryClose(boolean close)
    {
        mAppHistoryClosed = close;
    }

    /**
     * Clears the wallpaper choices and the per-index counters; with P_THUMB_IDS.length of 5 it
     * zeroes keys "0" through "7", eight entries.
     */
    private void resetPersonalization()
    {
        SharedPreferences pref = getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("wallpaper_current_default", null);
        edit.putString("wallpaper_live_component", null);
        for (int i = 0; i < Personalization.P_THUMB_IDS.length + 3; i++)
        {
            String key = Integer.toString(i);
            edit.putInt(key, 0);
        }
        // -1 is written as the maximum access time, below any stored counter.
        edit.putInt("max_access_time", -1);
        edit.commit();
        edit = null;
    }
    
    private void showStatus(String status)
    {
        Log.i("AcerLauncher", "Shell: ======== " + status + " ========");
    }

    /**
     * Writes the keys restoreStatus reads; the side bar and history add their own values such as
     * the page index, x and task index.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
    	if(mDisableHDMIDisplay == true)
    	{
    		super.onSaveInstanceState(savedInstanceState);
    		return;
    	}
    	
        super.onSaveInstanceState(savedInstanceState);
        
        savedInstanceState.putInt("mShellStatus", mShellStatus);
        savedInstanceState.putBoolean("mSideBarOpened", mSideBarOpened);
        savedInstanceState.putBoolean("mAppHistoryClosed", mAppHistoryClosed);
        savedInstanceState.putString("GCF message", dndAbsLayout.getGcfMessage());
        sideBar.onSaveInstanceState(savedInstanceState);
        applicationHistory.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Refreshes status and clears a launch still marked in progress, so input is unlocked even if
     * onResume has not run yet.
     */
    @Override
    protected void onStart()
    {
        if (mDisableHDMIDisplay == true)
        {
            super.onStart();
            return;
        }

        showStatus("onStart");
        
        // Pairs with onStop; the clock registration here matches the Stop call there.
        mStarted = true;

        super.onStart();

        // Get latest status information
        sideBar.statusBar.fireFullUpdateIntent();

        // If Shell is still launching an application, stop the active animation and reset the status
        if (mShellStatus == SHELL_STATUS_APP_LAUNCHING)
        {
            applicationHistory.startActiveAnimation(false);
            setShellStatus(SHELL_STATUS_NORMAL);
            setRotateFlag(false);
        }
        
        if( dndAbsLayout.dateView != null )
        	dndAbsLayout.dateView.register();
    }

    /**
     * Stops the clock view while invisible, after clearing mStarted.
     */
    @Override
    protected void onStop()
    {
        if (mDisableHDMIDisplay == true)
        {
            super.onStop();
            return;
        }

        showStatus("onStop");

        mStarted = false;

        if( dndAbsLayout.dateView != null )
        	dndAbsLayout.dateView.Stop();
        
        super.onStop();
    }

    /**
     * With true, hides the side bar, whose end starts the history's active animation, and hides
     * the media panel; with false, shows the side bar, whose end resets status to NORMAL, and
     * hides the history again if it was closed.
     */
    public void startApplicationLaunchingAnimation(boolean active)
    {
        if (active)
        {
            sideBar.startShowHideAnimation(false, activeSideBarAnimationListener);
            applicationHistory.startButtonAnimation(true);
            if(mAppHistoryClosed == false && mSideBarOpened == true)
            {
                // Fades the history in over 250 ms only when it was open while the side bar was
                // opened.
                applicationHistory.startAlphaAnimation(0.0f, 1.0f, Utils.linearInterpolator, 250, true);
            }
            
            mediaPanel.setVisibility(View.INVISIBLE);
        }
        else
        {
            sideBar.startShowHideAnimation(true, deactiveSideBarAnimationListener);
            applicationHistory.startButtonAnimation(false);
            // A history that was closed before the launch is animated out again.
            if(mAppHistoryClosed == true)
                applicationHistory.startShowHideAnimation(false, true);
        }
    }

    /**
     * Sends two broadcasts: one setting a warning icon, then one describing the app with its icon
     * as raw pixels for the notification bubble.
     */
    public void notifyWithBubble(boolean op, Bitmap bitmap, String packageName, String appName, boolean canUninstall)
    {
        Intent i = new Intent();
        i.setAction("com.galdador.icon");
        i.putExtra("op", 0);
        i.putExtra("icon", "warning");
        sendBroadcast(i);

    	// Copies the icon row by row into an int array; a 48x48 icon gives 2304 values.
    	int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		int[] bData = new int[bWidth*bHeight];
		bitmap.getPixels(bData, 0, bWidth, 0, 0, bWidth, bHeight);
		
		// op is sent as the install flag, so false marks an uninstall notification.
		Intent intent = new Intent();
		intent.setAction("com.galdador.AppNotification");
		intent.putExtra("PackageName", packageName);
        intent.putExtra("AppName", appName);
        intent.putExtra("AppIconWidth", bitmap.getWidth() );
        intent.putExtra("AppIconHeight", bitmap.getHeight() );
        intent.putExtra("AppIconData", bData );
        intent.putExtra("IsInstallNotificatoin", op );
        intent.putExtra("CanUninstall", canUninstall );
        sendBroadcast(intent);
        Log.d("AcerLauncher", "Shell: Send intent absout uninstall app, name = " + intent.getAction() + ", packageName = " + intent.getStringExtra("PackageName") 
        		+ ", AppName = " + intent.getStringExtra("AppName") + ", AppIconWidth = " + intent.getIntExtra("AppIconWidth", -1) 
        		+ ", AppIconHeight = " + intent.getIntExtra("AppIconHeight", -1) + ", CanUninstall = " + intent.getBooleanExtra("CanUninstall", false));    	
    }

    /**
     * A null item is ignored; preloaded apps are reported as not uninstallable.
     */
    public void uninstallApplication(AppItem appitem)
    {
        if(appitem != null)
        {
            notifyWithBubble(false, appitem.getIconBitmap(), appitem.getPackageName(), appitem.getAppName(), !appitem.isPreloadApplication());
        }
    }

    /**
     * Stores the flag and tells every registered listener; setShellStatus is the usual caller.
     */
    public void lockUserInput(boolean locked)
    {
    	userInputLocked = locked;
    	
    	if( mLockUserInputListener != null )
    	{
	    	int size = mLockUserInputListener.size();
	    	for(int i=0 ; i<size ; i++)
	    		mLockUserInputListener.get(i).onLockUserInputListener(locked);
    	}
    }

    /**
     * Creates the list on first use and skips a listener already present.
     */
    public void addLockUserInputListener(LockUserInputListener listener)
    {
    	if( mLockUserInputListener == null )
    		mLockUserInputListener = new ArrayList<LockUserInputListener>();
    	if( mLockUserInputListener.contains(listener) == false )
    		mLockUserInputListener.add(listener);
    }

    /**
     * Removes every listener at once and drops the list; onDestroy calls it.
     */
    public void removeLockUserInputListener()
    {
    	if( mLockUserInputListener != null )
    	{
    		mLockUserInputListener.clear();
    		mLockUserInputListener = null;
    	}
    }

    /**
     * Listeners are called from onResume; duplicates are ignored.
     */
    public void addShellListener(ShellListener listener)
    {
    	if( mShellListener == null )
    		mShellListener = new ArrayList<ShellListener>();
    	if( mShellListener.contains(listener) == false )
    		mShellListener.add(listener);
    }

    public void removeShellListener(ShellListener listener)
    {
    	if( mShellListener != null )
    		mShellListener.remove(listener);
    }

    /**
     * Implemented by components that must react when input is locked or unlocked.
     */
    public static interface LockUserInputListener
    {
    	public void onLockUserInputListener(boolean locked);
    }

    /**
     * Implemented by components that need a call on each onResume of this activity.
     */
    public static interface ShellListener
    {
    	public void onResume();
    }

    public boolean isDestroyed()
    {
    	return mDestroyed;
    }
    
    /**
     * Starts the add-item chain for the given slot; the slot is kept in mAddingItem until
     * onActivityResult stores the created item.
     */
    public void showAddDialog(AppItem item)
    {
        mAddingItem = item;

        Intent intent = new Intent(Shell.this, ShortcutFolderPicker.class);
        intent.putExtra("request", REQUEST_START_SHORTCUT_FOLDER_PICKER);
        startActivityForResult(intent, REQUEST_START_SHORTCUT_FOLDER_PICKER);

    	notifyWithVibrator(Define.LAUNCH_ACTIVITY_VIBRATE_DURATION);
    	
        // Unlocks the drag layer's touch-down so keys work again after the long press that opened
        // this dialog.
        dragLayer.unlockTouchDown();
    }

    /**
     * Opens the system activity picker for shortcut creators with the given request code.
     */
    void pickShortcut(int requestCode, int title) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        startActivityForResult(pickIntent, requestCode);
    }

    /**
     * Starts the picked shortcut creator; its result returns under requestCodeShortcut.
     */
    void processShortcut(Intent intent, int requestCodeApplication, int requestCodeShortcut) {
        startActivityForResult(intent, requestCodeShortcut);
    }


    /**
     * Reads the created shortcut, saves it as a row and copies the same values plus the row id
     * into the slot.
     */
    private void completeAddShortcut(Intent data, AppItem appitem) 
    {
        Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap bitmap = (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Bitmap icon = null;
        Intent.ShortcutIconResource iconResource = null;

        // A bitmap icon takes priority; the icon resource is read only when no bitmap was
        // returned.
        if (bitmap == null)
        {
            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            iconResource = (Intent.ShortcutIconResource)extra;
        }
        else
        {
            // The bitmap is scaled to a thumbnail before it is stored.
            icon = Utilities.createBitmapThumbnail(bitmap, this, -1);
        }
        
        long installed_time = System.currentTimeMillis();

        int id = AppsTableHelper.addShortcutRow(
                    appitem.getIndex(),
                    name,
                    intent == null ? null : intent.toUri(0), 
                    icon, 
                    iconResource == null ? null : iconResource.packageName,
                    iconResource == null ? null : iconResource.resourceName,
                    installed_time);
        
        appitem.setShortcutInfo( 
                 id,
                 intent, 
                 icon, 
                 name,
                 iconResource == null ? null : iconResource.packageName,
                 iconResource == null ? null : iconResource.resourceName,
                 installed_time);
    }
	
    /**
     * Media panel callback: records readiness, then updates the panel's and the clock's
     * visibility.
     */
    @Override
    public void onMediaReady(boolean isReady) {
        Log.i("AcerLauncher", TAG+"onMediaReady:"+isReady);
        mediaPanel.setReady(isReady);
        mediaPanel.updateVisibility(true);
        dndAbsLayout.updateDateViewVisibility(true);
    }
}
