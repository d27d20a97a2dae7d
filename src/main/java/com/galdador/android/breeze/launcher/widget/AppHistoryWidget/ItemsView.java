/*
 * Draws a horizontally scrolling strip of item bitmaps, each scaled and placed by its distance
 * from the current scroll position, and maps touches back to the item under them. dispatchDraw
 * reads the scroll offset of the ItemBrowser passed to the constructor and picks a window of child
 * indices around it. It turns each child's position into a scaled destination rect through
 * getScaleRect, paints the children in sorted order with a frame, and writes the title of the last
 * one painted. getRegionIndex hit-tests against the destination rects saved on each Item during
 * the last draw, and the touch, click and long-click handlers pass the hit item to the
 * InteractionCallback. setFocusDirection must run before measuring or drawing, because it sets the
 * item width that dispatchDraw, getRegionIndex, getScaleRect and onMeasure all use.
 */
package com.galdador.android.breeze.launcher.widget.AppHistoryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

class ItemsView extends ViewGroup implements View.OnClickListener, View.OnLongClickListener {
    
    public static final boolean DEBUG = false;
    public static final String TAG = "Items";
    /**
     * Window sizes around the target index: direction 0 covers target-2 to target+4, and any other
     * direction covers target-3 to target+3.
     */
    public static final int SLIDING_WINDOW_FORWARD_LF = 4;
    public static final int SLIDING_WINDOW_BACKWARD_LF = 2;
    public static final int SLIDING_WINDOW_FORWARD_RF = 3;
    public static final int SLIDING_WINDOW_BACKWARD_RF = 3;

    private boolean mQuickDrawing = false;
    private boolean mOutOfThreshold = false;
    /**
     * Counted from the first drawable child, so the child index is this plus the placeholder
     * count; the initial -1 lands just below the draw loop's start and adds nothing.
     */
    private int mItemMovedTo = -1;
    /**
     * 0 selects the LF tables and constants; any other value selects the RF ones.
     */
    private int mFocusDirection = 1;
    private int mStartOffsetInItem = 1;
    /**
     * Stays -1 until setFocusDirection sets it to 150.
     */
    private int mItemWidth = -1;
    private int mItemHeight = -1;
    private int mPaddingLeftInItem = -1;
    private int mTextPadding = 0;
    private int[] mZOrder;
    private float mLastTouchEventX = 0f;
    private float mLastTouchEventY = 0f;
    private ItemBrowser mItemSwitchViewer = null;
    private InteractionCallback mInteractionCallback = null;
    private Paint mPaint = null;
    private Paint mBlackPaint = null;
    private Bitmap mBackground = null;
    private NinePatch mDraggedHistoryBgNinePatch = null;
    private Rect backboradDstRect = null;
    private Rect mMainRect = null;
    
    private Typeface mTfFrutr = null;
    
    private PaintFlagsDrawFilter remfilFlagsDrawFilter;
    private PaintFlagsDrawFilter setfilFlagsDrawFilter;
    
    public static final int TITLE_MAX_CHAR = 12;
    public static final int MAX_VALUE = 999999999;

    /**
     * RF control points, each giving x, y, width and height. In this direction getScaleRect
     * computes x by a formula, so these X values only act as breakpoints for interpolating y,
     * width and height.
     */
    public static final float POINT_X0_RF = -117 ;
    public static final float POINT_Y0_RF = 139 ;
    public static final float POINT_W0_RF = 100 ;
    public static final float POINT_H0_RF = 166 ;

    public static final float POINT_X1_RF = 15 ;
    public static final float POINT_Y1_RF = 95 ;
    public static final float POINT_W1_RF = 150 ;
    public static final float POINT_H1_RF = 250 ;

    public static final float POINT_X2_RF = 84 ;
    public static final float POINT_Y2_RF = 55 ;
    public static final float POINT_W2_RF = 180 ;
    public static final float POINT_H2_RF = 300 ;

    public static final float POINT_X3_RF = 229 ;
    public static final float POINT_Y3_RF = 0 ;
    public static final float POINT_W3_RF =225;
    public static final float POINT_H3_RF = 375 ;

    public static final float POINT_X4_RF = 324 ;
    public static final float POINT_Y4_RF = 55 ;
    public static final float POINT_W4_RF = 180;
    public static final float POINT_H4_RF = 300 ;

