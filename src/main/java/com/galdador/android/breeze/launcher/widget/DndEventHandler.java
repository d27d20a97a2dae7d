/*
 * Handles the sidebar's drag and state messages on the thread the handler was created on. A
 * positive HOVER_EVENT turns the app menu to page arg1 - 1. Negative codes clear new-install marks
 * by activity name, animate the pagination strip by re-posting themselves until an edge clamp is
 * reached, and apply shell, dock, panel and status bar state for an opened or closed sidebar. The
 * constructor publishes itself through a static field that getInstance reads. Nothing is done for
 * a handler built with a null SideBar.
 */
package com.galdador.android.breeze.launcher.widget;

import android.acer.StatusBar;
import android.os.Handler;
import android.os.Message;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.Define;

class DndEventHandler extends Handler {
	
	public static final String TAG	 					= "DndEventHandler: ";
	/**
	 * Overwritten by each constructor call, so a later handler replaces an earlier one.
	 */
	private static DndEventHandler mInstance 			= null;
	private SideBar mSideBar;
	private int cachedExitIndex		 					= -1;
	
	public static final int AUTOREARRANGE_DRAG_ENTER 	= -1;
	public static final int AUTOREARRANGE_DRAG_EXIT  	= -2;
	public static final int APPITEM_DRAG_ENTER 			= -4;
	public static final int APPITEM_DRAG_EXIT 			= -5;
	public static final int REMOVE_EMPTY_PAGE 			= -6;
	public static final int PAGINATION_SCROLL_LEFT		= -7;
	public static final int PAGINATION_SCROLL_RIGHT		= -8;
	public static final int UNHIGHLIGHT_APPITEM			= -9;
	public static final int SIDEBAR_OPENED				= -10;
	public static final int SIDEBAR_CLOSED				= -11;
	
	public static final int SIDEBAR_OPENED_MSG_DELAY	= 50;
	
	public static final int HOVER_EVENT			       	= 1;
	
	DndEventHandler(SideBar sideBar) {
		mInstance		= this;
		mSideBar 		= sideBar;
	}

	public static DndEventHandler getInstance() {
		return (mInstance != null) ? mInstance : null;
	}	
	
	public void uninit() {		
		
	}	

