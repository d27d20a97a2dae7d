/*
 * A launcher slot view: a vertical LinearLayout with an icon section on top and a name section
 * below, which stacks a title and a mirrored copy of the icon. Each slot holds an application
 * (ResolveInfo), a shortcut (Intent plus icon) or a live folder (LiveFolderInfo), or is empty, as
 * recorded in mItemType. Each constructor sets mShell and mIndex, calls init to build the views,
 * then calls setResolveInfo, setShortcutInfo or setFolderInfo. Each setter fills the icon, mirror,
 * title, visibility and background, and clearItem undoes this and deletes the slot's table row.
 * Clicks launch by type, and long clicks either offer an add dialog for an empty slot or start a
 * drag through the shell's side bar.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.dragdrop.DragController;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;
import com.galdador.android.breeze.launcher.util.AppsTableHelper;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.Utils;
import com.android.launcher.FastBitmapDrawable;
import com.android.launcher.LiveFolderInfo;

import java.net.URISyntaxException;

public class AppItem extends LinearLayout implements View.OnLongClickListener, View.OnClickListener, DragSource{
	private static final String TAG = "AppItem: ";
	// app item type
	public static final int ITEM_TYPE_NONE = -1;
	public static final int ITEM_TYPE_LIVE_FOLDER = 0;
	public static final int ITEM_TYPE_SHORTCUT = 1;
	public static final int ITEM_TYPE_APPLICATION = 2;
	
	RelativeLayout mAppIconRelativeLayout;
	RelativeLayout mAppNameRelativeLayout;
	
	// icon
	ImageView mIconImageView;
	ImageView mMirrorIconImageView;
    RelativeLayout.LayoutParams mIconImageViewParams;
	RelativeLayout.LayoutParams mMirrorIconImageViewParams;
    /**
     * Owned by this item: it is recycled before being replaced in updateMirrorIcon and when the
     * item is cleared.
     */
    Bitmap mMirrorIconBitmap;	// mirror icon according to bitmap
	// title
	TextView mTitleTextView;

	// app information belong to application type
	ResolveInfo mAppInfo;

	// folder information belong to folder type
    LiveFolderInfo mFolderInfo;

    // shortcut information belong to shortcut type
    Intent mShortcutIntent;
	/**
	 * Recycled by clearItem when a shortcut item is cleared, so it must not be shared with other
	 * views afterwards.
	 */
	Bitmap mCustomIconBitmap;	// user select own icon in setting dialog

	// basic information
	Drawable mIconDrawable;
	String mIconResourceName;
	String mIconPackageName;
	/**
	 * Milliseconds as from System.currentTimeMillis(); 0 means the item is not new, which onClick
	 * and clearItem rely on.
	 */
	long mInstalledTime;
	int mItemType;	// application type
	boolean mDirty;
	
    public int mTmpInfo;
    
	int mTmpX;
	int mTmpY;
	int mTmpW;
	int mTmpH;
	ViewGroup mTmpParent;
	
	AbsoluteLayout.LayoutParams mParams;
	
	// related item
	DragController mDragger;
	Context mContext;
	Shell mShell;
	
	// differnet among the items
	int mIndex;
	/**
	 * Row id in the apps table; clearItem deletes this row and sets the id to -1.
	 */
	int mDbId;
	/**
	 * Stored as 1 or 0 from the constructor's boolean.
	 */
	int mPreload;
	// ImageView to show when the activity(application) is first installed
	ImageView mNewInstalledImageView;
	
	// cached drawable to speed up
	static Drawable mAppItemPressedBgDrawable = null;
	
	/**
	 * Has a drawable only for the pressed state, so a filled item's background shows only while
	 * pressed.
	 */
	StateListDrawable mStateListDrawable;
	
    static TranslateAnimation mLeftShiftAnim = null;
    static TranslateAnimation mRightShiftAnim = null;
    
	/**
	 * Builds a shortcut item from a stored intent URI; if the URI fails to parse, setShortcutInfo
	 * is skipped and the item stays empty and hidden.
	 */
	public AppItem(Context context, 
			Shell shell,
			int rowId, int index,
			String uri,
			String name,
			long installedtime,
			String iconPackageName,
			String iconResourceName,
			Bitmap iconBitmap){
		
		super(context);
		mDirty = false;
        mItemType = ITEM_TYPE_NONE;
        mContext = context;
        mShell = shell;
        mIndex = index;
        init(context);	// init UI
        Intent data = null;
        try
        {
        	if(uri != null){
        		data = Intent.parseUri(uri, 0);
        	}
        	// A null uri leaves data null, and setShortcutInfo then clears the item instead of
        	// filling it.
        	setShortcutInfo(rowId, data, iconBitmap, name, iconPackageName, iconResourceName, installedtime);
        } 
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
	}

	// for loading folder item
	public AppItem(Context context, 
			Shell shell,
			int rowId, int index,
			String uri,
			String extraUri,
			String title,
			int displayMode, 
			long installedtime,
			String iconPackageName,
			String iconResourceName){
		super(context);
		mDirty = false;
        mItemType = ITEM_TYPE_NONE;
        mContext = context;
        mShell = shell;
        mIndex = index;

        init(context);
        Intent data = null;
        try
        {
        	if(uri != null){
        		data = Intent.parseUri(uri, 0);
        	}
        	setFolderInfo(rowId, title, data, extraUri == null ? null : Uri.parse(extraUri), displayMode, iconPackageName, iconResourceName, installedtime);
        } 
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
	}

	// for loading app item
	public AppItem(Context context,
			Shell shell, 
			int rowId,
			ResolveInfo info,
			int index,
			boolean preload,
			long installedtime){
		
		super(context);
		mDirty = false;
        mItemType = ITEM_TYPE_NONE;
        mContext = context;
        mShell = shell;
        mDbId = rowId;
        mIndex = index;
        mPreload = preload ? 1 : 0;
        
        init(context);
        setResolveInfo(info);
        // Must follow setResolveInfo, because setInstalledTime acts only once the type is
        // APPLICATION and reads mAppInfo.
        setInstalledTime(installedtime);	// will reset NewInstalledStatus
	}

	/**
	 * Needs mShell and mIndex already set: setDragger reads mShell.dragLayer and updateVisibility
	 * reads mIndex.
	 */
	private void init(Context context){
        mIconImageView = new ImageView(context);
        mAppNameRelativeLayout = new RelativeLayout(context);
        mAppIconRelativeLayout = new RelativeLayout(context);
        mMirrorIconImageView = new ImageView(context);
        mTitleTextView = new TextView(context);
        
        // The icon section is APPICON_HEIGHT tall; the name section shares APPITEM_MIRROR_HEIGHT
        // between the mirror image and the title, which overlap in one RelativeLayout.
        LinearLayout.LayoutParams appIconLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Shell.define.APPICON_HEIGHT);
        LinearLayout.LayoutParams appNameLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Shell.define.APPITEM_MIRROR_HEIGHT);
        
        RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        mIconImageViewParams = new RelativeLayout.LayoutParams(Shell.define.APPICON_WIDTH, Shell.define.APPICON_HEIGHT);
        mMirrorIconImageViewParams = new RelativeLayout.LayoutParams(Shell.define.APPICON_WIDTH, Shell.define.APPICON_MIRROR_HEIGHT);

        // setup for imageview
        mIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // CENTER does not scale, so the mirror bitmap shows at the size updateMirrorIcon built it.
        mMirrorIconImageView.setScaleType(ImageView.ScaleType.CENTER);
        mMirrorIconImageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mMirrorIconImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mIconImageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // setup for textview
        mTitleTextView.setSingleLine();
        // Marquee ellipsizing only takes effect on a single-line TextView, hence setSingleLine
        // above.
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTitleTextView.setHorizontalFadingEdgeEnabled(true);
        mTitleTextView.setTextColor(Define.APPTEXT_COLOR);
        mTitleTextView.setTypeface(Utils.getTypeface("font/Frutl.ttf"));
        mTitleTextView.setTextSize(Shell.define.APPTEXT_FONTSIZE);
        mTitleTextView.setPadding(2, 0, 2, 0);
        mTitleTextView.setShadowLayer(Define.TEXT_SHADOW_RADIUS, Define.TEXT_SHADOW_DX, Define.TEXT_SHADOW_DY, Define.TEXT_SHADOW_COLOR);
        
   	 	// add views
        // individual layout for icon view, so that if the icon is first installed, a NEW ImageView can be easily added to the layout
        mAppIconRelativeLayout.addView(mIconImageView, mIconImageViewParams);
        // Icon section is added first so that, with vertical orientation, it sits above the name
        // section.
        this. addView(mAppIconRelativeLayout, appIconLayoutParams);
        
        mAppNameRelativeLayout.addView(mMirrorIconImageView, mMirrorIconImageViewParams);
        mAppNameRelativeLayout.addView(mTitleTextView, titleTextViewParams);
        this. addView(mAppNameRelativeLayout, appNameLayoutParams);
        
        // register listener
   	 	setOnLongClickListener(this);
        setOnClickListener(this);
       
        setOrientation(LinearLayout.VERTICAL);
        // Calls this class's setGravity override, which needs the params and title view created
        // above; CENTER is neither LEFT nor RIGHT, so icon and mirror get CENTER_HORIZONTAL.
        setGravity(Gravity.CENTER);
        setDragger(mShell.dragLayer);
        // The type is still ITEM_TYPE_NONE here, so all three views start invisible until a setter
        // fills the item.
        updateVisibility();
        
        if(mAppItemPressedBgDrawable == null){
        	mAppItemPressedBgDrawable = mContext.getResources().getDrawable(R.drawable.appicon_pressed);
        }
        
        mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(View.PRESSED_ENABLED_STATE_SET, mAppItemPressedBgDrawable);
	}

	/**
	 * Drops icon images, the new-install badge, background and listeners, then removes every child
	 * view; the views built in init are not rebuilt afterwards.
	 */
	public void uninit(){
   	 	mIconImageView.setImageDrawable(null);
   	 	mMirrorIconImageView.setImageDrawable(null);
   	 	setNewInstalledStatus(false);
   	 	setBackgroundDrawable(null);
   	 	setOnLongClickListener(null);
        setOnClickListener(null);
        mAppNameRelativeLayout.removeAllViews();
        removeAllViews();
   }
   
	/**
	 * Ignored for empty slots; turning the highlight off restores the pressed-only state list
	 * rather than clearing the background.
	 */
	public void setHighlightStatus(boolean status){
		if(mItemType != ITEM_TYPE_NONE){
			if(status){
				setBackgroundResource(R.drawable.appicon_highlight);
			}
			else{
				setBackgroundDrawable(mStateListDrawable);
			}
		}
	}
	
    /**
     * Drop-target style callbacks: every drop is accepted and no drop location is estimated.
     */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo){
        return true;
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo, Rect recycle){
        return null;
    }

    /**
     * Returns null for any non-application item, so callers can test the type through the result.
     */
    public ActivityInfo getActivityInfo(){
    	return mItemType == ITEM_TYPE_APPLICATION ? mAppInfo.activityInfo : null;
    }
    
    public String getPackageName(){
    	// Only valid for application items; for other types mAppInfo may be null and this call
    	// throws.
    	return mAppInfo.activityInfo.packageName;
    }
    
    public int getIndex(){
    	return mIndex;
    }
    
    public long getInstalledTime(){
    	return mInstalledTime;
    }
    
    public String getClassName(){
    	if(mItemType != ITEM_TYPE_APPLICATION){
    		return null;
    	}
    	String className = null;
    	if(mAppInfo.activityInfo != null && mAppInfo.activityInfo.name != null){
    		className = mAppInfo.activityInfo.name;
    	}
    	return className;
    }

    public boolean isPreloadApplication(){
    	return mPreload == 1 ? true : false;	// behavior will difference among preload status
    }
    
    public Bitmap getIconBitmap(){
    	// Throws ClassCastException if the current icon is not a BitmapDrawable, and
    	// NullPointerException if there is no icon.
    	return ((BitmapDrawable)mIconDrawable).getBitmap();
    }
    
    public String getAppName(){
    	return (String) mTitleTextView.getText();
    }

	/**
	 * The icon is looked up by name in another package's resources; with null type and package,
	 * getIdentifier needs a fully qualified name and returns 0 when it is not found, after which
	 * getDrawable throws and the catch gives the default folder icon. The row id, icon names and
	 * install time are stored before the lookup, so they are kept even when it fails.
	 */
	public void setFolderInfo(int rowID, String title, Intent intent, Uri uri, int displayMode, String packageName, String resourceName, long installedTime){
		LiveFolderInfo itemInfo = new LiveFolderInfo();
		try{
			itemInfo.filtered = false;
			itemInfo.title = title;
	        itemInfo.uri = uri;
	        itemInfo.baseIntent = intent;
	        itemInfo.displayMode = displayMode;
	        
	        mDbId = rowID;
	        mIconPackageName = packageName;
	        mIconResourceName = resourceName;
	        mInstalledTime = installedTime;
	        
			PackageManager pm = mContext.getPackageManager();
			Resources resources = pm.getResourcesForApplication(mIconPackageName);
			int id = resources.getIdentifier(mIconResourceName, null, null);
			itemInfo.icon = resources.getDrawable(id);				
			if(itemInfo.icon == null)
			{				
				itemInfo.icon = getResources().getDrawable(R.drawable.ic_launcher_folder);
			}
		}
		catch(Exception e){
			// On any failure the folder gets the default icon.
			itemInfo.icon = getResources().getDrawable(R.drawable.ic_launcher_folder);
			e.printStackTrace();
		}

		// itemInfo is never null here, so this always produces a folder item.
		setFolderInfo(itemInfo);
	}
	
	/**
	 * Rebuilds the mirror bitmap from mIconDrawable, so it must run after mIconDrawable is set.
	 */
	void updateMirrorIcon(){
		// only dock items show a mirrored icon
		if(mIconDrawable != null && mIndex < Shell.define.DOCK_NUM_OF_APPITEM){
			// Returns without touching the previous mirror bitmap or image view.
			if(!(mIconDrawable instanceof BitmapDrawable)){
				Log.w("AcerLauncher", TAG + "MirrorIcon drawable only support BitmapDrawable");
				return;
			}
    		
    		int w = ((BitmapDrawable)mIconDrawable).getBitmap().getWidth();
    		int h = ((BitmapDrawable)mIconDrawable).getBitmap().getHeight();
    		
    		// A non-square icon is scaled to fit the icon box while keeping its aspect ratio; e.g.
    		// a 96x48 bitmap with APPICON_WIDTH 72 gives h = 72*48/96 = 36 and w = 72. A square
    		// bitmap keeps its own size. Integer division truncates.
    		if (w != h) {

				if (w < h) {
					w = Shell.define.APPICON_HEIGHT * w / h;
					h = Shell.define.APPICON_HEIGHT;
				} else {
					h = Shell.define.APPICON_WIDTH * h / w;
					w = Shell.define.APPICON_WIDTH;
				}
    		}
    		
    		// The drawable is drawn into a fresh ARGB bitmap of the computed size so the mirror is
    		// built from what the icon view shows.
    		Bitmap origBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(origBitmap);
    		mIconDrawable.setBounds(0, 0, w, h);
    		mIconDrawable.draw(canvas);
    				
    		// clear old bitmap first
    		if(mMirrorIconBitmap != null){
    			mMirrorIconBitmap.recycle();
    			mMirrorIconBitmap = null;
    		}
    		mMirrorIconBitmap = Utils.createMirrorImage(origBitmap, Shell.define.APPICON_MIRROR_HEIGHT, 0.5f, 0f);
    		// Recycled only after createMirrorImage has produced its result from it.
    		origBitmap.recycle();
		}
		else{
			// Non-dock slot or no icon: the mirror is dropped and the image view below is given
			// null.
			if(mMirrorIconBitmap != null){
				mMirrorIconBitmap.recycle();
				mMirrorIconBitmap = null;
			}
		}
	
		mMirrorIconImageView.setImageBitmap(mMirrorIconBitmap);
	}
	
	/**
	 * A null folder clears the item; otherwise the folder's icon becomes mIconDrawable before
	 * updateMirrorIcon reads it.
	 */
	public void setFolderInfo(LiveFolderInfo info){
		if(info == null){
			// invalid input for folder item
			clearItem();
		}
		else{
			mFolderInfo = info;
			mItemType = ITEM_TYPE_LIVE_FOLDER;
			
			mIconDrawable = mFolderInfo.icon;
			updateMirrorIcon();
			
			mTitleTextView.setText(info.title);
			mIconImageView.setImageDrawable(mIconDrawable);
			updateVisibility();
			setBackgroundDrawable(mStateListDrawable);
		}
	}
	
    /**
     * A null intent clears the item. Otherwise the icon comes, in this order, from the user's
     * bitmap, from the named resource in the given package, or from the system default activity
     * icon.
     */
    public void setShortcutInfo(int rowID, Intent intent, Bitmap iconBitmap, String name,
            String iconPackageName, String iconResourceName, long installedTime){
    	if(intent == null){
    		// invalid shortcut input
    		clearItem();
    	}
    	else{
    		mItemType = ITEM_TYPE_SHORTCUT;
    		
    		mDbId = rowID;
    		mShortcutIntent = intent;
    		mIconPackageName = iconPackageName;
    		mIconResourceName = iconResourceName;
    		mCustomIconBitmap = iconBitmap;
    		mInstalledTime = installedTime;	// shortcut didn't really have this
    		
    		// 1. bitmap for user self select
    		// 2. icon resource for system defined 
    		if(iconBitmap != null){
	            mIconDrawable = new FastBitmapDrawable(iconBitmap);
    		}
    		else{
                // the resource
                mIconDrawable = null;
                // mIconDrawable was set to null just above so a failed lookup here leaves null for
                // the default-icon fallback rather than an earlier icon. A missing package or an
                // unknown resource name (id 0) both end up in the catch.
                try{
                	PackageManager packageManager = mContext.getPackageManager();
                    Resources resources = packageManager.getResourcesForApplication(iconPackageName);
                    final int id = resources.getIdentifier(iconResourceName, null, null);
                    mIconDrawable = resources.getDrawable(id);
                }
                catch(Exception e){
                	Log.w("AcerLauncher", TAG + "Could not load shortcut icon: " + 
                					"packageName = "+iconPackageName+", " + 
                					"resourceName = "+iconResourceName);
                }    			
    		}
    		
    		// last case for fallback icon
    		if(mIconDrawable == null)
            {
               mIconDrawable = mContext.getPackageManager().getDefaultActivityIcon();
            }
    		
    		updateMirrorIcon();
    		
    		mTitleTextView.setText(name);
    		mIconImageView.setImageDrawable(mIconDrawable);
    		updateVisibility();
    		setBackgroundDrawable(mStateListDrawable);
    	}
    }
    public void setDbId(int rowId){
    	mDbId = rowId;
    }
    
    /**
     * Only application items show a new-install badge. The badge time left is delay =
     * APPITEM_HIGH_LIGHT_EFFECT_TIMEOUT - (now - installedTime); an app installed one hour ago
     * gets the timeout minus one hour, while installedTime 0 gives a large negative delay and
     * removes the badge.
     */
    public void setInstalledTime(long installedTime){
    	mInstalledTime = installedTime;
    	if(mItemType == ITEM_TYPE_APPLICATION){
    		// clear a possible pending "not new anymore" message first
    		if(DndEventHandler.getInstance() != null){
    			// Handler.removeMessages matches obj by reference, and the same activity name
    			// string object is used as obj when posting, so a pending unhighlight for this
    			// item is cancelled before a new one is scheduled.
    			DndEventHandler.getInstance().removeMessages(DndEventHandler.UNHIGHLIGHT_APPITEM, mAppInfo.activityInfo.name);
    		}
    		
    		long delay = Define.APPITEM_HIGH_LIGHT_EFFECT_TIMEOUT - (System.currentTimeMillis() - installedTime);
    		if(delay > 0){	// in 1 day
    			setNewInstalledStatus(true);
				Message msg = Message.obtain();
				msg.what = DndEventHandler.UNHIGHLIGHT_APPITEM;
				msg.obj = mAppInfo.activityInfo.name;
    			// Without a handler instance no message is sent, and the badge stays until the
    			// status is cleared some other way.
    			if(DndEventHandler.getInstance() != null){
    				DndEventHandler.getInstance().sendMessageDelayed(msg, delay);
    			}
    		}
    		else{
    			setNewInstalledStatus(false);
    		}
    	}
    }
    
    /**
     * Keeps the app manager's newInstallAppMap, keyed by activity name, in step with the badge
     * view. The badge is created once and pinned to the icon section's right edge, and removal
     * sets the field back to null so the next true creates a new one. Only the first item
     * registered under a name stays in the map.
     */
    void setNewInstalledStatus(boolean status){
    	if(status){
    		// add to map for later reference
    		if(mAppInfo != null && 
    				!mShell.sideBar.appManager.newInstallAppMap.containsKey(mAppInfo.activityInfo.name)){
    			mShell.sideBar.appManager.newInstallAppMap.put(mAppInfo.activityInfo.name, this);
    		}
    		
    		if(mNewInstalledImageView == null){
                mNewInstalledImageView = new ImageView(mContext);
                mNewInstalledImageView.setImageResource(R.drawable.new_install_icon);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mAppIconRelativeLayout.addView(mNewInstalledImageView, params);
    		}
    	}
    	else{
    		// remove from map
    		if(mAppInfo != null && 
    				mShell.sideBar.appManager.newInstallAppMap.containsKey(mAppInfo.activityInfo.name)){
    			mShell.sideBar.appManager.newInstallAppMap.remove(mAppInfo.activityInfo.name);
    		}
    		
    		if(mNewInstalledImageView != null){
    			mNewInstalledImageView.setImageDrawable(null);
    			mAppIconRelativeLayout.removeView(mNewInstalledImageView);
    			mNewInstalledImageView = null;
    		}
    	}
    }
    
    /**
     * Reads back the horizontal alignment that setGravity wrote into the mirror icon's layout
     * rules.
     */
    public int getGravity(){ 
        int verb[] = mMirrorIconImageViewParams.getRules();
        if (verb[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) {
            return Gravity.LEFT;
        } else if (verb[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
            return Gravity.RIGHT;
        }else{
        	return Gravity.CENTER;	// center gravity by default
        }
    }

    /**
     * The listener is registered on this item itself, so view is this item and the cast to AppItem
     * holds.
     */
    public void onClick(View view){
    	switch(mItemType){
    	case ITEM_TYPE_APPLICATION:{
        		AppItem appItem = (AppItem)view;
				// do/while(false) lets the break skip launching when there is no ResolveInfo.
				do{
					if(appItem.mAppInfo == null){
						break;
					}
					
					// the first launch clears the "new installed" status
					if(mInstalledTime != 0){
						setInstalledTime(0);
                                    // The row is found by activity name rather than by mDbId.
                                    int id = AppsTableHelper.getAppRow(mAppInfo.activityInfo.name);
						AppsTableHelper.updateAppRow(id, mIndex, mInstalledTime);
					}
					
					// Two activity names go to dedicated shell methods; all other applications
					// launch through launchActivityByMenu.
					if(mAppInfo.activityInfo.name.equals("com.galdador.android.breeze.launcher.personalization.Personalization")){
						mShell.launchPersonalization();
					} 
					else if(mAppInfo.activityInfo.name.equals("com.galdador.android.breeze.widgetscreen.WidgetScreen")){
						mShell.launchWidgetScreen(appItem);
					} 
					else{
						mShell.launchActivityByMenu(((AppItem)view));
					}
					
				}while(false);
    		}
    		break;
    		
    	case ITEM_TYPE_SHORTCUT:{
    			int[] pos = new int[2];
    			view.getLocationOnScreen(pos);
    			// The on-screen rectangle of this view is passed as the intent's source bounds
    			// before the activity is started.
    			mShortcutIntent.setSourceBounds(new Rect(pos[0], pos[1],
    					pos[0] + view.getWidth(), pos[1] + view.getHeight()));
    			mShell.startActivity(mShortcutIntent);
    		}
    		break;
    		
    	case ITEM_TYPE_LIVE_FOLDER:
			mShell.openFolder(mFolderInfo);
    		break;
    		
    	default:
    		break;
    	}

    }
    
    public void onDropCompleted(View target, boolean success){
    	// do nth for AppItem
    }
    
    /**
     * Returns true in every case, which consumes the long press so no click follows, and always
     * snaps the page scroll view.
     */
    public boolean onLongClick(View view){

		if(mItemType == ITEM_TYPE_NONE){
			// empty slot: let the user add an item
			AppManager manager = mShell.sideBar.appManager;
			// A dock slot offers the add dialog for itself; a page slot offers it for the first
			// free slot found from the start of its page, which must exist because the result is
			// used as an array index.
			if(mIndex < Shell.define.DOCK_NUM_OF_APPITEM){
				mShell.showAddDialog(this);
			}
			else{
				int index = -1;
				index = manager.findFreeSlotFrom(mIndex, manager.getPageStartIndex(mIndex), false);
				mShell.showAddDialog(manager.appArray[index]);
			}
			mShell.lockUserInput(true);
		}
		else{
			// A drag starts only when the side bar's event dispatch status is 0; it is set to 2
			// first so the side bar can ignore unwanted events during the drag.
			if(mShell.sideBar.getEventDispatchStatus() == 0){
				// let SideBar know the item is being dragged, so that it can ignore unwanted events
				mShell.sideBar.setEventDispatchStatus(2);
				mDragger.startDrag(this, this, null, 0);
				
				// With the side bar closed and one dock row visible, second-row items are moved
				// into the first row and item-dragged mode is turned on.
				if(!mShell.sideBar.isOpened() && 
						mShell.sideBar.dock.getVisiableRow() == 1){
					mShell.sideBar.dock.moveSecondRowItemsToFirstRow(false);
					mShell.sideBar.setItemDraggedMode(true);
				}

			}
		}
		
		mShell.sideBar.appMenu.mPagesScrollView.snapToDestination();
    	return true;
    }

	/**
	 * Overrides LinearLayout.setGravity: the sections are packed to the bottom and the title text
	 * to the top. The icon and the mirror get the same horizontal rule, and each branch writes all
	 * three rules so exactly one is active.
	 */
	public void setGravity(int gravity){
        super.setGravity(gravity | Gravity.BOTTOM);
        mTitleTextView.setGravity(gravity | Gravity.TOP);
        
        int[] rules = mMirrorIconImageViewParams.getRules();
        if(gravity == Gravity.LEFT){
        	rules[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
        	rules[RelativeLayout.ALIGN_PARENT_LEFT] = RelativeLayout.TRUE;
        	rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
        }
        else if(gravity == Gravity.RIGHT){
        	rules[RelativeLayout.ALIGN_PARENT_RIGHT] = RelativeLayout.TRUE;
        	rules[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
        	rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
        }
        else{
        	rules[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
        	rules[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
        	rules[RelativeLayout.CENTER_HORIZONTAL] = RelativeLayout.TRUE;
        }
       // getRules returns the params' own array, so the edits above change the params in place;
       // setting them again makes the view lay out with the new rules.
       mMirrorIconImageView.setLayoutParams(mMirrorIconImageViewParams);

       rules = mIconImageViewParams.getRules();
       if(gravity == Gravity.LEFT){
       	rules[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
       	rules[RelativeLayout.ALIGN_PARENT_LEFT] = RelativeLayout.TRUE;
       	rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
       }
       else if(gravity == Gravity.RIGHT){
       	rules[RelativeLayout.ALIGN_PARENT_RIGHT] = RelativeLayout.TRUE;
       	rules[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
       	rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
       }
       else{
       	rules[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
       	rules[RelativeLayout.ALIGN_PARENT_LEFT] = 0;
       	rules[RelativeLayout.CENTER_HORIZONTAL] = RelativeLayout.TRUE;
       }
       mIconImageView.setLayoutParams(mIconImageViewParams);
       
	}

    public void setDragger(DragController dragger){
    	mDragger = dragger;
    }
    
    /**
     * Releases the mirror and shortcut bitmaps, deletes the table row, clears the type-specific
     * fields and marks the slot empty.
     */
    public void clearItem(){
    	// clear all info for this item
		if(mMirrorIconBitmap != null){
    		mMirrorIconBitmap.recycle();
    		mMirrorIconBitmap = null;
			mMirrorIconImageView.setImageBitmap(null);
		}

		mIconImageView.setImageBitmap(null);
    	mIconDrawable = null;
		// Runs while mItemType still holds the old type, so for an application item the pending
		// unhighlight, badge and map entry are cleared before the type becomes NONE.
		setInstalledTime(0);
		mTitleTextView.setText("");
		setBackgroundDrawable(null);
		updateVisibility();
		// clear data in table
		AppsTableHelper.deleteRow(mDbId);
    	mDbId = -1;
		
		switch(mItemType){
		case ITEM_TYPE_LIVE_FOLDER:
			mFolderInfo = null;
			mIconPackageName = null;
			mIconResourceName = null;
			break;
			
		case ITEM_TYPE_SHORTCUT:
			mShortcutIntent = null;
			mIconPackageName = null;
			mIconResourceName = null;
			// Recycled only if not already recycled, since recycling twice is not needed.
			if(mCustomIconBitmap != null){
				if(!mCustomIconBitmap.isRecycled()){
					mCustomIconBitmap.recycle();
				}
			}
			mCustomIconBitmap = null;
			break;
			
        case ITEM_TYPE_APPLICATION:
    		mAppInfo = null;
    		break; 
    		
        default:
        	break;
		}
		mItemType = ITEM_TYPE_NONE;
    }
    
    /**
     * A null info clears the item. Otherwise a customized preload icon for the activity name is
     * preferred, and the activity's own icon is used when none exists.
     */
    public void setResolveInfo(ResolveInfo info){
    	if(info == null){
    		// invalid input for application item
    		clearItem();
    	}
    	else{
    		mAppInfo = info;
    		mItemType = ITEM_TYPE_APPLICATION;
    		mIconDrawable = AppManager.getCustomizedPreloadIcon(mContext, info.activityInfo.name);
    		if(mIconDrawable == null){
    			mIconDrawable = mAppInfo.activityInfo.loadIcon(mContext.getPackageManager());
    		}
    		updateMirrorIcon();
    		
    		mIconImageView.setImageDrawable(mIconDrawable);
    		mTitleTextView.setText(mAppInfo.loadLabel(mContext.getPackageManager()).toString());
    		updateVisibility();
    		setBackgroundDrawable(mStateListDrawable);
    	}
    }
	
    /**
     * INVISIBLE keeps each view's space in the layout. Empty slots hide all three views; page
     * slots show the title and hide the mirror; dock slots show the title while the side bar is
     * open and the mirror while it is closed.
     */
    public void updateVisibility(){
    	if(mItemType == ITEM_TYPE_NONE){
    		// no matter what the mIndex is, hide them
    		mIconImageView.setVisibility(View.INVISIBLE);
    		mTitleTextView.setVisibility(View.INVISIBLE);
    		mMirrorIconImageView.setVisibility(View.INVISIBLE);
    	}
    	else{
    		mIconImageView.setVisibility(View.VISIBLE);

			if (mIndex >= Shell.define.DOCK_NUM_OF_APPITEM) {
				mTitleTextView.setVisibility(View.VISIBLE);
				mMirrorIconImageView.setVisibility(View.INVISIBLE);
			} else {
				// sideBar is checked for null because this method also runs from init, which may
				// happen before the side bar exists.
				if (mShell.sideBar != null && mShell.sideBar.isOpened()) {
					mTitleTextView.setVisibility(View.VISIBLE);
					mMirrorIconImageView.setVisibility(View.INVISIBLE);
				} else {
					mTitleTextView.setVisibility(View.INVISIBLE);
					mMirrorIconImageView.setVisibility(View.VISIBLE);
				}
			}
    	}
	}

}
