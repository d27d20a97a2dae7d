/*
 * Vertical linear container that init sizes to wrap its content and uninit empties.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class DragAreaLayout extends LinearLayout {

	static final String TAG = "DragAreaLayout: ";	
	LinearLayout.LayoutParams mDragAreaLayoutParams;
	
	public DragAreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(Context context, SideBar sideBar) {
		setOrientation(LinearLayout.VERTICAL);
		// Replaces any layout params given through the XML attributes with wrap-content ones.
		mDragAreaLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(mDragAreaLayoutParams);	
	}	
	
	public void uninit() {
		removeAllViews();
	}
	
}
