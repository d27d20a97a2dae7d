/*
 * Horizontally scrolling strip of Items that snaps to whole item slots and can animate both its
 * scroll position and the offset of a single item. Its only child is an ItemsView whose children
 * are a run of placeholder Items followed by the real ones, and every public index skips the
 * placeholders. Touch events and scroll changes update a status field and post messages to a
 * Handler. Each scroll change after release posts a delayed SCROLLING_EVENT, and only the last one
 * to arrive notifies the listeners; the built-in listener then snaps to the nearest slot when auto
 * adjust is on. Timed wheelTo and moveTo calls post messages that re-post themselves every 30 ms
 * and interpolate linearly. An InteractionCallback hears about scroll position, wheel end and item
 * moves.
 */
package com.galdador.android.breeze.launcher.widget.AppHistoryWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.galdador.android.breeze.launcher.R;

import java.util.Vector;

public class ItemBrowser extends HorizontalScrollView implements ItemSwitcherListener {
    public static final String TAG = "ItemBrowser";
    private boolean mMouseDown = false;
    /**
     * When false, the built-in scrolling-end listener leaves the scroll where it stopped instead
     * of snapping; a timed wheelTo turns it off and only setScrollAdjust(true) turns it back on.
     */
    private boolean mAutoAdjust = true;

    public static final int THUMBSTATUS_NONE = 1;
    public static final int THUMBSTATUS_FAKE = 2;
    public static final int THUMBSTATUS_REAL = 3;
    public static final int THUMBSTATUS_LOAD = 4;

    /**
     * Touch-driven state: DOWN on press, MOVING on drag, FLING after a drag ends or a wheelTo
     * starts, NORMAL once scrolling has settled.
     */
    private int status = APPSWITCHERSTATUS_NORMAL;
    public static final int APPSWITCHERSTATUS_DOWN = 1;
    public static final int APPSWITCHERSTATUS_NORMAL = 2;
    public static final int APPSWITCHERSTATUS_MOVING = 3;
    public static final int APPSWITCHERSTATUS_FLING = 4;
    public static final boolean DEBUG = false;

    /**
     * Handler message codes; WHEELTO and ITEM_ANIMATION messages carry their start and end times
     * and positions in a Bundle and re-post themselves.
     */
    public static final int SCROLLING_EVENT = 257;
    public static final int SCROLLTO_EVENT = 258;
    public static final int SMOOTHSCROLLTO_EVENT = 259;
    public static final int WHEELTO_EVENT = 260;
    public static final int ITEM_ANIMATION_EVENT = 261;

    /**
     * Last wheelTo target in pixels measured from item 0's slot, that is scrollX minus one slot
     * width; onScrollChanged reports when the view reaches it.
     */
    private int mWheelToDestination = -1;

    /**
     * Together with mPaddingLeftInItem this gives the number of placeholder Items at the start of
     * mItemsView; every public index is offset by their sum.
     */
    private int mStartOffsetInItem = 1;
    /**
     * Width of one slot in pixels; it also serves as leftStartOffset, the scroll position of item
     * 0.
     */
    private int mItemWidth = -1;
    private int mItemHeight = -1;
    private int mPaddingLeftInItem = -1;

    private ItemsView mItemsView = null;
    private Vector<ItemSwitcherListener> mListener = new Vector<ItemSwitcherListener>();
    private FrameLayout.LayoutParams mParams = null;
    private Context mContext = null;
    private Paint mClearLoadingSnapshotPaint = null;
    private InteractionCallback mInteractionCallback = null;

    public ItemBrowser(Context context) {
        this(context, null);
    }

    public ItemBrowser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemBrowser(Context context, int direction) {
        super(context);
        initComponent(context, direction);
    }

