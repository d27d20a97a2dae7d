package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galdador.android.breeze.launcher.R;

/**
 * A vertical drawer: the handle sits above the content and slides up from the bottom of the
 * screen, pulling the content after it. Closed, only the handle shows, lowered by
 * getBottomOffset(); open, the handle is at the top and the content under it.
 *
 * Unlike android.widget.SlidingDrawer, a touch on the handle stays with the handle's children
 * until it has moved vertically past the touch slop, so the icons on the handle get their own taps
 * and long presses. A tap on the handle does not move the drawer.
 */
public class SlidingDrawer extends ViewGroup {

    // speed the drawer animates at when it is not flung faster (dp per second)
    private static final float ANIMATION_VELOCITY = 1000f;
    // acceleration of an animation toward its end (dp per second per second)
    private static final float ANIMATION_ACCELERATION = 2000f;
    // on release, a drag faster than this opens or closes by its direction, slower by position
    private static final float FLING_VELOCITY = 150f;
    private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    private final int mHandleId;
    private final int mContentId;
    private View mHandle;
    private View mContent;

    private boolean mExpanded;
    // top of the handle while the drawer is dragged or animated
    private int mPosition;

    private final int mTouchSlop;
    private final float mAnimationVelocity;
    private final float mAnimationAcceleration;
    private final float mFlingVelocity;

    // a touch went down on the handle and has not yet moved past the touch slop
    private boolean mTouchOnHandle;
    private boolean mTracking;
    private float mDownY;
    private int mTouchDelta;
    private VelocityTracker mVelocityTracker;

    private boolean mAnimating;
    private boolean mAnimatingOpen;
    private float mAnimationPosition;
    private float mAnimatedVelocity;
    private long mAnimationLastTime;

    // 0 when idle; AppItem sets 2 while it starts an icon drag
    private int mEventDispatchStatus = 0;

    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;
    private OnDrawerScrollListener mOnDrawerScrollListener;

    public interface OnDrawerOpenListener {
        public void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        public void onDrawerClosed();
    }

    public interface OnDrawerScrollListener {
        public void onScrollStarted();

        public void onScrollEnded();
    }