	@Override
	public void handleMessage(Message msg) {
		if (mSideBar == null)
			return;
		if (msg.what > 0) {
			switch (msg.what) {
				case HOVER_EVENT:
					// Drag mode is true only while the page switch runs and is then restored. arg1
					// is one-based: arg1 3 turns to page index 2.
					boolean prevStatus = mSideBar.appMenu.mDragMode;
					mSideBar.appMenu.mDragMode = true;
					mSideBar.appMenu.switchToPageIndex(msg.arg1 - 1, true);
					mSideBar.appMenu.mDragMode = prevStatus;
					msg.what = 0;
					break;
			}
		} else if (msg.what < 0) {
			switch (msg.what) {
				case UNHIGHLIGHT_APPITEM:
					// obj must be a String activity class name; every application item in the
					// array whose activity name matches loses its newly installed mark, duplicates
					// included.
					if( msg.obj instanceof String) {
						AppItem[] itemArray = mSideBar.appManager.appArray;
						for (int i = 0; i < itemArray.length; i++) {		
							if (itemArray[i] != null && itemArray[i].mItemType == AppItem.ITEM_TYPE_APPLICATION) {
								if (itemArray[i].mAppInfo.activityInfo.name.equals(msg.obj)) {
									itemArray[i].setNewInstalledStatus(false);
								}
							}
						}					
					}					
					break;
				case PAGINATION_SCROLL_RIGHT:
					// Runs only while the strip has its hover height. obj holds the start time as
					// a Long and arg1 the x at that time, so each pass recomputes x from these
					// rather than stepping: startX 0, 150 ms elapsed and speed 2 give x = -300.
					if (mSideBar.appMenu.mPagination.mParams.height == Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT) {
						long startTime = (Long)msg.obj;
						int startX = msg.arg1;
						mSideBar.appMenu.mPagination.mParams.x = (int) (startX - ((System.currentTimeMillis()-startTime) * Shell.define.APPMENU_PAGINATION_SCROLLING_SPEED));
						// Leftmost x keeps the strip's right edge at the screen edge: width 1200
						// on a 480 screen clamps at -720.
						if (mSideBar.appMenu.mPagination.mParams.x < -(mSideBar.appMenu.mPagination.mParams.width - Shell.define.SCREEN_WIDTH)) {
							mSideBar.appMenu.mPagination.mParams.x = -(mSideBar.appMenu.mPagination.mParams.width - Shell.define.SCREEN_WIDTH);
						}
						mSideBar.appMenu.mPagination.setLayoutParams(mSideBar.appMenu.mPagination.mParams);
						mSideBar.appMenu.updatePaginationBubblePosition();
						// Re-posts with the same start data to continue; once clamped, pending
						// scroll-right messages are removed and scrolling stops.
						if (mSideBar.appMenu.mPagination.mParams.x != -(mSideBar.appMenu.mPagination.mParams.width - Shell.define.SCREEN_WIDTH)) {
							sendMessage(Message.obtain(this, PAGINATION_SCROLL_RIGHT, msg.arg1, 0, msg.obj));
						} else {
							this.removeMessages(PAGINATION_SCROLL_RIGHT);
						}
					}
					break;
				case PAGINATION_SCROLL_LEFT:
					if (mSideBar.appMenu.mPagination.mParams.height == Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT) {
						long startTime = (Long)msg.obj;
						int startX = msg.arg1;
						// Same as the right scroll, but x grows with elapsed time and is clamped
						// at 0.
						mSideBar.appMenu.mPagination.mParams.x = (int) (startX + ((System.currentTimeMillis()-startTime) * Shell.define.APPMENU_PAGINATION_SCROLLING_SPEED));
						if (mSideBar.appMenu.mPagination.mParams.x > 0) {
							mSideBar.appMenu.mPagination.mParams.x = 0;
						}
						mSideBar.appMenu.mPagination.setLayoutParams(mSideBar.appMenu.mPagination.mParams);
						mSideBar.appMenu.updatePaginationBubblePosition();
						if (mSideBar.appMenu.mPagination.mParams.x != 0) {
							sendMessage(Message.obtain(this, PAGINATION_SCROLL_LEFT, msg.arg1, 0, msg.obj));
						} else {
							this.removeMessages(PAGINATION_SCROLL_LEFT);
						}
					}
					break;
				case SIDEBAR_OPENED:
					// Opening shows dock titles, hides mirrored icons, hides history, media panel
					// and date view, and sends the status bar the range 0 to STATUSBAR_HEIGHT.
					mSideBar.mShell.setSideBarOpen(true);
					mSideBar.mShell.setShellStatus(Shell.SHELL_STATUS_NORMAL);
					mSideBar.dock.setTextVisibility(true);
					mSideBar.dock.setInvertedIconVisibility(false);
					mSideBar.mShell.applicationHistory.updateVisibility(false);
					mSideBar.mShell.mediaPanel.updateVisibility(false);
					mSideBar.mShell.dndAbsLayout.updateDateViewVisibility(false);
					mSideBar.statusBar.fireStatusBarInfoIntent(0, Define.STATUSBAR_HEIGHT);
					break;
				case SIDEBAR_CLOSED:
					mSideBar.dock.moveSecondRowItemsToFirstRow(true);
					mSideBar.mShell.setSideBarOpen(false);
					mSideBar.mShell.setShellStatus(Shell.SHELL_STATUS_NORMAL);
					mSideBar.dock.setTextVisibility(false);
					mSideBar.dock.setInvertedIconVisibility(true);
					mSideBar.mShell.applicationHistory.updateVisibility(false);
					mSideBar.mShell.mediaPanel.updateVisibility(false);
					mSideBar.mShell.dndAbsLayout.updateDateViewVisibility(false);
					// Dock top y is the screen height minus one item height per visible row, e.g.
					// 800 - 2 * 100 = 600, giving the range 600 - STATUSBAR_HEIGHT to 600.
					int dockStartYPosition = Shell.define.SCREEN_HEIGHT - mSideBar.dock.getVisiableRow() * Shell.define.DOCK_APPITEM_HEIGHT;
					mSideBar.statusBar.fireStatusBarInfoIntent(dockStartYPosition - Define.STATUSBAR_HEIGHT, dockStartYPosition);
					break;
			}
		}
	}
}
