/*
 * Shows a tip bubble: a styled TextView inside a frame, plus an optional pointer image drawn
 * beside it on the left, right or bottom edge. setAncher loads the pointer's nine-patch and
 * records its size. setTextWidth stores how wide the bubble text should be. The overridden
 * setLayoutParams turns the spare frame width on the anchored side into padding. dispatchDraw then
 * paints the pointer into that padding, or below the text for the bottom anchor. Changes to anchor
 * type or text width re-run setLayoutParams through relayout, so the padding stays in sync.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.util.Utils;

public class HintView extends FrameLayout {
	
	public static final int ANCHER_NONE = 0;
	public static final int ANCHER_LEFT = 1;
	public static final int ANCHER_RIGHT = 2;
	public static final int ANCHER_BOTTOM = 3;
	
	/**
	 * Added only to the right and bottom padding of the text, so the text sits off-center toward
	 * the top-left of its background.
	 */
	public static final int ADDITIONAL_PATTDING = 3;
	
	private int mAncherType = ANCHER_NONE;
	
	private TextView mTipText;
	
	/**
	 * Width the bubble text occupies; the rest of the frame's layout width on the anchored side
	 * becomes padding that holds the pointer.
	 */
	private int mTextWidth = LayoutParams.MATCH_PARENT;
	
	private int TIP_PADDING_TOP = 13;
	private int TIP_PADDING_LEFT = 14;
	
	private static final float TIP_TEXT_SIZE = 22;
	private static final int TIP_TEXT_COLOR = Color.WHITE;
	
	private Context mContext;
	private NinePatch mAncherNinePatch;
	/**
	 * Offset of the pointer along the edge it sits on: from the top for left and right anchors,
	 * from the left for the bottom anchor. Setting it does not invalidate, so it shows on the next
	 * draw.
	 */
	private int mAncherPadding = 0;
	/**
	 * Extent of the pointer along its edge: bitmap height for side anchors, bitmap width for the
	 * bottom anchor.
	 */
	private int mAncherSize = 0;
	
	public HintView(Context context) {
		super(context);
		mContext = context;
		mTipText = new TextView(context);
		
		FrameLayout.LayoutParams tipTextParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        mTipText.setBackgroundResource(R.drawable.oobe_bg_01);
        // Both calls pass the values the fields already hold, so their guards skip all work here;
        // anchor and width take effect only through later calls with different values.
        setAncher(mAncherType);
        
        setTextWidth(mTextWidth);
        
        mTipText.setPadding(TIP_PADDING_LEFT, TIP_PADDING_TOP, TIP_PADDING_LEFT + ADDITIONAL_PATTDING, TIP_PADDING_TOP + ADDITIONAL_PATTDING);
        mTipText.setTypeface(Utils.getTypeface("font/Frutl.ttf"));
        mTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIP_TEXT_SIZE);
        mTipText.setLineSpacing(2, 1.0f);
        mTipText.setTextColor(TIP_TEXT_COLOR);
        addView(mTipText, tipTextParams);
	}
	
	public void setAncherPadding(int padding){
		mAncherPadding = padding;
	}

	public void setText(String text){
		mTipText.setText(text);
	}
	
	public void setTextWidth(int widthPx){
		if (mTextWidth != widthPx) {
        	mTextWidth = widthPx;
        	// Only side anchors derive padding from the text width; bottom and none always use
        	// zero padding.
        	if (mAncherType == ANCHER_LEFT || mAncherType == ANCHER_RIGHT) {
        		relayout();
        	}
		}
	}
	
	/**
	 * Re-applies the current params so the overridden setLayoutParams recomputes the padding. A
	 * view without params yet gets its padding when they are set.
	 */
	private void relayout(){
		if (getLayoutParams() != null)
			setLayoutParams(getLayoutParams());/* sync text width to ancher position */
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		int leftMagrin, rightMagrin;
		switch(mAncherType){
			case ANCHER_RIGHT :
				rightMagrin = params.width - mTextWidth;
				setPadding(0, 0, rightMagrin, 0);
				break;
			case ANCHER_LEFT :
				leftMagrin = params.width - mTextWidth;
				setPadding(leftMagrin, 0, 0, 0);
				break;
			case ANCHER_BOTTOM :
			case ANCHER_NONE :
			default:
				setPadding(0, 0, 0, 0);
				break;
		}
		super.setLayoutParams(params);
	}
	
	/**
	 * Does nothing when the type is unchanged. Otherwise it decodes the pointer bitmap for the
	 * side, builds a nine-patch from its chunk and recomputes the padding.
	 */
	public void setAncher(int type){
		if (type != mAncherType) {
			mAncherType = type;
			Bitmap ancherBitmap = null;
			switch(mAncherType){
				case ANCHER_LEFT:
					ancherBitmap = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.oobe_bg_03);
					mAncherSize = ancherBitmap.getHeight();
					break;
				case ANCHER_RIGHT:
					ancherBitmap = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.oobe_bg_04);
					mAncherSize = ancherBitmap.getHeight();
					break;
				case ANCHER_BOTTOM:
					ancherBitmap = BitmapFactory.decodeResource(mContext.getResources(),
							R.drawable.oobe_bg_02);
					mAncherSize = ancherBitmap.getWidth();
					break;
			}
			// For ANCHER_NONE the previous nine-patch is kept, but dispatchDraw skips drawing it.
			if (mAncherType != ANCHER_NONE) {
				mAncherNinePatch = new NinePatch(ancherBitmap, ancherBitmap.getNinePatchChunk(), null);
			}
			relayout();
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The pointer is painted after the children, so it lies on top of the text background
		// where they overlap.
		super.dispatchDraw(canvas);
		if (mAncherType != ANCHER_NONE) {
			Rect rect = new Rect();
			switch (mAncherType) {
			// Left pointer fills the frame's left padding, from x 0 up to where the text view
			// begins.
			case ANCHER_LEFT:
				rect.left = 0;
				rect.right = mTipText.getLeft();
				rect.top = mAncherPadding;
				rect.bottom = mAncherPadding + mAncherSize;
				break;
			case ANCHER_RIGHT:
				rect.right = getWidth();
				// Right pointer starts 9 px past the text's content edge inside its right padding
				// and runs to the frame's right edge.
				rect.left = mTipText.getWidth() - mTipText.getPaddingRight() + 9;
				rect.top = mAncherPadding;
				rect.bottom = mAncherPadding + mAncherSize;
				break;
			case ANCHER_BOTTOM:
				rect.left = mAncherPadding;
				// Bottom pointer starts 6 px below the text's content area and runs to the frame's
				// bottom.
				rect.top = mTipText.getHeight() - mTipText.getPaddingBottom() + 6;
				rect.right = mAncherPadding + mAncherSize;
				rect.bottom = getHeight();
				break;
			}
			mAncherNinePatch.draw(canvas, rect);
		}		
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mTipText.setOnClickListener(l);
	}

}
