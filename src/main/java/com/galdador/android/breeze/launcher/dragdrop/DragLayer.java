/*
 * Root view of the Shell screen, used both for touch tracking and for drags. dispatchTouchEvent
 * swallows events while the Shell has user input locked. Otherwise it records the latest point and
 * feeds the shared velocity tracker, and without a drag it passes the event to the children.
 * startDrag snapshots the dragged view into an enlarged bitmap and turns on drag mode. In drag
 * mode, moves drive enter, over and exit on the DropTarget under the finger, and up drives the
 * drop, then endDrag informs the source and each DragListener.
 */
package com.galdador.android.breeze.launcher.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.util.Define;

import java.util.ArrayList;

/**
 * Root view of Shell's screen. It feeds one velocity tracker with every gesture for the views
 * below, and runs icon drags: once startDrag is called it takes the rest of the gesture, draws the
 * floating image at the finger and asks the DropTargets under it.
 */
public class DragLayer extends FrameLayout implements DragController {
    Shell mShell;

    /**
     * Screen x of the latest touch event, set before any drop target is asked.
     */
    public float rawTouchX;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, also while input is locked;
     * unlockTouchDown can clear it early.
     */
    private boolean mTouchDown = false;
    /**
     * One tracker serves the whole layer; it is cleared on each down and its velocity is computed
     * on up, so a reader after an up gets that gesture's speed.
     */
    private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    private ArrayList<DragListener> mListeners = new ArrayList<DragListener>();

    // latest touch point, in this view's coordinates
    private float mLastMotionX;
    private float mLastMotionY;

    private boolean mDragging = false;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DropTarget mLastDropTarget;

    // floating image, drawn centred over the dragged view's rectangle, which keeps its offset to
    // the finger
    private Bitmap mDragBitmap;
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    private int mDragViewWidth;
    private int mDragViewHeight;
    private Paint mDragPaint = new Paint();

