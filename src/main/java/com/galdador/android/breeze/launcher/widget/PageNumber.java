/*
 * Shows one page-number label in the app menu's pagination strip and also serves as a drop target
 * for dragged items. Each acceptDrop call asks the side bar's handler to scroll the pagination
 * when the raw touch is near a screen edge, cancels queued scrolls otherwise, and shows the
 * pagination bubble over this label. A drop moves the dragged item to the page held in mNumber,
 * which setNumber keeps equal to the text.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;
import com.galdador.android.breeze.launcher.dragdrop.DropTarget;
import com.galdador.android.breeze.launcher.util.Utils;

class PageNumber extends TextView implements DropTarget {
    public static final String TAG = "PageNumber: ";
    AppMenu mAppMenu;
    /**
     * Page index set by setNumber; it is both the drop page and the number shown in the bubble.
     */
    int mNumber;
    LinearLayout.LayoutParams mParams;

    public PageNumber(Context context, AppMenu menu) {
        super(context);
        mAppMenu = menu;
        setGravity(Gravity.CENTER);
        setTextSize(Shell.define.APPMENU_PAGINATION_TEXT_SIZE);
        setTypeface(Utils.getTypeface("font/Frutl.ttf"));
        mParams = new LinearLayout.LayoutParams(Shell.define.APPMENU_PAGINATION_TEXT_WIDTH, LinearLayout.LayoutParams.FILL_PARENT);
        setLayoutParams(mParams);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
        // Uses the drag layer's raw touch x, not the x argument, so edge detection works in screen
        // coordinates.
        float rawX = mAppMenu.mShell.dragLayer.rawTouchX;
        // -7 scrolls the pagination left, -8 scrolls it right
        if (rawX <= Shell.define.APPMENU_PAGINATION_SCROLL_DETECTOR_WIDTH) {
            // The hasMessages check keeps at most one queued scroll per direction. The message
            // carries the current pagination x and the send time.
            if (!mAppMenu.mShell.sideBar.mDndHandler.hasMessages(DndEventHandler.PAGINATION_SCROLL_LEFT)) {
                Message msg = Message.obtain(mAppMenu.mShell.sideBar.mDndHandler, DndEventHandler.PAGINATION_SCROLL_LEFT, mAppMenu.mPagination.mParams.x, 0, Long.valueOf(System.currentTimeMillis()));
                mAppMenu.mShell.sideBar.mDndHandler.sendMessage(msg);
            }
        } else if (rawX >= Shell.define.SCREEN_WIDTH - Shell.define.APPMENU_PAGINATION_SCROLL_DETECTOR_WIDTH) {
            if (!mAppMenu.mShell.sideBar.mDndHandler.hasMessages(DndEventHandler.PAGINATION_SCROLL_RIGHT)) {
                Message msg = Message.obtain(mAppMenu.mShell.sideBar.mDndHandler, DndEventHandler.PAGINATION_SCROLL_RIGHT, mAppMenu.mPagination.mParams.x, 0, Long.valueOf(System.currentTimeMillis()));
                mAppMenu.mShell.sideBar.mDndHandler.sendMessage(msg);
            }
        } else {
            // Away from both edges, any queued scroll in either direction is dropped.
            mAppMenu.mShell.sideBar.mDndHandler.removeMessages(DndEventHandler.PAGINATION_SCROLL_LEFT);
            mAppMenu.mShell.sideBar.mDndHandler.removeMessages(DndEventHandler.PAGINATION_SCROLL_RIGHT);
        }

        getLocationOnScreen(Utils.location);
        // The bubble is centred at this label's screen left plus half the hovered text width.
        mAppMenu.showPaginationBubble(mNumber, Utils.location[0] + Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH / 2);
        return false;
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo, Rect recycle) {
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        // The source is cast to AppItem, and its mIndex plus this page number go to
        // dragItemToPage.
        AppItem app = (AppItem)source;
        mAppMenu.mShell.sideBar.appManager.dragItemToPage(app.mIndex, mNumber);
    }

    public void setNumber(int number) {
        mNumber = number;
        super.setText(Integer.toString(number));
    }
}