    /**
     * Reads the direction attribute, defaulting to 1; direction 0 picks the left-focus placeholder
     * count and any other value picks the right-focus count.
     */
    public ItemBrowser(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.switch_viewr);
        int focusDirection = typeArray.getInteger(R.styleable.switch_viewr_direction, 1);
        initComponent(context, focusDirection);
        typeArray.recycle();
    }
    
    /**
     * Created with the default constructor, so it runs on the looper of the thread that constructs
     * the view, and its scroll calls happen on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SCROLLING_EVENT:
                // Scroll changes after release each post a delayed SCROLLING_EVENT. Only the
                // message that finds none still queued ends the scroll, so listeners fire once,
                // after the view has been still for the timer period.
                if (!handler.hasMessages(SCROLLING_EVENT)) {
                    status = APPSWITCHERSTATUS_NORMAL;
                    for (ItemSwitcherListener listener : mListener) {
                        listener.onScrollingEnd();
                    }
                }
                break;
            case SCROLLTO_EVENT:
                scrollTo(msg.arg1, 0);
                break;
            case SMOOTHSCROLLTO_EVENT:
                smoothScrollTo(msg.arg1, 0);
                break;
            case WHEELTO_EVENT:
                // Linear scroll step. For example, srcPos 150, dstPos 450 and duration 300 ms give
                // a rate of 1 px/ms, so 120 ms in it scrolls to 270. A zero duration never gets
                // here, because wheelTo only posts for non-zero durations.
                long srcTimeS = msg.getData().getLong("srcTime");
                int srcPosS = msg.getData().getInt("srcPos");
                long dstTimeS = msg.getData().getLong("dstTime");
                int dstPosS = msg.getData().getInt("dstPos");
                long curTimeS = System.currentTimeMillis();

                long timeLengthS = dstTimeS - srcTimeS;
                float rateS = (float) (dstPosS - srcPosS) / (int)timeLengthS;
                int offsetS = (int)(curTimeS - srcTimeS);
                
                // With auto adjust off, the scrolling-end listener won't snap to the nearest item
                // during or after the wheel; it stays off until setScrollAdjust(true).
                setScrollAdjust(false);
                
                if (curTimeS - srcTimeS < dstTimeS - srcTimeS) {
                    int curDstPosS = (int)(offsetS * rateS) + srcPosS;
                    scrollTo(curDstPosS, 0);

                    // Re-posts every 30 ms until the time is up; the else branch then scrolls
                    // exactly to dstPos, so rounding in the steps leaves no error.
                    if (getScrollX() != dstPosS) {
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putLong("srcTime", srcTimeS);
                        data.putInt("srcPos", srcPosS);
                        data.putLong("dstTime", dstTimeS);
                        data.putInt("dstPos", dstPosS);
                        message.what = WHEELTO_EVENT;
                        message.setData(data);
                        handler.sendMessageDelayed(message, 30);
                    }
                } else {
                    scrollTo(dstPosS, 0);
                }
                break;

            case ITEM_ANIMATION_EVENT:
                int itemIndex = msg.getData().getInt("index");
                // The message carries a public index, so placeholders are skipped; the item's
                // offset moves from 0 to dstPos - srcPos.
                Item item = getItemAt(itemIndex);

                long srcTime = msg.getData().getLong("srcTime");
                int srcPos = msg.getData().getInt("srcPos");
                long dstTime = msg.getData().getLong("dstTime");
                int dstPos = msg.getData().getInt("dstPos");
                long curTime = System.currentTimeMillis();

                long timeLength = dstTime - srcTime;
                // Same interpolation as the wheel case, applied to the item's horizontal offset.
                // For example, srcPos 300 and dstPos 600 over 300 ms give an offset of 150 after
                // 150 ms.
                float rate = (float) (dstPos - srcPos ) / (int)timeLength;
                int offset = (int)(curTime - srcTime);

                if (curTime - srcTime < dstTime - srcTime) {
                	int curDstPos = (int)(offset * rate) + srcPos;
                    item.setHorizontalOffset(curDstPos - srcPos);
                    invalidate();

                    if (curDstPos != dstPos) {
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt("index", itemIndex);
                        data.putLong("srcTime", srcTime);
                        data.putInt("srcPos", srcPos);
                        data.putLong("dstTime", dstTime);
                        data.putInt("dstPos", dstPos);
                        message.what = ITEM_ANIMATION_EVENT;
                        message.setData(data);
                        handler.sendMessageDelayed(message, 30);
                    }
                } else {
                    item.setHorizontalOffset(dstPos - srcPos);
                    invalidate();
                    // The end is reported only on the step whose time is up, after the offset
                    // equals the full distance; the callback must be registered by then.
                    mInteractionCallback.onItemMoveToEnd(item);
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Initialize ItemBrowser
     * 
     * @param context
     * @param focusDirection
     * 
     */
    public void initComponent(Context context, int focusDirection) {

        mContext = context;

        mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // ItemsView is the only child of this scroll view, and every Item, placeholders included,
        // becomes a child of it.
        mItemsView = new ItemsView(context, this);
        mItemsView.setPadding(0, 0, ItemBrowserDefine.APPSWITCHVIEWER_RIGHT_PADDING, 0);
        mStartOffsetInItem = 1;
        // Fixed slot size in pixels; addItemMain also uses it for items without a bitmap.
        mItemWidth = 150;
        mItemHeight = 250;

        mPaddingLeftInItem = focusDirection == 0 ? ItemBrowserDefine.APPSWITCHVIEWER_LEFT_PADDING_DUMMY_ITEM_LF : ItemBrowserDefine.APPSWITCHVIEWER_LEFT_PADDING_DUMMY_ITEM_RF;

        mItemsView.setFocusDirection(focusDirection);
        setLayoutParams(mParams);
        addView(mItemsView);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        wheelTo(0, true, false, 0);
        
        // Built-in listener run by the SCROLLING_EVENT handler: when no finger is down and auto
        // adjust is on, it smooth-scrolls to the item nearest the current position.
        addItemSwitcherListener(new ItemSwitcherListener() {
            public void onScrollingEnd() {
                if (!mMouseDown) {
                    int index = getCurrentItemIndex();

                    if (mAutoAdjust)
                        wheelTo(index, true, false, 0);
                }
            }
        });
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.drag_history_bg, opt);

        mItemsView.setBackgroundBitmap(background);
        
        // placeholder items in front of the real ones
    	for (int index = 0; index < mPaddingLeftInItem + mStartOffsetInItem; index++) {
    		// Placeholders have ID -1 and no bitmap; they are added before any real item, so
    		// getChildIndex gives them negative indexes.
    		addItem(new Item(mContext, this, null, null, -1));
    	}
    }

    /**
     * Set ItemBrowser padding
     * 
     * @param left
     * @param top
     * @param right
     * @param bottom
     * 
     */
    public void setItemBrowserPadding(int left, int top, int right, int bottom) {
        Rect mainRect = new Rect();
        mainRect.left = left;
        mainRect.top = top;
        // Right and bottom are insets from the current size, so this needs the view laid out; for
        // example, width 720 and right 20 give a right edge of 700.
        mainRect.right = getWidth() - right;
        mainRect.bottom = getHeight() - bottom;
        mItemsView.setDrawRange(mainRect);
    }

    /**
     * 
     *  register interaction callback.
     * 
     */
    public void registerInteractionCallback(InteractionCallback cb) {
        // ItemsView gets the same callback; moveToMain and the item animation use it without a
        // null check, so register it before calling them.
        if (mItemsView != null) {
            mInteractionCallback = cb;
            mItemsView.setInteractionCallbackListener(cb);
        }
    }

    /**
     * Add a ItemSwitcherListener
     * 
     * @param listener
     * 
     */
    private void addItemSwitcherListener(ItemSwitcherListener listener) {
        // Duplicates are ignored, so a listener is notified once per scrolling end.
        if (!mListener.contains(listener))
            mListener.add(listener);
    }

    /**
     * add item into ItemBrowser, insert it at last
     * 
     * @param objItem
     * 
     */
    public void addItem(Item objItem) {
        addItemMain(objItem, -1);
    }

    /**
     * add item into ItemBrowser,insert it on insertPos position
     * 
     * @param objItem
     * 
     */
    public void addItem(Item objItem, int insertPos) {
        addItemMain(objItem, insertPos);
    }

    /**
     * add item into ItemBrowser,insert it on insertPos position
     * 
     * @param objItem
     * @param insertPos
     * 
     */
    private void addItemMain(Item objItem, int insertPos) {

        // insertPos is a raw child position in mItemsView that counts the placeholders, not a
        // public index.
        if (insertPos == -1)
            mItemsView.addView(objItem);
        else
            mItemsView.addView(objItem, insertPos);

        // Inserting shifts later children, so every item's stored index is refreshed from its
        // current position.
        for (int index = 0; index < mItemsView.getChildCount(); index++) {
            Item item = (Item)mItemsView.getChildAt(index);
            item.setIndex(getChildIndex(item));
        }
        // Slot position minus one slot width. For example, with 3 placeholders and width 150, item
        // 0 gets itemX (0 + 3) * 150 = 450 and a left edge of 300, and a 120-pixel-wide bitmap
        // puts the right edge at 420.
        int itemX = (getChildIndex(objItem) + (mPaddingLeftInItem + mStartOffsetInItem)) * mItemWidth + objItem.getHorizontalOffset();
        int leftStartOffset = mItemWidth * 1;
        // Hidden or bitmapless items take the default slot width and height.
        int w = objItem.getItemImage() == null ? mItemWidth : objItem.getItemImage().getWidth();
        int h = objItem.getItemImage() == null ? mItemHeight : objItem.getItemImage().getHeight();

        objItem.mRealRect.left = itemX - leftStartOffset;
        objItem.mRealRect.right = itemX - leftStartOffset + w;
        objItem.mRealRect.top = 0;
        objItem.mRealRect.bottom = h;
    }

    /**
     * hide an item by its ID.
     * @param itemID
     */
    public void hideItemByID(int itemID, boolean status) {
        int ItemCount = getItemCount();
        // Every item with the ID is changed, not just the first.
        for (int ItemIndex = 0; ItemIndex < ItemCount; ItemIndex++) {
            Item objItem = getItemAt(ItemIndex);
            if (objItem != null && objItem.mItemID == itemID)
            	objItem.hideItem(status);
        }
        mItemsView.invalidate();
    }

    
    /**
     * hide an item by its index.
     * @param itemIndex
     */
    public void hideItemByIndex(int itemIndex, boolean status) {
        Item objItem = getItemAt(itemIndex);
        if (objItem != null)
        	objItem.hideItem(status);
        mItemsView.invalidate();
    }
    
    /**
     * Remove an item by it's ID.
     * 
     * @param itemID
     * 
     */
    public void removeItemByID(int itemID) {
        int ItemCount = getItemCount();
        // From the end, so a removal shifts no unchecked item into the checked place.
        for (int ItemIndex = ItemCount - 1; ItemIndex >= 0; ItemIndex--) {
            Item objItem = getItemAt(ItemIndex);
            if (objItem != null && objItem.mItemID == itemID) {
                mItemsView.removeView(objItem);
            }
        }
        for (int index = 0; index < mItemsView.getChildCount(); index++) {
            Item item = (Item)mItemsView.getChildAt(index);
            item.setIndex(getChildIndex(item));
        }
        mItemsView.invalidate();
    }

    /**
     * Remove an item by it's index.
     * 
     * @param itemIndex
     * 
     */
    public void removeItemByIndex(int itemIndex) {
        // itemIndex is a public index, so the placeholder count is added to reach the child; an
        // out-of-range index finds no child and removes nothing.
        Item objItem = (Item) mItemsView.getChildAt(mPaddingLeftInItem + mStartOffsetInItem + itemIndex);
        
        if (objItem != null) {
            mItemsView.removeView(objItem);
        }
        for (int index = 0; index < mItemsView.getChildCount(); index++) {
            Item item = (Item)mItemsView.getChildAt(index);
            item.setIndex(getChildIndex(item));  
        }
        mItemsView.invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mMouseDown = true;
            status = APPSWITCHERSTATUS_DOWN;
            break;

        case MotionEvent.ACTION_MOVE:
            status = APPSWITCHERSTATUS_MOVING;
            break;

        case MotionEvent.ACTION_UP:
            mMouseDown = false;
            // A press released without any move event counts as a tap and leaves status at DOWN;
            // anything else is treated as the end of a drag.
            if (status == APPSWITCHERSTATUS_DOWN) {
                status = APPSWITCHERSTATUS_DOWN;
            } else {
                // Adjusting to the nearest item happens when the
                // scrolling event is handled.
                status = APPSWITCHERSTATUS_FLING;
                handler.sendEmptyMessage(SCROLLING_EVENT);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            mMouseDown = false;
            break;
        }

        // State is only recorded here; the event still goes to the scroll view for normal
        // scrolling.
        return super.dispatchTouchEvent(ev);
    }  

    @Override
    public void fling(int velocityX) {
        // Scales the fling speed by a fixed factor before the standard fling runs.
        super.fling((int) (velocityX * ItemBrowserDefine.APPSWITCHVIEWER_FLING_FACTOR));
    }

    /**
     * get Item's child index
     * 
     * @return int.
     * 
     */
    public int getChildIndex(Item item) {
        int size = mItemsView.getChildCount();
        for (int i = 0; i < size; i++) {
            if (item == mItemsView.getChildAt(i))
                return i - (mPaddingLeftInItem + mStartOffsetInItem);
        }
        return -1;
    }

    /**
     * find the Item by it's ID.
     * 
     * @return Item.
     * 
     */
    public Item findItemByID(int ID) {
        int ItemCount = getItemCount();
        for (int ItemIndex = 0; ItemIndex < ItemCount; ItemIndex++) {
            Item objItem = getItemAt(ItemIndex);
            if (objItem != null && ID == objItem.mItemID) {
                return objItem;
            }
        }
        return null;
    }

    /**
     * get the Item that is displaying in the middle.
     * 
     * @return Item.
     * 
     */
    public Item getCurrentItem() {
        return getItemAt(getCurrentItemIndex());
    }

    /**
     * get the index of the Item that is displaying in the middle.
     * 
     * @return int.
     * 
     */
    public int getCurrentItemIndex() {
        int leftStartOffset = mItemWidth * 1;
        // Rounds to the nearest slot; with width 150, scrollX 400 gives (400 - 150 + 75) / 150 =
        // 2.
        int index = (getScrollX() - leftStartOffset + (mItemWidth * 1 / 2)) / (mItemWidth * 1);
        // Clamped to 0..count-1; with no items, a computed index of 0 or more turns into -1.
        return index >= getItemCount() ? getItemCount() - 1 : index < 0 ? 0 : index;
    }

    /**
     * get Item by it's index.
     * 
     * @return Item.
     * 
     */
    public Item getItemAt(int index) {
        // Negative indexes down to minus the placeholder count reach placeholders; indexes past
        // the end give null.
        return (Item)mItemsView.getChildAt(mPaddingLeftInItem + mStartOffsetInItem + index);
    }

    /**
     * get the Item count that is in the ItemBrowser.
     * 
     * @return int.
     * 
     */
    public int getItemCount() {
        // Placeholders are excluded, and removeAllItem keeps them, so an emptied browser reports
        // 0.
        return mItemsView.getChildCount() - (mPaddingLeftInItem + mStartOffsetInItem);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.HorizontalScrollView#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int leftStartOffset = mItemWidth * 1;
        
        // Runs on every scroll change, including each step of a wheel animation.
        if (mInteractionCallback != null) {
            mInteractionCallback.onScrollingAt(getCurrentItem());
        }

        if (!mMouseDown) {
            // Posted only while no finger is down, so the end of scrolling is detected after
            // release, during a fling or during a wheel.
            handler.sendEmptyMessageDelayed(SCROLLING_EVENT, ItemBrowserDefine.APPSWITCHVIEWER_SCROLLEND_TIMER);
        }
        
        // Fires whenever the position equals the last wheel target; for an index wheel that is
        // index times slot width, so index 2 with width 150 fires at scrollX 450.
        if ((getScrollX() - leftStartOffset) == mWheelToDestination && mInteractionCallback != null) {
        	mInteractionCallback.onWheelToEnd(mWheelToDestination);
        }
    }

    @Override
    public void onScrollingEnd() {
        removeItemSwitcherListener(this);
    }

    /**
     * recycle All the Bitmap on the itemView.
     * 
     */
    public void recycleAllItemBitmap() {
        int size = mItemsView.getChildCount();
        for (int i = 0; i < size; i++) {
            Item item = (Item) mItemsView.getChildAt(i);
            if (item != null) {
                item.recycleItemImage();
            }
        }
    }

    /**
     * remove all items.
     * 
     */
    public void removeAllItem() {

        recycleAllItemBitmap();

        // Removing from the end keeps each lower index valid; only real items go, so the
        // placeholders stay in place.
        for (int ItemIndex = getItemCount() - 1; ItemIndex >= 0; ItemIndex--) {
            Item objItem = getItemAt(ItemIndex);
            if (objItem != null) {
                mItemsView.removeView(objItem);
            }
        }
        mItemsView.invalidate();
    }

    private void removeItemSwitcherListener(ItemSwitcherListener listener) {
        mListener.remove(listener);
    }

    /**
     * show Items Info.
     * 
     */
    @SuppressWarnings("unused")
	private void showItemsInfo() {
        Log.d(TAG, "<<<<<start to showItemsInfo");

        for (int index = 0; index < mItemsView.getChildCount(); index++) {
            Log.d(TAG, "Item[" + index + "]: " + mItemsView.getChildAt(index).toString());
        }
        Log.d(TAG, ">>>>>end of showItemsInfo");
    }

    /**
     * update the Item snapshot while it is loading.
     * 
     */
    public void updateLoadingItemSnapshot(Item item) {
        // Only a LOAD thumbnail changes, becoming FAKE; other statuses are left as they are.
        if (item.thumbStatus == THUMBSTATUS_LOAD) {
            new Canvas(item.getItemImage());
            if (mClearLoadingSnapshotPaint == null) {
                mClearLoadingSnapshotPaint = new Paint();
                mClearLoadingSnapshotPaint.setColor(Color.BLACK);
            }
            item.thumbStatus = THUMBSTATUS_FAKE;
        }
    }

    /**
     * autoAdjust ItemBrowser by the Item index 's value.
     * 
     * @param  itemIndex
     * @param  moveToValue
     * @param  duration
     * 
     */
    public void moveToInIndex(int itemIndex, int moveToValue, int duration)
    {
        int leftStartOffset = mItemWidth * 1;
        // Turns a slot number into the left edge addItemMain gives an item at that index, (padding
        // + moveToValue) * width. For example, with padding 2 and width 150, slot 3 gives 750,
        // matching item 3's rect left of (3 + 3) * 150 - 150.
        moveToMain(itemIndex, (mPaddingLeftInItem + moveToValue - 1) * mItemWidth + leftStartOffset, duration);
    }

    /**
     * adjust ItemBrowser by the int value.
     * 
     * @param  itemIndex
     * @param  moveToValue
     * @param  duration
     * 
     */
    public void moveToInPixel(int itemIndex, int moveToValue, int duration)
    {
        // moveToValue is a pixel position compared with the item's mRealRect.left.
        moveToMain(itemIndex, moveToValue, duration);
    }

    private void moveToMain(int itemIndex, int moveToValue, int duration)
    {
        // With duration 0, only the moved item is marked and onItemMoveToStart fires; no animation
        // runs and onItemMoveToEnd is never called.
        mItemsView.setMovedItem(itemIndex);
        Item item = getItemAt(itemIndex);
        mInteractionCallback.onItemMoveToStart(item);
        
        if (duration != 0) {
            long curTime = System.currentTimeMillis();
            // An item already at the target gets no animation message, so onItemMoveToEnd does not
            // follow.
            if (item.mRealRect.left != moveToValue) {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putInt("index", itemIndex);
                data.putLong("srcTime", curTime);
                data.putInt("srcPos", item.mRealRect.left);
                data.putLong("dstTime", curTime + duration);
                data.putInt("dstPos", moveToValue);
                message.what = ITEM_ANIMATION_EVENT;
                message.setData(data);
                handler.sendMessageDelayed(message, 0);
            }
        }
    }

    /**
     * set ItemBrowser autoAdjust.
     * 
     * @param autoAdjust
     */
    public void setScrollAdjust(boolean autoAdjust) {
        mAutoAdjust = autoAdjust;
    }

    /**
     * set ItemBrowser drawingMode.
     * 
     * @param quickDrawing
     */
    public void setDrawingMode(boolean quickDrawing) {
        mItemsView.setDrawingMode(quickDrawing);
    }

    /**
     * adjust ItemBrowser by the Item index 's value.
     * @param  wheelToValue
     * @param  smooth
     * @param  inPixelOrIndex
     * @param  duration
     */
    public void wheelTo(int wheelToValue, boolean smooth, boolean inPixelOrIndex, int duration)
    {
        status = APPSWITCHERSTATUS_FLING;
        int leftStartOffset = mItemWidth * 1;

        // The timed path always treats wheelToValue as pixels from item 0, ignores smooth and
        // inPixelOrIndex, and animates through WHEELTO_EVENT.
        if (duration != 0) {
            long curTime = System.currentTimeMillis();

            Message message = new Message();
            Bundle data = new Bundle();
            data.putLong("srcTime", curTime);
            data.putInt("srcPos", getScrollX());
            data.putLong("dstTime", curTime + duration);
            data.putInt("dstPos", wheelToValue + leftStartOffset);
            message.what = WHEELTO_EVENT;
            message.setData(data);
            handler.sendMessageDelayed(message, 0);
            mWheelToDestination = wheelToValue;
        } 
        else {
            if (inPixelOrIndex) {
                if (smooth)
                    smoothScrollTo(wheelToValue + leftStartOffset, 0);
                else {
                    // Smooth scrolling stays disabled on the view after this call.
                    this.setSmoothScrollingEnabled(false);
                    scrollTo(wheelToValue + leftStartOffset, 0);
                }
                mWheelToDestination = wheelToValue;
            } else {
                // Out-of-range indexes are ignored: the view does not scroll and
                // mWheelToDestination keeps its old value.
                if (wheelToValue >= 0 && wheelToValue < getItemCount()) {
                    if (smooth)
                        smoothScrollTo(mItemWidth * wheelToValue + leftStartOffset, 0);
                    else {
                        this.setSmoothScrollingEnabled(false);
                        scrollTo(mItemWidth * wheelToValue + leftStartOffset, 0);
                    }
                    // Stored relative to item 0, in the same units onScrollChanged compares
                    // against.
                    mWheelToDestination = mItemWidth * wheelToValue;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Draws the ItemsView directly instead of running the base implementation; save and
        // restore keep its canvas changes from reaching later drawing.
        canvas.save();
        mItemsView.dispatchDraw(canvas);
        canvas.restore();
    }
}
