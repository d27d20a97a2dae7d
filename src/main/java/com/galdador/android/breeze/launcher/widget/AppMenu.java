package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.Define;

/**
 * Hosts the app pages, info bar, trash can, pagination and a shared bubble; init must run before
 * any other method, since these fields are null until then.
 */
public class AppMenu extends AbsoluteLayout {
    public static final String TAG = "AppMenu: ";

    // current page index of AppMenu
    int mCurrentPageIndex;
    
    // Enable Drag mode or not
    boolean mDragMode = false;

    Shell mShell;
    AppManager mAppManager;

    // the following views will be placed on AppMenu.
    PagesScrollView mPagesScrollView;
    InfoBar mInfoBar;
    TrashCan mTrashCan;
    Pagination mPagination;

    // bubble used to show pagination number or trash can
    InfoBarBubble mBubble;

    public AppMenu(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public void init(Context context, Shell shell, AppManager appManager) {

        mShell = shell;
        mAppManager = appManager;

        // Allocate memory for views and initialize
        mPagesScrollView = new PagesScrollView(context, this);
        mInfoBar = new InfoBar(context, this);
        mTrashCan = new TrashCan(context, this);
        mPagination = new Pagination(context, this);
        mBubble = new InfoBarBubble(context);

        // Add above views to AppMenu
        addView(mPagesScrollView);
        addView(mInfoBar);
        addView(mTrashCan);
        addView(mPagination);
        // Added last, so the bubble is drawn above the other children.
        addView(mBubble);

        // Load background of AppMenu
        setBackgroundResource(R.drawable.menu_bg);

    }

    public void uninit() {

        // release background of AppMenu
        setBackgroundDrawable(null);

        // remove and free all views in AppMenu
        mBubble.uninit();
        mPagination.uninit();
        mTrashCan.uninit();
        mInfoBar.uninit();
        mPagesScrollView.uninit();
        removeAllViews();

    }

    // show bubble above pagination page hovered by user
    void showPaginationBubble(int nPageNum, int nCenterX) {

        Define define = Shell.define;

        // show pagination bubble if 
        // (1) pagination is visible, 
        // (2) bubble is not showing this number yet
        if (mPagination.getVisibility() == View.VISIBLE && mBubble.getNumber() != nPageNum) {

            // show bubble
            mBubble.setNumber(nPageNum);
            // Re-hovering the page already shown skips this block, so the pending delay is not
            // restarted.
            mBubble.setX(nCenterX);
            mBubble.showNumberOrTrashCan(true);
            mBubble.setVisibility(View.VISIBLE);

            // replace any pending message 1 with a new one delayed by 301ms
            mShell.sideBar.mDndHandler.removeMessages(DndEventHandler.HOVER_EVENT);
            // arg1 carries the hovered page number to the drag and drop handler.
            Message msg = Message.obtain(mShell.sideBar.mDndHandler, DndEventHandler.HOVER_EVENT, nPageNum, 0);
            mShell.sideBar.mDndHandler.sendMessageDelayed(msg, 300L + 1L);
        }

    }

    // update position of bubble so that it stays above the selected pagination page
    void updatePaginationBubblePosition() {

        // update bubble position if bubble shown previously
        int nPageNum = mBubble.getNumber();
        // Page numbers are 1-based here; after hideBubble the number is -1, getChildAt returns
        // null and the position stays unchanged.
        View view = mPagination.getChildAt(nPageNum - 1);
        if (view != null) {
            mBubble.setX(mPagination.mParams.x + view.getLeft() + Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH / 2);

        }

    }

    // show bubble above Trash Can
    void showTrashCanBubble(int nCenterX) {

        // show trash can bubble if mTrashCan is visible
        if (mTrashCan.getVisibility() == View.VISIBLE) {

            // show bubble
            mBubble.setX(nCenterX);
            mBubble.showNumberOrTrashCan(false);
            mBubble.setVisibility(View.VISIBLE);

        }

    }

    // hide bubble
    void hideBubble() {

        // hide bubble and set it to default state
        mBubble.setNumber(-1);
        // The -1 set above matches no page, so the next showPaginationBubble call shows the bubble
        // for whatever page is hovered.
        mBubble.setVisibility(View.INVISIBLE);

        // remove pending message 1 from the queue of the drag and drop handler
        mShell.sideBar.mDndHandler.removeMessages(DndEventHandler.HOVER_EVENT);

    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The children's result is ignored; returning true keeps every gesture here, so none
        // reaches views beneath the menu.
        super.dispatchTouchEvent(ev);

        // always consume the touch event
        return true;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    // set current page and update pagination accordingly
    void setCurrentPage(int nPageIndex) {

        mCurrentPageIndex = nPageIndex;
        mPagination.setCurrentPage(nPageIndex);

    }

    // return number of pages in AppMenu
    public int getNumberOfPages() {

        Define define = Shell.define;

        // Stays 0, not 1, when no slot from the dock range onward holds a non-empty item.
        int nPages = 0;

        // NOTE: If AppManager is not inited, one page is reported.
        if (mAppManager.appItemInited == false) {
            return 1;
        }

        // get number of pages
        for (int i = mAppManager.appArray.length - 1; i >= define.DOCK_NUM_OF_APPITEM; i--) {
            // Scans backwards and stops before the first DOCK_NUM_OF_APPITEM slots, which are
            // never counted as menu pages.
            if (mAppManager.appArray[i] != null) {

                // find last item in Apps, 
                // NOTE: -1 marks an empty item
                if (mAppManager.appArray[i].mItemType != AppItem.ITEM_TYPE_NONE) {

                    // get number of pages
                    nPages = ((i - define.DOCK_NUM_OF_APPITEM) / define.APPMENU_PAGE_MAX_APP);

                    // add one more page if Drag Mode is enabled
                    if (mDragMode && (nPages + 1 < define.APPMENU_PAGES_MAX_PAGE)) {
                        // For example, with 4 dock slots and 16 apps per page, a last item at
                        // index 23 gives (23 - 4) / 16 = 1, so 2 pages, or 3 in drag mode. The
                        // extra page is added only while nPages + 1 stays below
                        // APPMENU_PAGES_MAX_PAGE.
                        nPages = nPages + 2;
                    } else {
                        nPages = nPages + 1;
                    }

                    break;

                }

            }
        }

        return nPages;

    }

    // call this function to enable/disable drag mode
    public void setDraggingMode(boolean bOn) {

        mDragMode = bOn;

        // update pagination number 
        // NOTE: The number of pages can change with drag mode, 
        //       because drag mode may add one more page.
        mPagination.updatePagesSize();

    }

    public void switchToNextPage() {
        // Bounded by the pagination's child count, not by getNumberOfPages; message 1 asks the
        // scroll view to animate to the page in arg1.
        if (mCurrentPageIndex < mPagination.getChildCount() - 1) {
            Message msg = Message.obtain(mPagesScrollView.mHandler, PagesScrollView.SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE, mCurrentPageIndex + 1, 0);
            mPagesScrollView.mHandler.sendMessage(msg);
        }
    }

    // message 1 switches with animation, message 2 without
    public void switchToPageIndex(int pageIndex, boolean needAnimation) {
        Message msg = Message.obtain(mPagesScrollView.mHandler, needAnimation ? PagesScrollView.SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE : PagesScrollView.SNAP_TO_PAGE_MESSAGE_TYPE,
                pageIndex, 0);
        mPagesScrollView.mHandler.sendMessage(msg);
    }
    
    public void switchToPreviousPage() {
        // Never requests an index below 0.
        if (mCurrentPageIndex > 0) {
            Message msg = Message.obtain(mPagesScrollView.mHandler, PagesScrollView.SMOOTH_SNAP_TO_PAGE_MESSAGE_TYPE, mCurrentPageIndex - 1, 0);
            mPagesScrollView.mHandler.sendMessage(msg);
        }    
    }

    public void show() {
        Log.e("AcerLauncher", "AppMenu: current page = " + mCurrentPageIndex + ", x = " + mPagesScrollView.getScrollX() + ", layer = "
                + mPagesScrollView.mLayerXShift[0] + ", " + mPagesScrollView.mLayerXShift[1] + ", " + mPagesScrollView.mLayerXShift[2]);
    }
}