    private final Runnable mAnimationStep = new Runnable() {
        public void run() {
            long now = SystemClock.uptimeMillis();
            float t = (now - mAnimationLastTime) / 1000f;
            mAnimationLastTime = now;
            mAnimationPosition += mAnimatedVelocity * t;
            mAnimatedVelocity += (mAnimatingOpen ? -mAnimationAcceleration : mAnimationAcceleration) * t;

            int target = mAnimatingOpen ? 0 : getClosedTop();
            if (mAnimatingOpen ? mAnimationPosition <= target : mAnimationPosition >= target) {
                endMoving(mAnimatingOpen);
            } else {
                moveHandle((int) mAnimationPosition);
                postDelayed(this, ANIMATION_FRAME_DURATION);
            }
        }
    };

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer);
        mHandleId = a.getResourceId(R.styleable.SlidingDrawer_android_handle, 0);
        mContentId = a.getResourceId(R.styleable.SlidingDrawer_android_content, 0);
        a.recycle();

        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mAnimationVelocity = ANIMATION_VELOCITY * density;
        mAnimationAcceleration = ANIMATION_ACCELERATION * density;
        mFlingVelocity = FLING_VELOCITY * density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        // the content fills what the handle leaves of the drawer when open
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - mHandle.getMeasuredHeight(), MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top;
        if (mTracking || mAnimating)
            top = mPosition;
        else
            top = mExpanded ? 0 : getClosedTop();

        int handleBottom = top + mHandle.getMeasuredHeight();
        mHandle.layout(0, top, mHandle.getMeasuredWidth(), handleBottom);
        mContent.layout(0, handleBottom, mContent.getMeasuredWidth(), handleBottom + mContent.getMeasuredHeight());
    }

    /**
     * Top of the handle when closed: at the bottom of the drawer, lowered by getBottomOffset().
     */
    private int getClosedTop() {
        return getHeight() - mHandle.getMeasuredHeight() + getBottomOffset();
    }

    /**
     * How far the closed handle is lowered below the bottom of the drawer.
     */
    public int getBottomOffset() {
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);

        // the gesture is over: an icon drag it started no longer holds the drawer back
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            mEventDispatchStatus = 0;

        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        watchHandleTouch(ev);
        return mTracking;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTracking) {
            // No child took the touch (the status bar, the gaps of the dock): it is watched here,
            // kept as long as it started on the handle.
            watchHandleTouch(ev);
            return mTouchOnHandle || mTracking;
        }

        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            moveHandle((int) ev.getY() - mTouchDelta);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTracking = false;
            mVelocityTracker.computeCurrentVelocity(1000);
            float velocity = mVelocityTracker.getYVelocity();
            mVelocityTracker.recycle();
            mVelocityTracker = null;

            // A fast drag goes the way it was flung; a slow one to the nearer end.
            boolean open;
            if (Math.abs(velocity) > mFlingVelocity)
                open = velocity < 0;
            else
                open = mPosition < getClosedTop() / 2;
            animateTo(open, velocity);
            break;
        }
        return true;
    }

    /**
     * Follows a touch that went down on the handle and starts tracking it once it has moved
     * vertically past the touch slop. Nothing is tracked while the drawer animates or an icon
     * drag holds the event dispatch status.
     */
    private void watchHandleTouch(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchOnHandle = mEventDispatchStatus == 0 && !mAnimating
                    && y >= mHandle.getTop() && y < mHandle.getBottom();
            if (mTouchOnHandle) {
                mDownY = y;
                if (mVelocityTracker == null)
                    mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mTouchOnHandle && mEventDispatchStatus != 0)
                mTouchOnHandle = false;
            if (mTouchOnHandle) {
                mVelocityTracker.addMovement(ev);
                if (Math.abs(y - mDownY) > mTouchSlop) {
                    mTouchOnHandle = false;
                    mTracking = true;
                    mTouchDelta = (int) mDownY - mHandle.getTop();
                    startMoving();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchOnHandle = false;
            break;
        }
    }

    private void startMoving() {
        mPosition = mHandle.getTop();
        if (mOnDrawerScrollListener != null)
            mOnDrawerScrollListener.onScrollStarted();
    }

    private void moveHandle(int top) {
        top = Math.max(0, Math.min(top, getClosedTop()));
        int delta = top - mHandle.getTop();
        mPosition = top;
        mHandle.offsetTopAndBottom(delta);
        mContent.offsetTopAndBottom(delta);
        invalidate();
    }

    private void animateTo(boolean open, float velocity) {
        mAnimating = true;
        mAnimatingOpen = open;
        mAnimationPosition = mPosition;
        float speed = Math.max(Math.abs(velocity), mAnimationVelocity);
        mAnimatedVelocity = open ? -speed : speed;
        mAnimationLastTime = SystemClock.uptimeMillis();
        removeCallbacks(mAnimationStep);
        postDelayed(mAnimationStep, ANIMATION_FRAME_DURATION);
    }

    private void endMoving(boolean open) {
        stopAnimation();
        if (open)
            openDrawer();
        else
            closeDrawer();
        requestLayout();
        invalidate();
        if (mOnDrawerScrollListener != null)
            mOnDrawerScrollListener.onScrollEnded();
    }

    private void stopAnimation() {
        mAnimating = false;
        removeCallbacks(mAnimationStep);
    }

    private void openDrawer() {
        if (mExpanded)
            return;
        mExpanded = true;
        if (mOnDrawerOpenListener != null)
            mOnDrawerOpenListener.onDrawerOpened();
    }

    private void closeDrawer() {
        if (!mExpanded)
            return;
        mExpanded = false;
        if (mOnDrawerCloseListener != null)
            mOnDrawerCloseListener.onDrawerClosed();
    }

    /**
     * Opens the drawer at once, without animation.
     */
    public void open() {
        stopAnimation();
        openDrawer();
        requestLayout();
        invalidate();
    }

    /**
     * Closes the drawer at once, without animation.
     */
    public void close() {
        stopAnimation();
        closeDrawer();
        requestLayout();
        invalidate();
    }

    public void animateOpen() {
        startMoving();
        animateTo(true, 0);
    }

    public void animateClose() {
        startMoving();
        animateTo(false, 0);
    }

    public boolean isOpened() {
        return mExpanded;
    }

    public int getEventDispatchStatus() {
        return mEventDispatchStatus;
    }

    public void setEventDispatchStatus(int status) {
        mEventDispatchStatus = status;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        mOnDrawerOpenListener = onDrawerOpenListener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        mOnDrawerCloseListener = onDrawerCloseListener;
    }

    public void setOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
        mOnDrawerScrollListener = onDrawerScrollListener;
    }
}
