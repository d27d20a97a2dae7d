/*
 * Holds one entry of the history strip: a title, an ID, an optional bitmap, and the rectangles and
 * offset that ItemBrowser uses to place and draw it. It extends View so that ItemBrowser can keep
 * each entry as a child of its ItemsView. It implements Comparator to order entries by the size of
 * their destination rect, with z-order breaking ties. Hiding only changes what getItemImage
 * returns; the stored bitmap stays until recycleItemImage.
 */
package com.galdador.android.breeze.launcher.widget.AppHistoryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.util.Calendar;
import java.util.Comparator;

public class Item extends View implements Comparator
{
    public static final String TAG = "Item";
    ItemBrowser mAppSwitchViewer;
    /**
     * Extra horizontal shift in pixels; ItemBrowser adds it to the item's slot position and sets
     * it step by step while animating a move.
     */
    private int mHorizontalOffset = 0;
    public int mItemID = 0;
    public int mItemIndex = 0;
    public int mZAxisOrder = 0;
    public Rect mSrcRect = new Rect();
    public Rect mDstRect = new Rect();
    /**
     * Position in the browser's content in pixels, computed by ItemBrowser.addItemMain; its left
     * edge is the start point of a move animation.
     */
    public Rect mRealRect = new Rect();
    public Rect mVisibleRect = new Rect();
    public Bitmap mItemBitmap = null;
    public Object mCallbackContext = null;
    static Calendar mCalendar = Calendar.getInstance();
    public String mTitle = null;
    public String mAccessTimeWording = null;

    /**
     * Holds one of the ItemBrowser THUMBSTATUS constants; updateLoadingItemSnapshot turns LOAD
     * into FAKE.
     */
    int thumbStatus = ItemBrowser.THUMBSTATUS_NONE;
    public boolean mHide = false;

    public Item(Context context, ItemBrowser appSwitchViewer,String strTitle, Bitmap objBitmap,int itemID)
    {
        super(context);

        mSrcRect.setEmpty();
        mDstRect.setEmpty();
        mRealRect.setEmpty();
        mVisibleRect.setEmpty();

        mTitle = strTitle;
        // A null bitmap is ignored, so placeholder items built with null keep mItemBitmap null and
        // get the browser's default slot size.
        setItemImage(objBitmap);
        mItemID = itemID;
        init(context, appSwitchViewer);
    }

    private void init(Context context,ItemBrowser appSwitchViewer)
    {
        mAppSwitchViewer = appSwitchViewer;
    }
    
    public void setIndex(int index)
    {
    	mItemIndex=index;
    }

    public void setCallbackContext(Object context)
    {
        mCallbackContext = context;
    }

    public void setHorizontalOffset(int offset)
    {
        mHorizontalOffset = offset;
    }
    
	public void setHorizontalOffset(float block)
    {
    	// One block is 150 pixels, so 0.5 gives an offset of 75; fractions are truncated toward
    	// zero.
    	int offset = (int)(block*(150));
        mHorizontalOffset = offset;
    }

    public int getHorizontalOffset()
    {
        return mHorizontalOffset;
    }

    public void setItemImage(Bitmap objBitmap)
    {
    	if(objBitmap != null)
    		mItemBitmap = objBitmap;
    }

    public Bitmap getItemImage()
    {
    	// Hidden items report no image, which also makes ItemBrowser size them with the default
    	// width and height.
    	return mHide ? null:mItemBitmap;
    }


    public void hideItem(boolean hide)
    {
    	mHide = hide;
    }
    
    public void recycleItemImage()
    {
        // Clearing the field after recycling keeps getItemImage from returning a recycled bitmap.
        if (mItemBitmap != null)
        {
            mItemBitmap.recycle();
            mItemBitmap = null;
            return;
        }
    }

    @Override
    public String toString()
    {
        return "mItemIndex = " + mItemIndex + "Title = " + mTitle + "mItemID = " + mItemID + "mRealRect = " + mRealRect + "mVisibleRect = " + mVisibleRect;
    }

	public void setAccessTimeWording(long timeDiffrent)
    {
    }

	@Override
	public int compare(Object item0, Object item1) {
		// A non-Item argument throws ClassCastException. For example, a 100x200 rect and a 150x150
		// rect both sum to 300, so mZAxisOrder decides; equal sums and equal z-order give 0.
		Item i0 = (Item)item0, i1 = (Item)item1;

        int d0 = i0.mDstRect.width() + i0.mDstRect.height();
        int d1 = i1.mDstRect.width() + i1.mDstRect.height();

        if (d0 > d1) return 1;
        if (d0 < d1) return -1;

        if (d0 == d1 && i0.mZAxisOrder != i1.mZAxisOrder)
            return i0.mZAxisOrder > i1.mZAxisOrder ? 1 : -1;

        return 0;
	}
}
