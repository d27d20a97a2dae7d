/*
 * Provides a horizontal scroller holding one PagesLayout that settles on whole pages.
 * dispatchTouchEvent records the pointer and detects a drag past a threshold. On release it snaps
 * to a neighbouring page for a fling, using the drag layer's velocity tracker, or else to the
 * nearest page. Snaps go through mHandler, which scrolls, updates AppMenu's current page and sets
 * mTargetX. A Timer-driven attraction effect eases per-row shifts toward the finger or mTargetX,
 * each row trailing its neighbour. The timer thread reads the pointer fields and shift arrays the
 * UI thread writes.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.Define;

import java.util.Timer;
import java.util.TimerTask;

public class PagesScrollView extends HorizontalScrollView{
	public static final String TAG = "PagesScrollView: ";
	/**
	 * SNAP scrolls instantly, SMOOTH animates the scroll, and START_ATTRACTION_EFFECT starts the
	 * timer.
	 */
	public static final int SNAP_TO_PAGE_MESSAGE_TYPE = 2;
	public static final int SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE = 1;
	public static final int START_ATTRACTION_EFFECT = 3;
	
	AppMenu mAppMenu;
	PagesLayout mPagesLayout;
	AbsoluteLayout.LayoutParams mParams;
	/**
	 * Horizontal shift per row of items; the old copy holds the previous tick's values to detect
	 * when motion has stopped.
	 */
	float []mLayerXShift;
	float []mOldLayerXShift;
	/**
	 * Row under the pointer, set by checkLayer on each timer tick.
	 */
	private int mCurrentLayer = 0;
	/**
	 * Cleared on up, on cancel, and when the shell locks user input; the attraction effect follows
	 * the finger only while this is true.
	 */
	private boolean isMouseDown = false;
	private float mMouseDownLayerX = 0;
	/**
	 * Resting shift for the effect: the negative offset of the snapped page.
	 */
	private float mTargetX = 0;
	private float mMouseDownX = 0;
	private float mCurrentMouseX = 0;
	private float mCurrentMouseY = 0;
	private float mLastMotionX;
	private float mLastMotionY;
	static final int STATUS_NORMAL = 0;
	static final int STATUS_DOWN = 1;
	static final int STATUS_MOVING = 2;
	static final int STATUS_FLING = 3;
	private int mStatus;
	private int mMaximumVelocity;
	
	public PagesScrollView(Context context, AppMenu appMenu) {
		super(context);
		mAppMenu = appMenu;
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		
		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(0);
		mParams = new AbsoluteLayout.LayoutParams(Shell.define.APPMENU_PAGES_WIDTH, Shell.define.APPMENU_PAGES_HEIGHT, 0, 0);
		setLayoutParams(mParams);
     
		mPagesLayout = new PagesLayout(context, appMenu);
		addView(mPagesLayout);
		
		// Scrolling to the left padding shows page 0.
		smoothScrollTo(mPagesLayout.getPaddingLeft(), 0);
		
		// When an input lock is added, the finger is treated as lifted, so the effect eases toward
		// mTargetX.
		mAppMenu.mShell.addLockUserInputListener (new Shell.LockUserInputListener(){

			@Override
			public void onLockUserInputListener(boolean add) {
				if(true == add)
					isMouseDown = false;
			}});
	}
	
	public void uninit()
	{
		mPagesLayout.uninit();
		removeAllViews();
		mHandler.removeMessages(START_ATTRACTION_EFFECT);
		mHandler.removeMessages(SNAP_TO_PAGE_MESSAGE_TYPE);
		mHandler.removeMessages(SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE);
		stopAttractionEffect();
	}
	
	
	/**
	 * Sets every row to the same shift.
	 */
	void setLayerXShiftArray(float shift)
	{
		for(int i=0;i<mLayerXShift.length;i++)
			mLayerXShift[i] = shift;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		int action = ev.getAction();

		mCurrentMouseX = ev.getX();
		mCurrentMouseY = ev.getY();
		switch(action){
		
		case (MotionEvent.ACTION_DOWN):
			isMouseDown = true;
			mStatus = STATUS_DOWN;
			// Raw coordinates are used for the drag threshold, while mMouseDownX keeps the
			// view-local x the effect measures from.
			mLastMotionX = ev.getRawX();
			mLastMotionY = ev.getRawY();
			mMouseDownX = mCurrentMouseX;
			break;
			
		case (MotionEvent.ACTION_MOVE):
			// Only a DOWN status can become MOVING, so a touch that never passes the threshold
			// stays a tap.
			if (mStatus == STATUS_DOWN) {
				float deltaX =  mLastMotionX - ev.getRawX();
				float deltaY =  mLastMotionY - ev.getRawY();				
				if (Math.abs(deltaX) >= Shell.define.DRAG_MOVE_THRESHOLD || Math.abs(deltaY) >= Shell.define.DRAG_MOVE_THRESHOLD) {
					mStatus = STATUS_MOVING;
				}
			}
			break;
			
		case (MotionEvent.ACTION_UP):
			isMouseDown = false;
			if (mStatus == STATUS_MOVING) {
				// Velocity comes from the drag layer's tracker. A positive x velocity (finger
				// moving right) past the threshold goes to the previous page, and a negative one
				// goes to the next, when such a page exists.
				final VelocityTracker velocityTracker = mAppMenu.mShell.dragLayer.getVelocityTracker();
				int velocityX = (int) velocityTracker.getXVelocity();
				
				if (velocityX > Define.FLING_VELOCITY_THRESHOLD && mAppMenu.mCurrentPageIndex > 0) {
					snapToScreen(mAppMenu.mCurrentPageIndex - 1);
					
				} else if (velocityX < -Define.FLING_VELOCITY_THRESHOLD && mAppMenu.mCurrentPageIndex < mAppMenu.getNumberOfPages() - 1) {
					snapToScreen(mAppMenu.mCurrentPageIndex + 1);

				} else {
					snapToDestination();
				}
			} else {
				// A tap or short drag still settles on the nearest page.
				snapToDestination();
			}
			
			mStatus = STATUS_NORMAL;
			break;
			
		case (MotionEvent.ACTION_CANCEL):
			isMouseDown = false;
			break;
		
		}
		// The event always reaches HorizontalScrollView, which does the actual finger scrolling.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Clamps to 0 through the pagination's child count minus one, then posts a smooth snap.
	 * Example: 3 page numbers and index 5 give 2.
	 */
	void snapToScreen(int newPageIndex) {
		if (newPageIndex < 0)
			newPageIndex = 0;
		
		if (newPageIndex >= mAppMenu.mPagination.getChildCount()) {
			newPageIndex = mAppMenu.mPagination.getChildCount() - 1;
		}
		Message snapMsg = Message.obtain(mHandler, PagesScrollView.SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE ,newPageIndex,0);
		mHandler.sendMessage(snapMsg);
	}
	
	void snapToDestination() {
		// Nearest page by rounding. Example: padding 480, page width 480, scrollX 1250 gives 770 /
		// 480 = 1.6, which rounds to page 2.
		int whichScreen = Math.round((float)(getScrollX() - mPagesLayout.getPaddingLeft()) / Shell.define.APPMENU_PAGE_WIDTH);
		snapToScreen(whichScreen);
	}
	
	Handler mHandler = new Handler() {
    	
		@Override	
    	public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case SNAP_TO_PAGE_MESSAGE_TYPE:
				case SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE:
					int pageIndex = msg.arg1;

		    		// An out-of-range index is logged and nothing scrolls.
		    		if (pageIndex > mAppMenu.getNumberOfPages() - 1 || pageIndex < 0) {
		    			Log.w("AcerLauncher", TAG + "switchToPageIndex: pageIndex is out of bound(" + pageIndex + ")");
		    			// Until the items are loaded, the page is kept for the switch AppManager makes then.
		    			if (!mAppMenu.mAppManager.appItemInited)
		    				mAppMenu.mCurrentPageIndex = pageIndex;
		    			break;
		    		}

		            if (msg.what == SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE)
					{
						// Target scroll x is the left padding plus pageIndex page widths.
						smoothScrollTo(mPagesLayout.getPaddingLeft() + pageIndex*Shell.define.APPMENU_PAGE_WIDTH, 0);
    				}
					else if (msg.what == SNAP_TO_PAGE_MESSAGE_TYPE)
					{
						scrollTo(mPagesLayout.getPaddingLeft() + pageIndex*Shell.define.APPMENU_PAGE_WIDTH,0);
					}
					
					mAppMenu.setCurrentPage(pageIndex);
		    		mTargetX = -pageIndex * Shell.define.APPMENU_PAGE_WIDTH;
					break;
				case START_ATTRACTION_EFFECT:
					startAttractionEffect();
					break;
					
				default:
					break;
			}
    	}
    };
    
	/**
	 * Synchronized with stopAttractionEffect; a timer is created only when none runs, ticking from
	 * no delay at the update period.
	 */
	private synchronized void startAttractionEffect() {
    	if (mTimer == null)
    	{
    		mTimer = new Timer();
    		mTimer.schedule(new TimerTask() {
    			 
    			public void run()
    			{
    				
    				checkLayer();
    				
    				// Snapshot before this tick, compared at the end to find stillness.
    				for(int i=0;i<mLayerXShift.length;i++)
    					mOldLayerXShift[i] = mLayerXShift[i];
                    
                    if (isMouseDown) {
                    	float mouseMove = mCurrentMouseX - mMouseDownX;
                    	// Each tick moves the current row a fixed fraction of the way to its goal.
                    	// Example with factor 0.3: shift 0 and goal 100 give 30, then 51.
                    	mLayerXShift[mCurrentLayer] = mLayerXShift[mCurrentLayer] + (mMouseDownLayerX + mouseMove - mLayerXShift[mCurrentLayer]) * Define.APPMENU_PAGES_PURSUIT_FACTOR;
                    	
                    } else {
                    	mLayerXShift[mCurrentLayer] = mLayerXShift[mCurrentLayer] + (mTargetX - mLayerXShift[mCurrentLayer]) * Define.APPMENU_PAGES_PURSUIT_FACTOR;
                    }
                    
                	// Rows below follow the row above them, and rows above follow the row below,
                	// so the motion spreads outward from the touched row.
                	for (int i = mCurrentLayer + 1; i < mLayerXShift.length; i++) {
                    	mLayerXShift[i] = mLayerXShift[i] + (mLayerXShift[Math.abs(i - 1)] - mLayerXShift[i]) * Define.APPMENU_PAGES_PURSUIT_FACTOR;
                    }
                    
                
                	for (int i = mCurrentLayer - 1; i >= 0; i--) {
                		mLayerXShift[i] =  mLayerXShift[i] + (mLayerXShift[Math.abs(i + 1)] - mLayerXShift[i]) * Define.APPMENU_PAGES_PURSUIT_FACTOR;
                	}
                	                	
                    postInvalidate();
                    
                    // Once every row is within the distortion threshold, all shifts snap to
                    // exactly zero.
                    boolean isCompleteStatic = true;
                    for(int i=0;i<mLayerXShift.length;i++)
                    {
                    	if(Math.abs(mLayerXShift[i]) >= Define.APPMENU_PAGES_ATTRACTION_EFFECT_DISTORSION)
                    	{
                    		isCompleteStatic = false;
                    		break;
                    	}
                    }
                    
                    if(true == isCompleteStatic)
                    	for(int i=0;i<mLayerXShift.length;i++)
                    		mLayerXShift[i] = 0;
                    
                    boolean isStatic = true;
                    for (int i=0;i<mLayerXShift.length;i++)
                    {
                    	if (mOldLayerXShift[i] != mLayerXShift[i])
                    	{
                    		isStatic = false;
                    		break;
                    	}
                    	
                    }

                    
                    // The timer stops only when no shift changed in this tick and the finger is
                    // up.
                    if (isStatic && !isMouseDown) {
                    	stopAttractionEffect();
                    }
    			               	
    			}
    		}, 
    		0,
    		Define.APPMENU_PAGES_ATTRACTION_EFFECT_UPDATE_PERIOD);
    	} 	
    }
    
    private synchronized void stopAttractionEffect() {
    	if (mTimer != null) {
    		// Clearing mTimer lets the next startAttractionEffect create a new timer.
    		mTimer.cancel();
    		mTimer = null;
    	}	
    }
    private Timer mTimer;
    /**
     * Picks the first row whose bottom edge is below the pointer's view-local y. Example: item
     * height 100 and y 250 give row 2.
     */
    protected void checkLayer()
    {
		 {
			 // default at last row
			 int currentLayer = Shell.define.APPMENU_PAGE_ROW - 1;
			 for(int i=0;i<Shell.define.APPMENU_PAGE_ROW;i++)
			 {
				if(mCurrentMouseY < Shell.define.APPMENU_APPITEM_HEIGHT*(i+1))
				{
					currentLayer = i;
					break;
				}
			 }
			 mCurrentLayer = currentLayer;
		}	
    }
}
