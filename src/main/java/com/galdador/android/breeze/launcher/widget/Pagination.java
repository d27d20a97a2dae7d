/*
 * Shows a horizontal strip of PageNumber views, one per AppMenu page, placed at the bottom of the
 * menu in the info bar band. updatePagesSize adds or removes numbers to match the page count,
 * highlights the current one and relayouts. setTextSizeAndWidth switches every number between
 * normal and hovered sizes. updateLayoutParams derives the strip's width and x from the first
 * number's width and reapplies mParams.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.Define;

class Pagination extends LinearLayout {
	public static final String TAG = "Pagination: ";
	AbsoluteLayout.LayoutParams mParams;
	AppMenu mAppMenu;
	Context mContext;
	
	public Pagination(Context context, AppMenu appMenu) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// The y offset puts the strip's bottom at the menu's bottom; updateLayoutParams later
		// replaces the width.
		mParams = new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Shell.define.APPMENU_INFOBAR_HEIGHT, 0, Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HEIGHT);
		// With no children yet, this call changes nothing.
		updateLayoutParams();
		mAppMenu = appMenu;
		mContext = context;
		// Needs mAppMenu and mContext, which are set just above.
		updatePagesSize();
	}
	
	public void uninit()
	{
		removeAllViews();
	}
	
	@Override
    public void dispatchDraw(Canvas canvas) {    	
    	super.dispatchDraw(canvas);
    }
	
	void setCurrentPage(int newPage) {
		int count = getChildCount();
		// An out-of-range page is only logged, and no colours change.
		if (newPage >= 0 && newPage < getChildCount()) {
			for (int i = 0; i < count; i++) {
				TextView num = (TextView) getChildAt(i);
				if (i == newPage) {
					// The focused color is opaque white; the other numbers get the same dimmed
					// color new numbers start with.
					num.setTextColor(Define.APPMENU_PAGINATION_FOCUSED_PAGE_COLOR);
					
				} else {
					num.setTextColor(Define.APPMENU_PAGINATION_UNFOCUSED_PAGE_COLOR);
				}
			}
			
		} else {
			Log.w("AcerLauncher", TAG + "setCurrentPageIndex = " + newPage + " is out of bound (page count = " + count + ")");
		}
    }
	
	public void setTextSizeAndWidth(float textSize, int textWidth) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			PageNumber number = (PageNumber) getChildAt(i);
			number.setTextSize(textSize);
			number.mParams.width = textWidth;
			number.setLayoutParams(number.mParams);
		}
		
		// The strip's width depends on each number's width, so it is recomputed after resizing.
		updateLayoutParams();
	}
	
	void updateLayoutParams() {
		PageNumber number = (PageNumber) getChildAt(0);
		if (number != null) {
			// The first number's width picks the mode; any width other than the normal one is
			// treated as hovered.
			if (number.mParams.width == Shell.define.APPMENU_PAGINATION_TEXT_WIDTH) {
				// Example: screen 480, 5 pages, width 40 gives width 200 and x 140.
				mParams.width = getChildCount() * Shell.define.APPMENU_PAGINATION_TEXT_WIDTH;
				mParams.x = (Shell.define.SCREEN_WIDTH - mParams.width) / 2;
				
			} else {
				mParams.width = getChildCount() * Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH;
				if (mParams.width < Shell.define.SCREEN_WIDTH) {
					mParams.x = (Shell.define.SCREEN_WIDTH - mParams.width) / 2;
				} else {
					// center the current page number, clamped to the screen edges
					mParams.x = (Shell.define.SCREEN_WIDTH - Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH) / 2 - mAppMenu.mCurrentPageIndex * Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH;
					// Example: screen 480, hovered width 80, 10 pages gives width 800. Page 0
					// gives x 200, clamped to 0; page 9 gives -520, clamped to -320.
					if (mParams.width > Shell.define.SCREEN_WIDTH) {
						if (mParams.x > 0) {
							mParams.x = 0;
							
						} else if (mParams.x < Shell.define.SCREEN_WIDTH - mParams.width) {
							mParams.x = Shell.define.SCREEN_WIDTH - mParams.width;
						}
					}
				}
			}
			
			super.setLayoutParams(mParams);
		}
		
	}
	
	public void updatePagesSize() {
		int newSize = mAppMenu.getNumberOfPages();
		int oldSize = getChildCount();
		
		if (newSize > oldSize) {
			for (int i = oldSize; i < newSize; i++) {
				PageNumber pageNumber =new PageNumber(mContext, mAppMenu);
				pageNumber.setNumber(i + 1);
				
				pageNumber.setTextColor(Define.APPMENU_PAGINATION_UNFOCUSED_PAGE_COLOR);
				// The first number keeps its default text size; the others take the normal or
				// hovered size depending on whether the strip is info-bar height.
				if(i != 0) {
					if (mParams.height == Shell.define.APPMENU_INFOBAR_HEIGHT) {
						pageNumber.setTextSize(Shell.define.APPMENU_PAGINATION_TEXT_SIZE);
						
					} else {
						pageNumber.setTextSize(Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_SIZE);
					}
				}
				
				addView(pageNumber);
			}
			
		} else {
			// Removing from the end keeps the remaining numbers' 1-based labels correct.
			for (int i = oldSize; i > newSize; i--) {
				removeViewAt(i - 1);
			}
		}
		
		// If the current page is beyond the new count, setCurrentPage only logs.
		setCurrentPage(mAppMenu.mCurrentPageIndex);
		updateLayoutParams();
	}
}
