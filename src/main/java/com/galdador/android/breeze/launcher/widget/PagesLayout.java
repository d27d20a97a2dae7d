/*
 * Serves as the drop target for the app menu's pages. It is a layout padded on the left by one
 * screen width, and it turns drag coordinates into a slot index in the side bar's app array. While
 * an AppItem is dragged over it, onDragOver computes the target slot and has the side bar part the
 * items around it. Holding the item near a page edge posts delayed messages to mHandler, which
 * keep turning pages until the item leaves the edge or drag exits. onDrop recomputes the slot,
 * adjusts it, moves the item, and relayouts the history and media panels.
 */
package com.galdador.android.breeze.launcher.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;
import com.galdador.android.breeze.launcher.dragdrop.DropTarget;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.Utils;

public class PagesLayout extends AbsoluteLayout implements DropTarget {
	public static final String TAG = "PagesLayout: ";
	AppMenu mAppMenu;
	
	public PagesLayout(Context context, AppMenu appMenu) {
		super(context);
		mAppMenu = appMenu;
		
		// Every x computation here subtracts getPaddingLeft(), and PagesScrollView scrolls to this
		// padding plus whole page widths, so page 0 starts at x = SCREEN_WIDTH.
		setPadding(Shell.define.SCREEN_WIDTH, 0 , 0, 0);		
	}
	
	public void uninit()
	{
		removeAllViews();
		mHandler.removeMessages(SWITCH_TO_LEFT_PAGE_EVENT);
		mHandler.removeMessages(SWITCH_TO_RIGHT_PAGE_EVENT);
	}
	
	@Override
    public void dispatchDraw(Canvas canvas) {    	
    	super.dispatchDraw(canvas);
    }
	
	/**
	 * Any source type is accepted, and x is ignored; only the vertical offset from the bottom
	 * padding is checked.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo)
	{	
		// Below the last row of the page there is no slot to drop on.
		return y - Shell.define.APPMENU_PAGES_BOTTOM_PADDING < Shell.define.APPMENU_PAGE_HEIGHT;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo, Rect recycle)
	{
		// No drop-location estimate is offered.
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
		if (source instanceof AppItem) {
			// Leaving the layout undoes the side bar's parting effect and cancels any pending page
			// switch, so pages stop turning.
			mAppMenu.mShell.sideBar.undoRedSeaEffect();
			removePageSwitchEvent();
		}
	}

	@Override
	public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
		if (source instanceof AppItem) {
			// offset is y measured from the bottom padding; the check below accepts 0 through the
			// page height inclusive.
			int offset =  y - Shell.define.APPMENU_PAGES_BOTTOM_PADDING;
			if (offset >= 0  && offset <= Shell.define.APPMENU_PAGE_HEIGHT) {
				// x within the current page: remove the left padding, then take the remainder by
				// page width. Example: padding 480, page width 480, x 1100 gives 620 % 480 = 140,
				// and with item width 120, col = 1.
				int newX = (x - getPaddingLeft()) % Shell.define.APPMENU_PAGE_WIDTH;
				int col = newX / Shell.define.APPMENU_APPITEM_WIDTH;
				int row = offset / Shell.define.APPMENU_APPITEM_HEIGHT;
				// Slot index skips the dock slots, then the full pages before the current one,
				// then counts row by row. Example: 4 dock slots, page 2, 16 per page, 4 columns,
				// row 1 col 1 gives 4 + 32 + 5 = 41.
				int targetItemIndex = Shell.define.DOCK_NUM_OF_APPITEM + (mAppMenu.getCurrentPageIndex() * Shell.define.APPMENU_PAGE_MAX_APP) + (Shell.define.APPMENU_PAGE_COL * row + col);

				offset = x - getPaddingLeft();
				newX = offset % Shell.define.APPMENU_PAGE_WIDTH;
				// behindIndex turns true only when the pointer is strictly past the middle of its
				// cell. Example: width 120 and newX 140 leaves 20, which is not over 60, so it
				// stays false.
				boolean behindIndex = false;
				if(newX % Shell.define.APPMENU_APPITEM_WIDTH > Shell.define.APPMENU_APPITEM_WIDTH / 2)
					behindIndex = true;
				mAppMenu.mShell.sideBar.redSeaEffect(((AppItem)source).mIndex, targetItemIndex, behindIndex);
				
				// switch pages while the item is held near the left or right edge of the page
				if (newX <= Shell.define.APPMENU_PAGES_SWITCH_DETECTOR_WIDTH) {
					postPageSwitchEvent(true);
					
				} else if (newX >= Shell.define.SCREEN_WIDTH - Shell.define.APPMENU_PAGES_SWITCH_DETECTOR_WIDTH) {
					// This right-edge zone is measured against SCREEN_WIDTH, while newX is a
					// remainder of the page width.
					postPageSwitchEvent(false);
					
				} else {
					// Outside both edge zones any pending switch is cancelled, so a page turns
					// only if the item stays in a zone for the whole timeout.
					removePageSwitchEvent();
				}
				
			} else {
				// Leaving the accepted vertical band behaves like onDragExit.
				mAppMenu.mShell.sideBar.undoRedSeaEffect();
				removePageSwitchEvent();
			}
		}
	}

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            Object dragInfo) {

    	if (source instanceof AppItem) {
    		// getLocationOnScreen fills the shared Utils.location with this view's screen origin,
    		// which is added to the local drop point for the wallpaper command.
    		getLocationOnScreen(Utils.location);
    		WallpaperManager.getInstance(getContext()).sendWallpaperCommand(getWindowToken(),
    				WallpaperManager.COMMAND_DROP, x + Utils.location[0], y + Utils.location[1], 0, null);
    		
    		SideBar sideBar = mAppMenu.mShell.sideBar;
    		// The target slot is recomputed the same way as in onDragOver.
    		int offset =  y - Shell.define.APPMENU_PAGES_BOTTOM_PADDING;
    		int newX = (x - getPaddingLeft()) % Shell.define.APPMENU_PAGE_WIDTH;
			int col = newX / Shell.define.APPMENU_APPITEM_WIDTH;
			int row = offset / Shell.define.APPMENU_APPITEM_HEIGHT;
			int targetItemIndex = Shell.define.DOCK_NUM_OF_APPITEM + (mAppMenu.getCurrentPageIndex() * Shell.define.APPMENU_PAGE_MAX_APP) + (Shell.define.APPMENU_PAGE_COL * row + col);
				
			AppItem item = sideBar.appManager.appArray[targetItemIndex];
			// Dropping onto the dragged item's own slot moves nothing.
			if (item != source) {
				int newIndex = targetItemIndex;
	    		// On an occupied slot, a pointer at or past the cell middle inserts after that
	    		// item.
	    		if (item.mItemType != AppItem.ITEM_TYPE_NONE) {
	    			newX = (x - getPaddingLeft()) % Shell.define.APPMENU_PAGE_WIDTH;
	    			if(newX % Shell.define.APPMENU_APPITEM_WIDTH >= Shell.define.APPMENU_APPITEM_WIDTH / 2)
						newIndex ++;
	    		}
	    		// When the source is outside the dock, on the same page as the target, and before
	    		// newIndex, newIndex drops by one. Example: source 10 dropped behind item 13 gives
	    		// 14, then 13.
	    		if(   (((AppItem)source).mIndex >= Shell.define.DOCK_NUM_OF_APPITEM)
	    			&&(mAppMenu.mAppManager.getPageStartIndex(((AppItem)source).mIndex) == mAppMenu.mAppManager.getPageStartIndex(item.mIndex))
	    			&&(((AppItem)source).mIndex < newIndex))
	    			newIndex -= 1;
				sideBar.appManager.dragItemToItem(((AppItem)source).mIndex, newIndex);
				mAppMenu.mShell.applicationHistory.relayout();
				mAppMenu.mShell.mediaPanel.relayout();
			}
    	}
    }
    
	/**
	 * A message is posted only when none of that direction is pending, so repeated onDragOver
	 * calls at the edge don't restart the delay.
	 */
	private void postPageSwitchEvent(boolean left) {
		if (left) {
			if (!mHandler.hasMessages(SWITCH_TO_LEFT_PAGE_EVENT)) {
				mHandler.sendEmptyMessageDelayed(SWITCH_TO_LEFT_PAGE_EVENT, Define.APPMENU_PAGES_SWITCH_DETECTOR_OVER_TIMEOUT);	
			}
			
		} else {
			if (!mHandler.hasMessages(SWITCH_TO_RIGHT_PAGE_EVENT)) {
				mHandler.sendEmptyMessageDelayed(SWITCH_TO_RIGHT_PAGE_EVENT, Define.APPMENU_PAGES_SWITCH_DETECTOR_OVER_TIMEOUT);	
			}
		}
	}
	