    /**
     * LF control points: an item whose position relative to the scroll is K item widths maps to
     * point K, with straight-line interpolation between neighbours.
     */
    public static final float POINT_X0_LF = -132;
    public static final float POINT_Y0_LF = 73;
    public static final float POINT_W0_LF = 232;
    public static final float POINT_H0_LF = 232;

    public static final float POINT_X1_LF = 19;
    public static final float POINT_Y1_LF = 48;
    public static final float POINT_W1_LF = 279;
    public static final float POINT_H1_LF = 279;

    public static final float POINT_X2_LF = 166;
    public static final float POINT_Y2_LF = 73;
    public static final float POINT_W2_LF = 232;
    public static final float POINT_H2_LF = 232;

    public static final float POINT_X3_LF = 273;
    public static final float POINT_Y3_LF = 91;
    public static final float POINT_W3_LF = 193;
    public static final float POINT_H3_LF = 193;

    public static final float POINT_X4_LF = 369.5f;
    public static final float POINT_Y4_LF = 104;
    public static final float POINT_W4_LF = 165;
    public static final float POINT_H4_LF = 165;

    public static final float POINT_X5_LF = 480;
    public static final float POINT_Y5_LF = 69;
    public static final float POINT_W5_LF = 190;
    public static final float POINT_H5_LF = 190;
    
    public static final float POINT_X5_RF = 383 ;
    public static final float POINT_Y5_RF = 105 ;
    public static final float POINT_W5_RF = 150 ;
    public static final float POINT_H5_RF = 250 ;


