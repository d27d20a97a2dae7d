/*
 * Runs a sliding drawer whose content is an app menu and whose handle area holds a status bar and
 * a dock, all sharing one AppManager. init builds these parts, connects the drawer's open, close
 * and scroll listeners to a DndEventHandler, and registers the SideBar as the drag layer's
 * listener; uninit detaches the same pieces. While an app item is dragged, the app menu switches
 * to dragging mode and shows its trash can, and redSeaEffect/undoRedSeaEffect set item gravity to
 * open a gap in one row, remembering that row's start index between calls. One translate animation
 * is reused for show/hide and widget-screen pause/resume, with its deltas rewritten before each
 * start.
 */
package com.galdador.android.breeze.launcher.widget;

import android.acer.StatusBar;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.animation.ChangeableTranslateAnimation;
import com.galdador.android.breeze.launcher.dragdrop.DragController;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.Utils;

/**
 * A SideBar is a draggable view for side bar
 * 
 */
public class SideBar extends SlidingDrawer implements DragController.DragListener {
	public static final String TAG = "SideBar: ";

	public AppMenu appMenu;
	public Dock dock;
	public StatusBar statusBar;
	public DragAreaLayout dragAreaLayout;
	Shell mShell;

	/**
	 * Start index of the row last shifted by redSeaEffect; -1 until the first shift. Because -1 %
	 * DOCK_COL is -1 in Java, an undo before any shift computes start 0, provided -1 is below
	 * PAGE1_START_INDEX.
	 */
	private int mLastRedSeaEffectStartIndex = -1;

	public AppManager appManager;

	ViewGroup.LayoutParams mAppMenuLayoutParams;

	ViewGroup.LayoutParams mDockLayoutParams;

	ViewGroup.LayoutParams mStatusBarLayoutParams;

	View mDragSource;

	private float mDownX;
	private float mDownY;

	private boolean mAppItemDragedMode = false; // true while an app item is being dragged

	//----< offset for dock and statusbar >----
	private int mBottomOffset = 0;
	//------------------------------------------------------------------------

	//Statusbar Region
	private int mStatusBarTopY = 0, mStatusBarBottomY = 0;


	
	/**
	 * Removes the animation from the view when it ends, so getAnimation() is null again, which
	 * getBottomOffset requires before it reports the status bar position.
	 */
	private Animation.AnimationListener mClearAnimationListener;
	
	private boolean mQuickDrawing = false; // quick drawing mode
	/**
	 * Lets dispatchDraw send the status bar info intent once, on the first draw.
	 */
	private boolean mFirstDraw = true;
	DndEventHandler mDndHandler;
	ChangeableTranslateAnimation mShowHideTranslateAnim;