    /**
     * Scratch arrays reused on every event; mDropCoordinates only holds the point for the target
     * the latest findDropTarget returned.
     */
    private final int[] mLocation = new int[2];
    private final int[] mDropCoordinates = new int[2];
    private final int[] mExitCoordinates = new int[2];

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(Define.DRAG_ITEM_ALPHA);
    }

    public void setShell(Shell shell) {
        mShell = shell;
    }

    public boolean isTouchDown() {
        return mTouchDown;
    }

    public void unlockTouchDown() {
        mTouchDown = false;
    }

    public VelocityTracker getVelocityTracker() {
        return mVelocityTracker;
    }

    /**
     * A null listener clears every listener, and a listener already present is not added twice.
     */
    public void setDragListener(DragListener l) {
        if (l == null) {
            mListeners.clear();
        } else if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeDragListener(DragListener l) {
        if (l == null) {
            mListeners.clear();
        } else {
            mListeners.remove(l);
        }
    }

    public void setDragBitmap(Bitmap bitmap) {
        mDragBitmap = bitmap;
        invalidate();
    }

    /**
     * Meant to be called during a gesture: the touch offset comes from the latest event's point,
     * and the drag then runs on that gesture's later events.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastDropTarget = null;

        // the children lose the rest of the gesture; this also clears the pressed look of v
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mLastMotionX, mLastMotionY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();

        getLocationOnScreen(mLocation);
        int layerX = mLocation[0];
        int layerY = mLocation[1];
        v.getLocationOnScreen(mLocation);
        // The finger's offset inside v is the touch point minus v's position relative to this
        // layer; a touch at 50,80 on a view whose top-left sits at 30,60 in the layer gives 20,20.
        mTouchOffsetX = mLastMotionX - (mLocation[0] - layerX);
        mTouchOffsetY = mLastMotionY - (mLocation[1] - layerY);

        mDragViewWidth = v.getWidth();
        mDragViewHeight = v.getHeight();
        mDragBitmap = null;
        // A view with no size gets no image; the drag still runs, just without the floating
        // bitmap.
        if (mDragViewWidth > 0 && mDragViewHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(mDragViewWidth, mDragViewHeight, Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            // enlarged by DRAG_SCALE_FACTOR pixels in width, keeping the aspect
            float scale = (mDragViewWidth + Define.DRAG_SCALE_FACTOR) / mDragViewWidth;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            mDragBitmap = Bitmap.createBitmap(bitmap, 0, 0, mDragViewWidth, mDragViewHeight, matrix, true);
            // createBitmap can return the source itself when the matrix changes nothing, so the
            // source is recycled only when a new bitmap came back.
            if (mDragBitmap != bitmap) {
                bitmap.recycle();
            }
        }

        // Set after the snapshot, so that the next events take the drag path; listeners hear
        // onDragStart once the layer is ready.
        mDragging = true;
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onDragStart(v, source, dragInfo, dragAction);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        // While input is locked, every event is swallowed here and the children see none; up and
        // cancel still clear the touch-down flag.
        if (mShell != null && mShell.userInputLocked) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchDown = false;
            }
            return true;
        }

        rawTouchX = ev.getRawX();
        mLastMotionX = ev.getX();
        mLastMotionY = ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            mTouchDown = true;
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
        if (action == MotionEvent.ACTION_UP) {
            mVelocityTracker.computeCurrentVelocity(Shell.define.VELOCITY_UNIT);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchDown = false;
        }

        // Without a drag the children get the event as usual; during a drag this layer consumes
        // every event.
        if (!mDragging) {
            return super.dispatchTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                invalidate();
                DropTarget target = findDropTarget((int) mLastMotionX, (int) mLastMotionY);
                // When the finger moves to another target, the old one is exited before the new
                // one is entered. The current target then gets onDragOver on every move, including
                // the first.
                if (target != mLastDropTarget) {
                    exitLastDropTarget();
                    if (target != null) {
                        target.onDragEnter(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                                (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
                    }
                    mLastDropTarget = target;
                }
                if (target != null) {
                    target.onDragOver(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                            (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                DropTarget target = findDropTarget((int) mLastMotionX, (int) mLastMotionY);
                // On up, a target that differs from the last one exits that last one first. The
                // target under the finger then gets onDragExit followed by onDrop.
                if (target != mLastDropTarget) {
                    exitLastDropTarget();
                }
                if (target != null) {
                    target.onDragExit(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                            (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
                    target.onDrop(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                            (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
                }
                mLastDropTarget = null;
                // Every DropTarget found here is a child view, so the cast holds; a null target
                // reports failure to the source.
                endDrag((View) target, target != null);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                exitLastDropTarget();
                endDrag(null, false);
                break;
            default:
                break;
        }
        return true;
    }

    private void exitLastDropTarget() {
        if (mLastDropTarget != null) {
            toLocal((View) mLastDropTarget, (int) mLastMotionX, (int) mLastMotionY, mExitCoordinates);
            mLastDropTarget.onDragExit(mDragSource, mExitCoordinates[0], mExitCoordinates[1],
                    (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
            mLastDropTarget = null;
        }
    }

    /**
     * Requires a drag in progress. The source is taken out of the field before the callbacks, and
     * the source hears onDropCompleted before each listener hears onDragEnd.
     */
    private void endDrag(View target, boolean success) {
        mDragging = false;
        DragSource source = mDragSource;
        mDragSource = null;
        mDragInfo = null;
        mDragBitmap = null;
        source.onDropCompleted(target, success);
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onDragEnd();
        }
        invalidate();
    }

    /**
     * Returns the topmost DropTarget under the point (in this view's coordinates) that accepts the
     * drag, with the point in its own coordinates left in mDropCoordinates.
     */
    private DropTarget findDropTarget(int x, int y) {
        return findDropTarget(this, x, y);
    }

    private DropTarget findDropTarget(ViewGroup container, int x, int y) {
        // The point is in the container's coordinates; adding the container's scroll and
        // subtracting each child's left and top gives the child's coordinates.
        int scrolledX = x + container.getScrollX();
        int scrolledY = y + container.getScrollY();
        // Children are tried last to first, so the one drawn on top comes first; a hidden child,
        // or one not under the point, is skipped.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int childX = scrolledX - child.getLeft();
            int childY = scrolledY - child.getTop();
            if (childX < 0 || childY < 0 || childX >= child.getWidth() || childY >= child.getHeight()) {
                continue;
            }
            // A group's descendants are searched before the group itself, so a target nested
            // inside another target wins.
            if (child instanceof ViewGroup) {
                DropTarget target = findDropTarget((ViewGroup) child, childX, childY);
                if (target != null) {
                    return target;
                }
            }
            if (child instanceof DropTarget) {
                DropTarget target = (DropTarget) child;
                // a target that refuses is passed over, and the search goes on below it
                if (target.acceptDrop(mDragSource, childX, childY, (int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo)) {
                    mDropCoordinates[0] = childX;
                    mDropCoordinates[1] = childY;
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Converts a point in this view's coordinates to the coordinates of the descendant v.
     */
    private void toLocal(View v, int x, int y, int[] out) {
        // Walks up from v to this layer, undoing findDropTarget's mapping; it stops at the root if
        // v is not inside this layer.
        while (v != this && v.getParent() instanceof View) {
            View parent = (View) v.getParent();
            x += parent.getScrollX() - v.getLeft();
            y += parent.getScrollY() - v.getTop();
            v = parent;
        }
        out[0] = x;
        out[1] = y;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            // The image goes where the dragged view would sit with the finger at its touch offset,
            // shifted left and up by half the size it gained, so it grows evenly around that spot;
            // 20 extra pixels of width move it 10 to the left.
            float left = mLastMotionX - mTouchOffsetX - (mDragBitmap.getWidth() - mDragViewWidth) / 2f;
            float top = mLastMotionY - mTouchOffsetY - (mDragBitmap.getHeight() - mDragViewHeight) / 2f;
            canvas.drawBitmap(mDragBitmap, left, top, mDragPaint);
        }
    }
}
