package com.galdador.android.breeze.launcher.personalization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical scroller that arbitrates horizontal vs vertical drags.
 */
public class MainScrollView extends ScrollView {
	/**
	 * Pixels a finger must travel from the down point before the drag direction is decided.
	 */
	private static final float DRAG_MOVE_THRESHOLD = 30.0f;
	
	/**
	 * Dispatch mode for handling touch & drag events.
	 * Event to be handled by the parent.
	 * Event to be handled by the child.
	 */
	private static int DISPATCH_TO_UNKNOWN = 0;
	private static int DISPATCH_TO_PARENT = 1;
	private static int DISPATCH_TO_CHILD = 2;
	private int mDispatchMode = DISPATCH_TO_UNKNOWN;
	
	private float mDownRawX;
	private float mDownRawY;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * Touch & drag event is handled by the children if they are inside the scroll view.
	 * Conditions are checked to decide who should handle the touch & drag event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates, so scrolling this view does not shift the reference
				// point.
				mDownRawX = ev.getRawX();
				mDownRawY = ev.getRawY();
				// Each new gesture starts undecided.
				mDispatchMode = DISPATCH_TO_UNKNOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDispatchMode == DISPATCH_TO_UNKNOWN) {
					/* unknown dispatch mode. is it to parent or to child? */
					if (Math.abs(ev.getRawX() - mDownRawX) > DRAG_MOVE_THRESHOLD) {
						mDispatchMode = DISPATCH_TO_CHILD;
						break;
					} else if (Math.abs(ev.getRawY() - mDownRawY) > DRAG_MOVE_THRESHOLD) {
						mDispatchMode = DISPATCH_TO_PARENT;
					}
					break;
				}
				
				if (mDispatchMode == DISPATCH_TO_PARENT) {
				    /* swap down event and move event */
				    MotionEvent downEvent = MotionEvent.obtain(ev);
				    downEvent.setAction(MotionEvent.ACTION_DOWN);
				    onTouchEvent(downEvent); /* send down event to onTouchEvent() */
				    return true; /* hide original move event from the child */
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		
	    return false;
	}
}