    public ItemsView(Context context, ItemBrowser appSwitchViewer){
        super(context);

        mItemSwitchViewer = appSwitchViewer;
        // The arguments are (clearBits, setBits), so this filter turns bitmap filtering off and
        // the next one turns it on; dispatchDraw switches between them around each framed bitmap.
        remfilFlagsDrawFilter = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG,
                0);
        setfilFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG);
        backboradDstRect = new Rect();
        mMainRect = new Rect();
        mZOrder = new int[6];
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(ItemBrowserDefine.APPSWITCHVIEWER_ITEM_TITLE_FONT_SIZE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mTfFrutr = Typeface.create("Frutr", Typeface.NORMAL);
        mPaint.setTypeface(mTfFrutr);
        mBlackPaint = new Paint();
        mBlackPaint.setColor(Color.BLACK);
        
        setOnClickListener(this);
        setOnLongClickListener(this);
        
        if (mMainRect != null) { 
            mMainRect.left = 0;
            mMainRect.top = 0;
            mMainRect.right = 0;
            mMainRect.bottom = 0;
        }
    }

    /**
     * Must be called before the first measure or draw. It fixes items at 150 by 250 and picks the
     * LF or RF padding constants; the placeholder count becomes the left padding plus one.
     */
    public void setFocusDirection(int direction) {
        mStartOffsetInItem = 1;
        mFocusDirection = direction;
        mItemWidth = 150;
        mItemHeight = 250;
        mPaddingLeftInItem = direction == 0 ? ItemBrowserDefine.APPSWITCHVIEWER_LEFT_PADDING_DUMMY_ITEM_LF : ItemBrowserDefine.APPSWITCHVIEWER_LEFT_PADDING_DUMMY_ITEM_RF;
        mTextPadding = direction == 0 ? ItemBrowserDefine.APPSWITCHVIEWER_ITEM_TEXT_PADDING_LF : ItemBrowserDefine.APPSWITCHVIEWER_ITEM_TEXT_PADDING_RF;
    }
    
    public void setInteractionCallbackListener(InteractionCallback cb){
        mInteractionCallback = cb;
    }
    

    /**
     * bmp must be non-null because its nine-patch chunk is read at once; the resulting NinePatch
     * is used to frame each item in normal drawing mode.
     */
    public void setBackgroundBitmap(Bitmap bmp) {
        mBackground = bmp;
        mDraggedHistoryBgNinePatch = new NinePatch(mBackground, mBackground
                .getNinePatchChunk(), null);
    }

    /**
     * The rect's left and top are added to every destination rect; null is allowed, and then no
     * offset is added.
     */
    public void setDrawRange(Rect rect) {
        mMainRect = rect;
    }
    
    public void setMovedItem(int movedOne) {
        mItemMovedTo = movedOne;
    }
    
    /**
     * Left empty: children are never laid out, and their on-screen places exist only as the rects
     * dispatchDraw stores on each Item.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
    
    @Override
    public void dispatchDraw(Canvas canvas) {
        int leftStartOffset = 1 * mItemWidth;
        int placeholderCount = mPaddingLeftInItem + mStartOffsetInItem;
        int scrollX = mItemSwitchViewer.getScrollX();
        int srcScrollX = scrollX - 480 - 0;
        int threshold = scrollX + 480 + 480 - 0; 

        // Integer division truncates toward zero. For example, with a placeholder count of P and
        // scrollX 450, (450-150)/150 = 2 and the target is P+2, but any scrollX from 1 to 299
        // gives 0.
        int targetDirectEndPoint = (scrollX - leftStartOffset) / mItemWidth + placeholderCount;
        int windowStart = -1;
        int windowEnd = -1;
        if(mFocusDirection == 0) {
            windowStart = targetDirectEndPoint - SLIDING_WINDOW_BACKWARD_LF;
            windowEnd = targetDirectEndPoint + SLIDING_WINDOW_FORWARD_LF;
        } else {
            windowStart = targetDirectEndPoint - SLIDING_WINDOW_BACKWARD_RF;
            windowEnd = targetDirectEndPoint + SLIDING_WINDOW_FORWARD_RF;
        }
        if (windowStart < 0) {
            windowStart = 0;
        }
        // Clamping keeps the window inside the children, so an empty view gives windowEnd -1 and
        // the loop draws nothing.
        if (windowEnd > getChildCount() - 1) {
            windowEnd = getChildCount() - 1;
        }
        
        ArrayList<Item> itemSortList = new ArrayList<Item>();
        // Children below placeholderCount are never drawn. The moved item is drawn even outside the window,
        // but only up to the clamped upper end.
        for (int i = placeholderCount; i <= windowEnd; i++) {
            if (i == mItemMovedTo + placeholderCount || (i >= windowStart && i <= windowEnd)){
                Item item = (Item) getChildAt(i);
                if (item != null) {
                        item.mSrcRect.setEmpty();
                        item.mDstRect.setEmpty();
                    
                        // The horizontal offset lets an item shift away from its slot, which can
                        // move it along the scaling curve.
                        int posX = mItemWidth * i + item.getHorizontalOffset();
                        int imgWidth = 0;
                        int imgHeight = 0;
                    
                        // The argument works out to posX - scrollX + 480, which equals rX of the
                        // item's position relative to the scroll, the input getScaleRect expects.
                        Rect rect = getScaleRect(posX - srcScrollX);
                        if (rect != null) {
                            imgWidth = rect.width();
                            imgHeight = rect.height();
                        }
                    
                        if (item != null) {
                            int imgAW = (item.getItemImage() == null) ? mItemWidth : item.getItemImage().getWidth();
                            int imgAH = (item.getItemImage() == null) ? mItemHeight : item.getItemImage().getHeight();
                            item.mSrcRect.left = 0;
                            item.mSrcRect.right = imgAW;
                            item.mSrcRect.top = 0;
                            item.mSrcRect.bottom = imgAH;
                            // The real rect is the unscaled slot measured from the first item
                            // width, sized to the bitmap, or to the item size when there is no
                            // bitmap.
                            item.mRealRect.left = posX - leftStartOffset + 0;
                            item.mRealRect.right = posX - leftStartOffset + imgAW;
                            item.mRealRect.top = 0;
                            item.mRealRect.bottom = imgAH;
                        
                            if (rect != null) {
                                if (mMainRect != null) {
                                    // Since rect.left is retX + 480, this gives retX + scrollX +
                                    // the range offset, in scrolled content coordinates; the
                                    // visible rect below subtracts scrollX again to get screen
                                    // coordinates.
                                    item.mDstRect.left = rect.left + srcScrollX + mMainRect.left;
                                    item.mDstRect.right = item.mDstRect.left + imgWidth;
                                    item.mDstRect.top = rect.top + mMainRect.top;
                                    item.mDstRect.bottom = item.mDstRect.top + imgHeight;
                                } else {
                                    item.mDstRect.left = rect.left + srcScrollX;
                                    item.mDstRect.right = item.mDstRect.left + imgWidth;
                                    item.mDstRect.top = rect.top;
                                    item.mDstRect.bottom = item.mDstRect.top + imgHeight;
                                }
                                item.mVisibleRect.left = item.mDstRect.left - scrollX;
                                item.mVisibleRect.right = item.mDstRect.right - scrollX;
                                item.mVisibleRect.top = item.mDstRect.top;
                                item.mVisibleRect.bottom = item.mDstRect.bottom;
                            }
                        
                            if (mFocusDirection == 0) {
                                // The target index gets 6, and each step away lowers it by one, so
                                // index target+3 gets 3.
                                item.mZAxisOrder = (6 - Math.abs(i - targetDirectEndPoint));
                            } else {
                                item.mZAxisOrder = (6 - Math.abs(i - targetDirectEndPoint));
                            }
                            itemSortList.add(item);
                            // The list is re-sorted after every add, with the item itself passed
                            // as the comparator, so the paint order comes from that comparison.
                            Collections.sort(itemSortList, item);
                        }
                }
            }
        }

        int topIndex = 0;
        // Items are drawn in sorted order, so later ones overlap earlier ones. topIndex ends as the
        // index of the last item drawn, which decides whose title is shown.
        for (Item item : itemSortList) {
            topIndex = item.mItemIndex;
            if (item != null && item.getItemImage() != null) {
                // A recycled bitmap is skipped, but topIndex has already moved to this item, so
                // its title can still be drawn.
                if (item.getItemImage().isRecycled()) {
                    Log.e(TAG, "item bitmap be recycled");
                    continue;
                } else if (mQuickDrawing) {
                    canvas.drawBitmap(item.getItemImage(), item.mSrcRect, item.mDstRect, null);
                    continue;
                } else { 
                    if (mDraggedHistoryBgNinePatch != null) {
                        // The frame reaches 4 px past the image on the left, top and right and 6
                        // px below it.
                        backboradDstRect.left = item.mDstRect.left - 4;
                        backboradDstRect.top = item.mDstRect.top - 4;
                        backboradDstRect.right = item.mDstRect.right + 4;
                        backboradDstRect.bottom = item.mDstRect.bottom + 6;
                        mDraggedHistoryBgNinePatch.draw(canvas, backboradDstRect);
                    } else {
                        backboradDstRect.left = item.mDstRect.left - 4;
                        backboradDstRect.top = item.mDstRect.top - 4;
                        backboradDstRect.right = item.mDstRect.right + 4;
                        backboradDstRect.bottom = item.mDstRect.bottom + 6;
                        canvas.drawRect(backboradDstRect, mBlackPaint);
                    }
                    canvas.setDrawFilter(setfilFlagsDrawFilter);
                    canvas.drawBitmap(item.getItemImage(), item.mSrcRect, item.mDstRect, mPaint);
                    canvas.setDrawFilter(remfilFlagsDrawFilter);
                }
            }
        }
        if (!mQuickDrawing) {
            // mItemIndex is counted from the first drawable child, so the placeholder count is
            // added back. With an empty list topIndex stays 0, which points at the first drawable
            // child.
            Item item = (Item) getChildAt(mPaddingLeftInItem + mStartOffsetInItem + topIndex);
            if (item != null) {
                if (item.mTitle != null) {
                    // Titles longer than 12 characters keep 10 characters plus "...", so a
                    // 15-character title prints as 13 characters. The text is centred on the image
                    // and placed 30 px plus the text padding below its bottom.
                    canvas.drawText((item.mTitle.length() > TITLE_MAX_CHAR ? (item.mTitle.substring(0, TITLE_MAX_CHAR - 2) + "...") : item
                            .mTitle), item.mDstRect.left + item.mDstRect.width() / 2, item.mDstRect.bottom + mTextPadding + 30.0f, mPaint);
                }
            }
        }
    }
    
    /**
     * Only a change from quick to normal posts a redraw, so that frames and titles appear;
     * switching into quick mode waits for the next redraw from elsewhere.
     */
    public void setDrawingMode(boolean quickDrawing) {
        boolean isQuickDrawingChanged = false;
        if (quickDrawing != mQuickDrawing) {
            mQuickDrawing = quickDrawing;
            if (!mQuickDrawing) {
                isQuickDrawingChanged = true;
            }
        }
        if (isQuickDrawingChanged) {
            postInvalidate();
        }
    }
    
    /**
     * The same 480 shift used in dispatchDraw, so rX(K * item width) is the breakpoint where an
     * item sits K widths past the scroll.
     */
    public float rX(float rX) {
        return rX + 480;
    }

    /**
     * The window is the one dispatchDraw uses, left unclamped; negative indices are skipped, and
     * getChildAt gives null past the last child. If nothing is hit, MAX_VALUE comes back and
     * getChildAt on it yields null, so callers do nothing.
     */
    public int getRegionIndex(Point point) {
        int leftStartOffset = 1 * mItemWidth;
        int placeholderCount = mPaddingLeftInItem + mStartOffsetInItem;

        int scrollX = mItemSwitchViewer.getScrollX();

        int targetDirectEndPoint = (scrollX - leftStartOffset) / mItemWidth + placeholderCount;
        int windowStart = -MAX_VALUE;
        int windowEnd = -MAX_VALUE;
        if(mFocusDirection == 0) {
            windowStart = targetDirectEndPoint - SLIDING_WINDOW_BACKWARD_LF;
            windowEnd = targetDirectEndPoint + SLIDING_WINDOW_FORWARD_LF;
        } else {
            windowStart = targetDirectEndPoint - SLIDING_WINDOW_BACKWARD_RF;
            windowEnd = targetDirectEndPoint + SLIDING_WINDOW_FORWARD_RF;
        }

        int targetIndex = MAX_VALUE;

        for (int i = windowStart; i <= windowEnd; i++) {
            Item item = (Item) getChildAt(i);
            if (item != null && i >= 0) {
                // The edges are strict, so a point exactly on an item's border does not count as
                // inside it.
                if (point.x > item.mDstRect.left && point.x < item.mDstRect.right
                        && point.y > item.mDstRect.top && point.y < item.mDstRect.bottom) {
                    // Among overlapping hits, the index nearest the target wins; on a tie the
                    // lower index stays, because the test is strict.
                    if (Math.abs(i - targetDirectEndPoint) < Math.abs(targetIndex
                            - targetDirectEndPoint)) {
                        targetIndex = i;
                    }
                }
            }
        }

        return targetIndex;
    }

    /**
     * Returns the rect in rX-shifted coordinates, with only its left edge shifted: x follows the
     * direction's curve of outerX, then y, width and height are read off the control points at
     * that x.
     */
    public Rect getScaleRect(int outerX) {
        int inX = outerX - 480;
        Rect rect =  new Rect();
        float retX, retY, retW, retH;
        retX = retY = retW = retH = 0f;
        int mWidth = mItemWidth;
        
        float POINT_X0 = mFocusDirection == 0 ? POINT_X0_LF : POINT_X0_RF;
        float POINT_X1 = mFocusDirection == 0 ? POINT_X1_LF : POINT_X1_RF;
        float POINT_X2 = mFocusDirection == 0 ? POINT_X2_LF : POINT_X2_RF;
        float POINT_X3 = mFocusDirection == 0 ? POINT_X3_LF : POINT_X3_RF;
        float POINT_X4 = mFocusDirection == 0 ? POINT_X4_LF : POINT_X4_RF;
        float POINT_X5 = mFocusDirection == 0 ? POINT_X5_LF : POINT_X5_RF;

        float POINT_Y0 = mFocusDirection == 0 ? POINT_Y0_LF : POINT_Y0_RF;
        float POINT_Y1 = mFocusDirection == 0 ? POINT_Y1_LF : POINT_Y1_RF;
        float POINT_Y2 = mFocusDirection == 0 ? POINT_Y2_LF : POINT_Y2_RF;
        float POINT_Y3 = mFocusDirection == 0 ? POINT_Y3_LF : POINT_Y3_RF;
        float POINT_Y4 = mFocusDirection == 0 ? POINT_Y4_LF : POINT_Y4_RF;
        float POINT_Y5 = mFocusDirection == 0 ? POINT_Y5_LF : POINT_Y5_RF;

        float POINT_W0 = mFocusDirection == 0 ? POINT_W0_LF : POINT_W0_RF;
        float POINT_W1 = mFocusDirection == 0 ? POINT_W1_LF : POINT_W1_RF;
        float POINT_W2 = mFocusDirection == 0 ? POINT_W2_LF : POINT_W2_RF;
        float POINT_W3 = mFocusDirection == 0 ? POINT_W3_LF : POINT_W3_RF;
        float POINT_W4 = mFocusDirection == 0 ? POINT_W4_LF : POINT_W4_RF;
        float POINT_W5 = mFocusDirection == 0 ? POINT_W5_LF : POINT_W5_RF;

        float POINT_H0 = mFocusDirection == 0 ? POINT_H0_LF : POINT_H0_RF;
        float POINT_H1 = mFocusDirection == 0 ? POINT_H1_LF : POINT_H1_RF;
        float POINT_H2 = mFocusDirection == 0 ? POINT_H2_LF : POINT_H2_RF;
        float POINT_H3 = mFocusDirection == 0 ? POINT_H3_LF : POINT_H3_RF;
        float POINT_H4 = mFocusDirection == 0 ? POINT_H4_LF : POINT_H4_RF;
        float POINT_H5 = mFocusDirection == 0 ? POINT_H5_LF : POINT_H5_RF;

        float PointRx0 = rX(mWidth * 0);
        float PointRx1 = rX(mWidth * 1);
        float PointRx2 = rX(mWidth * 2);
        float PointRx3 = rX(mWidth * 3);
        float PointRx4 = rX(mWidth * 4);
        float PointRx5 = rX(mWidth * 5);

        // LF example: outerX = rX(225) = 705 falls between rX(150) and rX(300), so retX = 147/150
        // * 75 + 19 = 92.5; this gives y = 60.5 and width = height = 255.5, so the rect is (572,
        // 60, 827, 315).
        if (mFocusDirection == 0) {
            // The first two branches share one formula, so below rX(0) the segment from point 0 to
            // point 1 simply continues, and the last branch likewise extends the segment from
            // point 3 to point 4.
            if (outerX <= rX(mWidth * 0)) {
                retX = (POINT_X1 - POINT_X0) / (PointRx1 - PointRx0) * (outerX - PointRx0) + POINT_X0;
            } else if (outerX > rX(mWidth * 0) && outerX <= rX(mWidth * 1)) {
                retX = (POINT_X1 - POINT_X0) / (PointRx1 - PointRx0) * (outerX - PointRx0) + POINT_X0;
            } else if (outerX > rX(mWidth * 1) && outerX <= rX(mWidth * 2)) {
                retX = (POINT_X2 - POINT_X1) / (PointRx2 - PointRx1) * (outerX - PointRx1) + POINT_X1;
            } else if (outerX > rX(mWidth * 2) && outerX <= rX(mWidth * 3)) {
                retX = (POINT_X3 - POINT_X2) / (PointRx3 - PointRx2) * (outerX - PointRx2) + POINT_X2;
            } else if (outerX > rX(mWidth * 3)) {
                retX = (POINT_X4 - POINT_X3) / (PointRx4 - PointRx3) * (outerX - PointRx3) + POINT_X3;
            }
        } else {
            if (outerX <= rX(mWidth * 0)) {
                // At and below rX(150), x starts from the value at 150 (150 - 54.45 - 10.59 =
                // 84.96) and then drops linearly by half of outerX's distance below 630, which
                // joins the curve used from 150 upward.
                retX = rX(mWidth * 1) - 480;
                retX -= (float)(Math.pow( 480 - retX , 2 ) / 2000);
                retX -= (float)(Math.pow( -50 - retX , 2 ) / 2000);
                retX -= (rX(mWidth * 1) - outerX) * 0.5f;
            } else if (outerX > rX(mWidth * 0) && outerX <= rX(mWidth * 1)) {
                retX = rX(mWidth * 1) - 480;
                retX -= (float)(Math.pow( 480 - retX , 2 ) / 2000);
                retX -= (float)(Math.pow( -50 - retX , 2 ) / 2000);
                retX -= (rX(mWidth * 1) - outerX) * 0.5f;
            } else if (outerX > rX(mWidth * 1) && outerX <= rX(mWidth * 2)) {
                // inX is the position relative to the scroll. For example, inX 300 gives 300 -
                // 16.2 = 283.8, then 283.8 - 55.71 = 228.09. The second term uses the already
                // reduced value, so the order of the two subtractions matters.
                retX = inX;
                retX -= (float)(Math.pow( 480 - retX , 2 ) / 2000);
                retX -= (float)(Math.pow( -50 - retX , 2 ) / 2000);
            } else if (outerX > rX(mWidth * 2) && outerX <= rX(mWidth * 3)) {
                retX = inX;
                retX -= (float)(Math.pow( 480 - retX , 2 ) / 2000);
                retX -= (float)(Math.pow( -50 - retX , 2 ) / 2000);
            } else if (outerX > rX(mWidth * 3)) {
                retX = inX;
                retX -= (float)(Math.pow( 480 - retX , 2 ) / 2000);
                retX -= (float)(Math.pow( -50 - retX , 2 ) / 2000);
            }
        }
        float retLeft = rX(retX);
        // top, width and height follow the mapped position, not the raw one
        if (retX <= POINT_X1) {
            retY = (POINT_Y1 - POINT_Y0) / (POINT_X1 - POINT_X0) * (retX - POINT_X0) + POINT_Y0;
            retW = (POINT_W1 - POINT_W0) / (POINT_X1 - POINT_X0) * (retX - POINT_X0) + POINT_W0;
            retH = (POINT_H1 - POINT_H0) / (POINT_X1 - POINT_X0) * (retX - POINT_X0) + POINT_H0;
        }
        // The four tests split retX into disjoint ranges because X1 < X2 < X3 in both tables, so
        // exactly one of them sets y, width and height; below X1 and above X3 the end segments are
        // extended.
        if (retX > POINT_X1 && retX <= POINT_X2) {
            retW = (POINT_W2 - POINT_W1) / (POINT_X2 - POINT_X1) * (retX - POINT_X1) + POINT_W1;
            retH = (POINT_H2 - POINT_H1) / (POINT_X2 - POINT_X1) * (retX - POINT_X1) + POINT_H1;
            retY = (POINT_Y2 - POINT_Y1) / (POINT_X2 - POINT_X1) * (retX - POINT_X1) + POINT_Y1;
        }
        if (retX > POINT_X2 && retX <= POINT_X3) {
            retW = (POINT_W3 - POINT_W2) / (POINT_X3 - POINT_X2) * (retX - POINT_X2) + POINT_W2;
            retH = (POINT_H3 - POINT_H2) / (POINT_X3 - POINT_X2) * (retX - POINT_X2) + POINT_H2;
            retY = (POINT_Y3 - POINT_Y2) / (POINT_X3 - POINT_X2) * (retX - POINT_X2) + POINT_Y2;
        }
        if (retX > POINT_X3) {
            retW = (POINT_W4 - POINT_W3) / (POINT_X4 - POINT_X3) * (retX - POINT_X3) + POINT_W3;
            retH = (POINT_H4 - POINT_H3) / (POINT_X4 - POINT_X3) * (retX - POINT_X3) + POINT_H3;
            retY = (POINT_Y4 - POINT_Y3) / (POINT_X4 - POINT_X3) * (retX - POINT_X3) + POINT_Y3;
        }


        // Each value is truncated separately, so width and height lose their fractions
        // independently of left and top.
        rect.left = (int)(retLeft);
        rect.top =  (int)(retY);
        rect.right = rect.left + (int)(retW);
        rect.bottom = rect.top + (int)(retH);
        return rect;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event's coordinates are kept, because onClick and onLongClick receive no position
        // and read these fields instead.
        mLastTouchEventX = ev.getX();
        mLastTouchEventY = ev.getY();

        // The hit test and onMouseUp run before the event goes to super, so onMouseUp comes before
        // any click that the same release triggers.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mLastTouchEventX >= 0) {
                Point point = new Point();
                point.x = (int) mLastTouchEventX;
                point.y = (int) mLastTouchEventY;
                Item item = (Item) getChildAt(getRegionIndex(point));
                if (item != null) {
                    if (mInteractionCallback != null) {
                        mInteractionCallback.onMouseUp(item);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (mLastTouchEventX >= 0) {
            Point point = new Point();
            point.x = (int) mLastTouchEventX;
            point.y = (int) mLastTouchEventY;
            Item item = (Item) getChildAt(getRegionIndex(point));
            if (item != null) {
                if (mInteractionCallback != null) {
                    mInteractionCallback.onItemClick(item);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mLastTouchEventX >= 0) {
            Point point = new Point();
            point.x = (int) mLastTouchEventX;
            point.y = (int) mLastTouchEventY;
            Item item = (Item) getChildAt(getRegionIndex(point));
            if (item != null) {
                if (mInteractionCallback != null) {
                    mInteractionCallback.onItemLongClick(item);
                }
            }
        }
        // Returning true consumes the long press, so the release that follows does not also
        // trigger onClick.
        return true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int itemsCount = getChildCount();
        
        // Width is two extra item widths past the children, for example 10 children give
        // (10+2)*150 = 1800; height is fixed at 800, replacing whatever super.onMeasure set.
        int xmesure = (itemsCount + 2) * mItemWidth;
        int ymesure = 800;
        
        setMeasuredDimension(xmesure, ymesure); 
    }
    
}