	/**
	 * Child views are looked up only in init, and most methods dereference fields set there, so
	 * init must run first.
	 */
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * initialize components
	 */
	public void init(final Context context, Shell shell) {
		mShell = shell;

		//disable animation cache
		this.setAnimationCacheEnabled(false);
		
		// Receives the delayed open and close messages posted by the drawer listeners below.
		mDndHandler = new DndEventHandler(this);
		this.dragAreaLayout = (DragAreaLayout) this.findViewById(R.id.handle);

		this.dragAreaLayout.init(context, this);

		appManager = new AppManager(context, shell, null);
		statusBar = new StatusBar(context);
		dock = new Dock(context, mShell, appManager);
		appMenu = (AppMenu) this.findViewById(R.id.content);
		appMenu.init(context, shell, appManager);
		
		// The status bar and dock get fixed heights from Shell.define; the app menu wraps its
		// content.
		mStatusBarLayoutParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, Shell.define.STATUSBAR_HEIGHT);
		mDockLayoutParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, Shell.define.DOCK_HEIGHT);
		mAppMenuLayoutParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				
		statusBar.setLayoutParams(mStatusBarLayoutParams);
		dock.setLayoutParams(mDockLayoutParams);
		appMenu.setLayoutParams(mAppMenuLayoutParams);

		// The status bar is added before the dock, so it is the first child of the handle area.
		dragAreaLayout.addView(statusBar);
		dragAreaLayout.addView(dock);
		
		// After this, drags on the shell's drag layer call onDragStart and onDragEnd here; uninit
		// removes the listener.
		appManager.mShell.dragLayer.setDragListener(this);

		//init show hide animation
		mShowHideTranslateAnim = new ChangeableTranslateAnimation(0.0f,0.0f,0.0f,0.0f);
		// Built with zero deltas; each caller writes mFromYDelta and mToYDelta before starting it,
		// and fill-after keeps the view at the end position.
		mShowHideTranslateAnim.setInterpolator(Utils.linearInterpolator);
		mShowHideTranslateAnim.setDuration(Define.SIDEBAR_SHOWHIDE_ANIMATION_DURATION);
		mShowHideTranslateAnim.setFillAfter(true);
		//------------------------------------------------------------------------------
		setOnDrawerOpenListener(new OnDrawerOpenListener() {

			public void onDrawerOpened() {
				// The open message waits SIDEBAR_OPENED_MSG_DELAY; reaching the open drawer also
				// turns off the app-menu access hint.
				mDndHandler.sendEmptyMessageDelayed(DndEventHandler.SIDEBAR_OPENED, DndEventHandler.SIDEBAR_OPENED_MSG_DELAY);
				mShell.mHintManager.disableHint(HintManager.ACCESS_APPMENU_HINT);
			}
		});

		setOnDrawerCloseListener(new OnDrawerCloseListener(){
			
			public void onDrawerClosed() {  
				// A delay of 0 still delivers the close message later through the handler's queue,
				// not inside this callback.
				mDndHandler.sendEmptyMessageDelayed(DndEventHandler.SIDEBAR_CLOSED, 0);
			}
			
		});
		
		setOnDrawerScrollListener(new OnDrawerScrollListener() {
			
			public void onScrollEnded() {
				
			}
			
			public void onScrollStarted() {
				// Dragging the drawer moves dock items from the second row into the first; this
				// call passes false, while onDragEnd passes true.
				dock.moveSecondRowItemsToFirstRow(false);
				
			}
		});
		
		mClearAnimationListener = new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				setAnimation(null);
			}
		};
	}

	/**
	 * Undoes init: removes the listeners, clears pending UNHIGHLIGHT_APPITEM and HOVER_EVENT
	 * messages before the handler is uninitialised, uninitialises each part, then removes all
	 * child views; no fields are set to null.
	 */
	public void uninit() {
		unregisterIntentReceiver();
		setOnDrawerScrollListener(null);
		setOnDrawerCloseListener(null);
		setOnDrawerOpenListener(null);
		mShowHideTranslateAnim.setAnimationListener(null);
		appManager.mShell.dragLayer.setDragListener(null);
		mDndHandler.removeMessages(DndEventHandler.UNHIGHLIGHT_APPITEM);
		mDndHandler.removeMessages(DndEventHandler.HOVER_EVENT);
		mDndHandler.uninit();
		appMenu.uninit();
		dock.uninit();
		statusBar.uninit();
		appManager.uninit();
		dragAreaLayout.uninit();
		removeAllViews();
		
	}

	public void showStatusBarRegion(int top, int bottom){
		mStatusBarTopY = top;
		mStatusBarBottomY = bottom;
		// postInvalidate schedules a redraw and may be called from a thread other than the UI
		// thread.
		SideBar.this.postInvalidate();
	}

	/**
	 * cancel the AppItem initialization task
	 */
	public void cancelInitAppItemTask() {
		appManager.cancelInitAppItemTask();
	}

	/**
	 * return the AppItem array
	 */
	public AppItem[] getAppItemArray() {
		return appManager.appArray;
	}

	/**
	 * showAppArray is used to show the app item array
	 */
	public void showAppArray() {
		// Shows the current array first, then reconciles it with the database.
		appManager.showAppArray(appManager.appArray);

		// sync the app items with the database
		appManager.compareWithDb();
	}

	public int getBottomOffset () {
		// While an item is dragged the offset is 0; otherwise it is the height of the hidden dock
		// rows, e.g. DOCK_ROW 2, one visible row, item height 80 gives 80.
		int resultOffset = mAppItemDragedMode ? 0 : (Shell.define.DOCK_ROW - dock.getVisiableRow()) * Shell.define.DOCK_APPITEM_HEIGHT;
		// Reports only on a change, and only when the drawer is closed and no animation is
		// attached.
		if ( mBottomOffset != resultOffset) {
			mBottomOffset = resultOffset;
			if ( !isOpened() &&getAnimation() == null) {
				StatusBar statusBar = mShell.sideBar.statusBar;
				// y is the top of the visible dock, e.g. screen 800, dock 160, offset 80 gives
				// 720; the status bar range sent is 720 minus STATUSBAR_HEIGHT up to 720.
				int y = Shell.define.SCREEN_HEIGHT - (Shell.define.DOCK_HEIGHT - resultOffset);
				statusBar.fireStatusBarInfoIntent(y - Shell.define.STATUSBAR_HEIGHT, y);
			}
		}
		return mBottomOffset;
	}
	
	/**
	 * setItemDraggedMode marks whether an AppItem is being dragged
	 */
	public void setItemDraggedMode(boolean bIsItemDraggedSource) {
		mAppItemDragedMode = bIsItemDraggedSource;
	}
	
	/**
	 * Redraws only on the switch from quick drawing back to normal; entering quick mode does not
	 * redraw.
	 */
	public void setDrawingMode (boolean quickdrawing) {
		boolean needInvalidate = false;
		if ( quickdrawing != mQuickDrawing ) {
			mQuickDrawing = quickdrawing;
			needInvalidate = !mQuickDrawing;
		}
		if ( needInvalidate)
			this.postInvalidate();
	}
	 
	
	@Override
	public void dispatchDraw(Canvas canvas) {

		// The first draw is the earliest point at which the status bar info intent is sent.
		if ( mFirstDraw ) {
			statusBar.fireStatusBarInfoIntent();
			mFirstDraw = false;
		}
	
		super.dispatchDraw(canvas);
	}

	/**
	 * mDragSource holds the view recorded by the last onDragStart, so only drags of AppItems are
	 * handled.
	 */
	public void onDragEnd() {
		if (mDragSource instanceof AppItem) {
			appMenu.setDraggingMode(false);
			appMenu.mTrashCan.setVisibility(INVISIBLE);

			// The mirror icon returns only for indices from 0 below PAGE1_START_INDEX, which
			// redSeaEffect treats as dock rows, whose title is hidden; every other item keeps it
			// hidden.
			if ( ((AppItem) mDragSource).mIndex >= 0 && ((AppItem) mDragSource).mIndex < Shell.define.PAGE1_START_INDEX &&
					((AppItem) mDragSource).mTitleTextView.getVisibility() == INVISIBLE) 
	        		((AppItem) mDragSource).mMirrorIconImageView.setVisibility(VISIBLE);
			else
				((AppItem) mDragSource).mMirrorIconImageView.setVisibility(INVISIBLE);

			//Switch back if the current page index is past the last page
			int numOfPages = appMenu.getNumberOfPages();
			// An index equal to the page count is one past the last page, e.g. 3 pages and index 3
			// switches to index 2.
			if (numOfPages == appMenu.getCurrentPageIndex())
				appMenu.switchToPageIndex(numOfPages - 1, false);
			// Clearing this lets getBottomOffset count hidden dock rows again.
			mShell.sideBar.setItemDraggedMode(false);
			
			//Move the second row to first row
			if ( !mShell.sideBar.isOpened() )
				mShell.sideBar.dock.moveSecondRowItemsToFirstRow(true);
		}
	}

	public void onDragStart(View v, DragSource source, Object info, int dragAction) {
		if (v instanceof AppItem) {

			// The mirror icon is hidden while the item is dragged; onDragEnd decides whether it
			// comes back.
			mDragSource = v;
			((AppItem) mDragSource).mMirrorIconImageView.setVisibility(INVISIBLE);
			appMenu.setDraggingMode(true);
			appMenu.mTrashCan.setVisibility(VISIBLE);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		
		// Saved under this key, so any restore has to read the same key.
		outState.putInt("sideBarCurrentPageIndex", appMenu.getCurrentPageIndex());
		Log.i("AcerLauncher", TAG + "onSaveInstanceState, sideBarCurrentPageIndex = " + appMenu.getCurrentPageIndex());
	}
	
	public void open() {
		// The shell's open flag is set before the drawer starts opening; close does the same with
		// false.
		mShell.setSideBarOpen(true);
		super.open();
		
	}

	public void close() {
		mShell.setSideBarOpen(false);
		super.close();
	}


	/**
	 * Only after app items are initialised: slides the bar down by the distance from the status
	 * bar top to the screen bottom, and with fill-after and no clearing listener it stays there.
	 */
	public void onWidgetScreenResume() {
		if ( mShell.sideBar.appManager.appItemInited) {
			int[] location = new int[2];
			statusBar.getLocationInWindow(location);
			mShowHideTranslateAnim.mFromYDelta = 0;
			// For example, screen height 800 and status bar top 620 gives a 180-pixel slide.
			mShowHideTranslateAnim.mToYDelta = Shell.define.SCREEN_HEIGHT - location[1];
			mShowHideTranslateAnim.setFillAfter(true);
			mShowHideTranslateAnim.setAnimationListener(null);
			startAnimation(mShowHideTranslateAnim);
		}
	}

	public void onWidgetScreenPause() {
		// Starts only when the shared animation is idle, sliding back from the offset to 0; the
		// clearing listener removes it afterwards, and the status bar intent is sent again.
		if ( mShell.sideBar.appManager.appItemInited && (!mShowHideTranslateAnim.hasStarted() || mShowHideTranslateAnim.hasEnded() )) {
			int[] location = new int[2];
			statusBar.getLocationInWindow(location);
			mShowHideTranslateAnim.mFromYDelta = Shell.define.SCREEN_HEIGHT - location[1];
			mShowHideTranslateAnim.mToYDelta = 0;
			mShowHideTranslateAnim.setAnimationListener(mClearAnimationListener);
			startAnimation(mShowHideTranslateAnim);
			
			statusBar.fireStatusBarInfoIntent();
		}
	}

	/**
	 * Reset on each ACTION_DOWN and set on any ACTION_MOVE, so it tells whether the current
	 * gesture has moved.
	 */
	boolean mGotMoveEvent = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mGotMoveEvent = false;
			break;

		case MotionEvent.ACTION_MOVE:
			mGotMoveEvent = true;
			break;

		default:
			break;
		}

		// The event always continues to the drawer; this method only records the move state.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Recycles the status bar bitmap and every app item's mirror icon, setting each field to null;
	 * empty slots and null bitmaps are skipped.
	 */
	public void recycleAllBitmap() {
		//Recycle statusbar bitmap
		if (statusBar.mStatusBarBitmap != null) {
			statusBar.mStatusBarBitmap.recycle();
			statusBar.mStatusBarBitmap = null;
		}

		//Recycle icon bitmap
		int itemCount = appMenu.mAppManager.appArray.length;
		for ( int i =0 ; i < itemCount; i++ ) {
			if ( appMenu.mAppManager.appArray[i] != null && appMenu.mAppManager.appArray[i].mMirrorIconBitmap != null){
				appMenu.mAppManager.appArray[i].mMirrorIconBitmap.recycle();
				appMenu.mAppManager.appArray[i].mMirrorIconBitmap = null;
			}
		}
	}

	public void undoRedSeaEffect() {
		int startIndex;
		int endIndex;
		if ( mLastRedSeaEffectStartIndex < Shell.define.PAGE1_START_INDEX ) {
			// A dock row starts at index minus index % DOCK_COL, e.g. DOCK_COL 4 and index 6 give
			// the row 4..7.
			startIndex =  mLastRedSeaEffectStartIndex - (mLastRedSeaEffectStartIndex % Shell.define.DOCK_COL);
			endIndex = startIndex + (Shell.define.DOCK_COL - 1);
		}
		else {
			// App menu positions are counted from DOCK_NUM_OF_APPITEM, e.g. 8 dock items, 4
			// columns and index 14 give 14 - (6 % 4) = 12, so the row 12..15.
			startIndex =  mLastRedSeaEffectStartIndex - ((mLastRedSeaEffectStartIndex - Shell.define.DOCK_NUM_OF_APPITEM) % Shell.define.APPMENU_PAGE_COL);
			endIndex = startIndex + (Shell.define.APPMENU_PAGE_COL - 1);
		}

		// Every slot of the remembered row goes back to CENTER; the range must lie inside
		// appArray.
		for ( int i = startIndex ; i <= endIndex ; i++) {
			if (appManager.appArray[i].getGravity() != Gravity.CENTER)
				appManager.appArray[i].setGravity(Gravity.CENTER);
		}
	}


	/**
	 * srcIndex is the dragged item's slot, toClearIndex the hovered slot, and bLeft chooses on
	 * which side of the hovered item the gap opens.
	 */
	public void redSeaEffect(int srcIndex, int toClearIndex, boolean bLeft ) {

		// Hovering over the item's own slot only undoes the previous shift.
		if ( srcIndex == toClearIndex ) {
			//just clear and return
			undoRedSeaEffect();
			return;
		}

		// An empty hovered slot needs no gap, so only the previous shift is undone.
		if (appManager.appArray[toClearIndex].mItemType == AppItem.ITEM_TYPE_NONE) {
			undoRedSeaEffect();
			return;
		}

		int startIndex;
		int endIndex;
		if ( toClearIndex < Shell.define.PAGE1_START_INDEX ) {
			startIndex = toClearIndex - (toClearIndex % Shell.define.DOCK_COL);
			endIndex = startIndex + (Shell.define.DOCK_COL - 1);
		}
		else {
			startIndex =  toClearIndex - ((toClearIndex - Shell.define.DOCK_NUM_OF_APPITEM) % Shell.define.APPMENU_PAGE_COL);
			endIndex = startIndex + (Shell.define.APPMENU_PAGE_COL - 1);
		}

		 // The previous row is recentred only when the gap moves to another row.
		 if ( mLastRedSeaEffectStartIndex != startIndex  )
			undoRedSeaEffect();

		mLastRedSeaEffectStartIndex = startIndex;

		//Shift the items of the row away from the insertion point
		if ( toClearIndex >= 0 && srcIndex >= 0 &&
			toClearIndex < Shell.define.SIDEBAR_MAX_APP && srcIndex < Shell.define.SIDEBAR_MAX_APP ) {

			// With bLeft false the split moves one slot left, e.g. row 4..7 and toClearIndex 6
			// leave 5 and 4 LEFT and 6 and 7 RIGHT; with bLeft true, 6, 5 and 4 go LEFT and 7
			// RIGHT.
			int i ;
			if ( !bLeft )
				toClearIndex -=1;

			// The walk left stops at the row start, at an empty slot, or at the source slot when
			// it lies below PAGE1_START_INDEX; in the app menu the source slot is passed over
			// unchanged.
			for ( i = toClearIndex ; ( i >= startIndex && (i != srcIndex || i >= Shell.define.PAGE1_START_INDEX ) ) ; i--) {

				if (appManager.appArray[i].mItemType == AppItem.ITEM_TYPE_NONE)
					break;

				if ( i != srcIndex && appManager.appArray[i].getGravity() != Gravity.LEFT) {
					appManager.appArray[i].setGravity(Gravity.LEFT);
				}
			}

			// The walk right mirrors the left walk, ending at endIndex.
			for ( i = toClearIndex + 1  ; (i <= endIndex && (i != srcIndex || i >= Shell.define.PAGE1_START_INDEX ) ) ; i++) {

				if (appManager.appArray[i].mItemType == AppItem.ITEM_TYPE_NONE)
					break;

				if ( i != srcIndex && appManager.appArray[i].getGravity() != Gravity.RIGHT) {
					appManager.appArray[i].setGravity(Gravity.RIGHT);
				}
			}
		}

	}
	
	/**
	 * Showing ignores a call while the animation runs, closes the drawer and slides in from below
	 * by the visible dock rows plus the status bar, e.g. 2 × 80 + 40 = 200 pixels; hiding slides
	 * from 0 to the distance between the view's top and the screen bottom.
	 */
	public void startShowHideAnimation (boolean bShow, Animation.AnimationListener listener) {
		if ( bShow ) {
			if ( mShowHideTranslateAnim.hasStarted() && !mShowHideTranslateAnim.hasEnded() ) {
				Log.i("AcerLauncher", TAG + "Show hide animation is running! don't do animation again.");
				return;
			}
			
			this.close();
		
			int fromYDelta;
			fromYDelta = dock.getVisiableRow() * Shell.define.DOCK_APPITEM_HEIGHT + Shell.define.STATUSBAR_HEIGHT;
			mShowHideTranslateAnim.mFromYDelta = fromYDelta;
			mShowHideTranslateAnim.mToYDelta = 0;
			dock.setTextVisibility(false);
			mShell.setSideBarOpen(false);
		}
		else {
			mShowHideTranslateAnim.mFromYDelta = 0;
			mShowHideTranslateAnim.mToYDelta = Shell.define.SCREEN_HEIGHT - this.getTop();
		}
		// Without a caller's listener, the animation is cleared from the view when it ends.
		if (listener != null)
			mShowHideTranslateAnim.setAnimationListener(listener);
		else
			mShowHideTranslateAnim.setAnimationListener(mClearAnimationListener);
		
		startAnimation(mShowHideTranslateAnim);
	}

	public void unregisterIntentReceiver() {
		appManager.unregisterIntentReceiver();
	}

	/**
	 * True once the AppManager has finished initialising its app items.
	 */
	public boolean isAppItemInited() {
		return appManager.appItemInited;
	}
}