	/**
	 * Message codes handled by mHandler; removePageSwitchEvent and uninit clear both.
	 */
	public static final int SWITCH_TO_LEFT_PAGE_EVENT = 1;
	public static final int SWITCH_TO_RIGHT_PAGE_EVENT = 2;
	
	private void removePageSwitchEvent() {
		if (mHandler.hasMessages(SWITCH_TO_RIGHT_PAGE_EVENT) || mHandler.hasMessages(SWITCH_TO_LEFT_PAGE_EVENT)) {
			mHandler.removeMessages(SWITCH_TO_RIGHT_PAGE_EVENT);
			mHandler.removeMessages(SWITCH_TO_LEFT_PAGE_EVENT);
		}
	}
	
	/**
	 * For each switch message, the handler turns the page unless already at that boundary, where
	 * it vibrates instead. It then reposts the same message, so paging repeats until a removal
	 * call clears it.
	 */
	Handler mHandler = new Handler() {
    	
		@Override	
    	public void dispatchMessage(Message msg) {
			switch (msg.what)
			{
				case SWITCH_TO_LEFT_PAGE_EVENT:
				case SWITCH_TO_RIGHT_PAGE_EVENT:
						
					if (msg.what == SWITCH_TO_LEFT_PAGE_EVENT) {
						if (mAppMenu.mCurrentPageIndex != 0) {
							mAppMenu.switchToPreviousPage();
							
						} else {
							mAppMenu.mShell.notifyWithVibrator(Define.APPMENU_VIBRATE_DURATION);
						}
					} else if (msg.what == SWITCH_TO_RIGHT_PAGE_EVENT) {
						// The last page index is getNumberOfPages() - 1; right switches there only
						// vibrate.
						if (mAppMenu.mCurrentPageIndex != mAppMenu.getNumberOfPages() - 1) {
							mAppMenu.switchToNextPage();
							
						} else {
							mAppMenu.mShell.notifyWithVibrator(Define.APPMENU_VIBRATE_DURATION);
						}
					}
					
					// keep switching while the item stays at the edge
					mHandler.sendEmptyMessageDelayed(msg.what, Define.APPMENU_PAGES_SWITCH_DETECTOR_OVER_TIMEOUT + 1);
					break;
					
				default:
					break;
			}
    	}
    };
}
