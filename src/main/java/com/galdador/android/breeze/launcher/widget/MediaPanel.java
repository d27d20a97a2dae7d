/*
 * Shows a panel that rests almost off-screen at the right, leaving only a drag-out bar strip, and
 * can be dragged or flung left to open. init must run first: it creates the layout params, the
 * inflated media view, the close button and the animations. dispatchTouchEvent follows a
 * horizontal drag, picks once per gesture whether to move the panel or leave the move to the
 * children, and on release or cancel calls fling, which chooses open or close. Both run
 * mFlingAnim, and onAnimationEnd writes the translation into mParams.x, then loads or releases
 * media data for the new state.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.galdador.android.breeze.launcher.MediaPanel.MediaPanelView;
import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.animation.ChangeableAlphaAnimation;
import com.galdador.android.breeze.launcher.animation.ChangeableTranslateAnimation;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.Utils;

public class MediaPanel extends AbsoluteLayout implements AnimationListener {

    private static final String TAG = "MediaPanel: ";

    /**
     * Gesture modes, fixed at the first qualifying move of each gesture: MOVING drags the panel,
     * SCROLLING leaves the move to the children.
     */
    static final int NONE_MODE = 0;
    static final int MOVING_MODE = 2;
    static final int SCROLLING_MODE = 1;
    /**
     * DOWN follows a press, MOVING holds while the panel is dragged, and FLING lasts from release
     * until onAnimationEnd puts it back to NORMAL.
     */
    static final int STATUS_NORMAL = 0;
    static final int STATUS_DOWN = 1;
    static final int STATUS_MOVING = 2;
    static final int STATUS_FLING = 3;

    Context mContext;
    MediaPanelView mViewBubble = null;
    Shell mShell;
    AbsoluteLayout.LayoutParams mParams;
    AbsoluteLayout.LayoutParams mMediaPanelViewParams;
    ImageView mClosePanelButton;
    private ChangeableAlphaAnimation mAlphaAnim;
    private ChangeableTranslateAnimation mFlingAnim;
    private ChangeableAlphaAnimation mShowHideAlphaAnim;
    /**
     * Raw screen x that the next drag delta is measured from. Each move that shifts the panel
     * advances it, and a drag held at the closed limit shifts it instead.
     */
    private float mLastMotionX;
    int mLastAction;
    Bitmap mDragoutBarBitmap;
    Paint mPaint;

    int mStatus = STATUS_NORMAL;
    int mMode = NONE_MODE;
    private float rawX = 0;
    private boolean mMediaDataLoaded = false;
    private boolean mEnabled = true;
    /**
     * Set only through setReady; until it is true, isVisible returns false.
     */
    private boolean mReady = false;

    public MediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, Shell shell) {
        mShell = shell;
        mContext = context;
        //create close media panel button
        mClosePanelButton = new ImageView(context);
        AbsoluteLayout.LayoutParams closeMediaPanelParams = new AbsoluteLayout.LayoutParams(
                Shell.define.MEDIAPANEL_CLOSEPANEL_WIDTH,
                Shell.define.MEDIAPANEL_CLOSEPANEL_HEIGHT,
                Shell.define.MEDIAPANEL_CLOSEPANEL_X,
                Shell.define.MEDIAPANEL_CLOSEPANEL_Y);
        // The media view is pushed right by the drag bar width, leaving a strip at the panel's
        // left where dispatchDraw paints the drag-out bitmap.
        mMediaPanelViewParams = new AbsoluteLayout.LayoutParams(
                Shell.define.MEDIAPANEL_WIDTH,
                Shell.define.MEDIAPANEL_HEIGHT,
                Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH,
                0);
        // Closed position is x = SCREEN_WIDTH - bar width, so only the bar shows. Open is x = -bar
        // width, which puts the media view at screen x 0; isOpened tests exactly that value.
        mParams = new AbsoluteLayout.LayoutParams(
                Shell.define.MEDIAPANEL_WIDTH + Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH,
                Shell.define.MEDIAPANEL_HEIGHT,
                Shell.define.SCREEN_WIDTH - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH,
                0);
        setLayoutParams(mParams);
        mClosePanelButton.setImageResource(R.drawable.btn_close_media_panel);
        mClosePanelButton.setScaleType(ImageView.ScaleType.CENTER);
        mClosePanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(0);
            }
        });

        // Reused by setAlpha and startAlphaAnimation; whenever it ends, visibility is recomputed
        // without animation.
        mAlphaAnim = new ChangeableAlphaAnimation(1, 1);
        mAlphaAnim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                updateVisibility(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mFlingAnim = new ChangeableTranslateAnimation(0, 0, 0, 0);
        mFlingAnim.setInterpolator(Utils.linearInterpolator);
        mFlingAnim.setAnimationListener(this);

        mDragoutBarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.history_drag_out);
        mPaint = new Paint();

        mViewBubble = (MediaPanelView) mShell.getLayoutInflater().inflate(R.layout.media_panel, null);
        mViewBubble.initComponent(shell);
        mViewBubble.registerMediaPanelStatus(shell);

        addView(mViewBubble, mMediaPanelViewParams);
        addView(mClosePanelButton, closeMediaPanelParams);

        // The show_media_panel preference defaults to true; when it is false the panel is hidden
        // from the start.
        SharedPreferences preferences = mContext.getSharedPreferences(
                "wallpaper_pref", Context.MODE_PRIVATE);
        mEnabled = preferences.getBoolean(
                "show_media_panel", true);
        if (!mEnabled) {
            setVisibility(INVISIBLE);
        }
    }

    public void uninit() {
        mViewBubble.destroy();
        mViewBubble.registerMediaPanelStatus(null);
        removeAllViews();
        // Clearing the listeners stops a running animation from calling back into the torn-down
        // panel.
        mAlphaAnim.setAnimationListener(null);
        mFlingAnim.setAnimationListener(null);
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnable(boolean enable) {
        // Visibility follows isVisible, not the flag alone. When hidden, the panel is also put
        // back at its closed x, so it reappears closed.
        mEnabled = enable;
        if (isVisible()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
            mParams.x = Shell.define.SCREEN_WIDTH - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH;
            setLayoutParams(mParams);
        }
    }

    @Override
    protected void dispatchDraw (Canvas canvas){
        super.dispatchDraw(canvas);
        // The bar is drawn at x 0, the visible strip, only while closed. E.g. screen height 800,
        // one dock row of 100, status bar 38 and bitmap 60 give a top of (800-100-38-60)/2 = 301.
        if(!isOpened()){
            // center the drag-out bar in the area above the dock
            int paddingTop = (Shell.define.SCREEN_HEIGHT - mShell.sideBar.dock.getVisiableRow() * Shell.define.DOCK_APPITEM_HEIGHT -
                    Define.STATUSBAR_HEIGHT - mDragoutBarBitmap.getHeight()) / 2;
            canvas.drawBitmap(mDragoutBarBitmap, 0f, paddingTop, mPaint);
        }
    }

    public void loadMediaData() {
        if (!mMediaDataLoaded) {
            mViewBubble.loadMediaData();
            mMediaDataLoaded = true;
        }
    }

    public void releaseMediaData() {
        mViewBubble.releaseMediaData();
        mMediaDataLoaded = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event passes here before the children, so the panel can take over a drag.
        mLastAction = ev.getAction();
        rawX = ev.getRawX();

        switch (mLastAction) {
        case MotionEvent.ACTION_DOWN:
            // A press resets the mode, so each gesture picks its mode afresh.
            mLastMotionX = rawX;
            mStatus = STATUS_DOWN;
            mMode = NONE_MODE;
            break;

        case MotionEvent.ACTION_MOVE:
        {
            // Once the panel is moving, every move is handled here; before that, nothing happens
            // until the finger is DRAG_MOVE_THRESHOLD from the press.
            if (mStatus == STATUS_MOVING
                || Math.abs(mLastMotionX - ev.getRawX()) >= Shell.define.DRAG_MOVE_THRESHOLD) {

                if (mMode == NONE_MODE) {
                    Log.d("AcerLauncher", TAG + "Cur task = " + mViewBubble.mSwitchViewr.getCurrentItemIndex() + ", total = " + mViewBubble.mSwitchViewr.getItemCount());
                    // the panel is only dragged when scrolling right on the first item
                    if ((mViewBubble.mSwitchViewr.getCurrentItemIndex() == 0)
                            && ((ev.getRawX() - mLastMotionX) > 0)) {
                        mMode = MOVING_MODE;
                        // cancel the gesture for the child views
                        MotionEvent evCancel = MotionEvent.obtain(ev);
                        evCancel.setAction(MotionEvent.ACTION_CANCEL);
                        // The children get a cancel so whatever they began on the press stops;
                        // later moves in this gesture return before reaching them.
                        super.dispatchTouchEvent(evCancel);
                        evCancel.recycle();
                    } else {
                        mMode = SCROLLING_MODE;
                    }
                }

                if (mMode == MOVING_MODE) {
                    // A leftward overshoot is clamped so x lands exactly on the open position,
                    // e.g. bar 20, x = -10 and delta = -30 give delta -10 and x = -20.
                    int delta = (int) (rawX - mLastMotionX);
                    if (mParams.x + delta < -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH) {
                        delta = -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH - mParams.x;
                        mLastMotionX = delta + mLastMotionX;
                    }
                    // At or past the closed position the panel stays put and the anchor moves by
                    // the remaining room instead. E.g. closed x 460, x 450 and anchor 100 give
                    // anchor 110.
                    if (mParams.x + delta > Shell.define.SCREEN_WIDTH - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH) {
                        mLastMotionX = Shell.define.SCREEN_WIDTH
                            - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH
                            - mParams.x
                            + mLastMotionX;
                    } else {
                        mLastMotionX = rawX;
                        mParams.x += delta;
                    }
                    setLayoutParams(mParams);
                    mStatus = STATUS_MOVING;
                    mShell.dndAbsLayout.hideGcfmessage();
                    // Returning true keeps these moves from the children while the panel is
                    // dragged.
                    return true;
                }
            }
            break;
        }

        case MotionEvent.ACTION_UP:
            if (mMode == MOVING_MODE
                && mStatus == STATUS_MOVING) {
                // The release speed comes from the drag layer's velocity tracker, not one owned by
                // this view.
                int velocityX = (int) mShell.dragLayer.getVelocityTracker().getXVelocity();
                mStatus = STATUS_FLING;
                fling(velocityX);
                return true;
            } else {
                mStatus = STATUS_NORMAL;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag snaps to the nearer end, as a release without speed does.
            if (mMode == MOVING_MODE
                && mStatus == STATUS_MOVING) {
                mStatus = STATUS_FLING;
                fling(0);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void fling(int velocity) {
        // An already-open panel released without speed finishes at once with a zero delta, so
        // onAnimationEnd still does its bookkeeping.
        if ((velocity == 0)
                && (mParams.x == -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH)) {
            mFlingAnim.mToXDelta = 0;
            onAnimationEnd(null);
        } else {
            boolean close;

            // A slow release closes when x / MEDIAPANEL_WIDTH rounds to non-zero, e.g. width 400:
            // x 150 rounds to 0 and opens, x 250 rounds to 1 and closes. A fast release closes
            // when moving right.
            if (Math.abs(velocity) <= Define.FLING_VELOCITY_THRESHOLD) {
                close = Math.round((float) mParams.x / Shell.define.MEDIAPANEL_WIDTH) != 0;
            } else {
                close = velocity > 0;
            }
            if (close) {
                close(velocity);
            } else {
                open(velocity);
            }
        }
    }

    /**
     * Shared by the hide and show paths; each call resets its range and listener before starting
     * it on the side bar.
     */
    ChangeableAlphaAnimation mSideBarAlphaAnim = new ChangeableAlphaAnimation(1.0f, 0.0f);
    AnimationListener mSideBarHideListener = new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The side bar is hidden only at the end, so the fade is seen first.
                mShell.sideBar.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };

    AnimationListener mSideBarShowListener = new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mShell.sideBar.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };

    void hideOtherWidget(long duration) {
        // Runs only while the side bar is visible, so a repeated call does not replay the fade.
        if ( mShell.sideBar.getVisibility() == VISIBLE ) {
            mSideBarAlphaAnim.mFromAlpha = 1.0f;
            mSideBarAlphaAnim.mToAlpha = 0f;
            mSideBarAlphaAnim.setDuration(200);
            mSideBarAlphaAnim.setInterpolator(Utils.linearInterpolator);
            mSideBarAlphaAnim.setAnimationListener(mSideBarHideListener);
            mShell.sideBar.startAnimation(mSideBarAlphaAnim);
        }
    }

    void showOtherWidget(long duration) {
        if ( mShell.sideBar.getVisibility() == INVISIBLE ) {
            mSideBarAlphaAnim.mFromAlpha = 0f;
            mSideBarAlphaAnim.mToAlpha = 1.0f;
            mSideBarAlphaAnim.setDuration(200);
            mSideBarAlphaAnim.setInterpolator(Utils.linearInterpolator);
            mSideBarAlphaAnim.setAnimationListener(mSideBarShowListener);
            mShell.sideBar.startAnimation(mSideBarAlphaAnim);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The translation only shifted drawing, so its delta is added to mParams.x to make the new
        // position stick, and the animation is then detached.
        mStatus = STATUS_NORMAL;
        mParams.x += mFlingAnim.mToXDelta;
        setLayoutParams(mParams);
        setAnimation(null);
        mShell.applicationHistory.updateVisibility(false);
        mShell.dndAbsLayout.updateDateViewVisibility(true);

        // load or release media data depending on the panel state
        if (isOpened()) {
            loadMediaData();
        } else {
            releaseMediaData();
        }
        mShell.mHintManager.hint(HintManager.ACCESS_APP_HISTORY_HINT);
        mShell.mHintManager.hint(HintManager.ACCESS_MEDIA_PANEL_HINT);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    public void open(int velocityX) {
        // Distance to the open position, negative when moving left, e.g. bar 20 and x 460 give
        // -480.
        int x = -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH - mParams.x;
        mShell.setMediaPanelClose(false);
        // A velocity that comes back as 0 falls back to FLING_NORMAL_SPEED before the division
        // below.
        velocityX = Utils.getValidVelocity(velocityX);
        if (velocityX == 0) {
            velocityX = Shell.define.FLING_NORMAL_SPEED;
        }
        // Duration in ms is distance over speed in px/s: 480 px at 1200 px/s gives 400 ms, and abs
        // drops either sign.
        long duration = Math.abs(x * 1000 / velocityX);
        mFlingAnim.mFromXDelta = 0;
        mFlingAnim.mToXDelta = x;
        mFlingAnim.setDuration(duration);
        startAnimation(mFlingAnim);

    }

    public boolean isOpened() {

        return (mParams.x == -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH);
    }

    public void close(int velocityX) {
        // Distance back to the closed position, positive when moving right and zero when already
        // closed.
        int x = Shell.define.SCREEN_WIDTH - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH - mParams.x;
        // Shell is told the new state as the animation starts, not when it ends.
        mShell.setMediaPanelClose(true);
        velocityX = Utils.getValidVelocity(velocityX);
        if (velocityX == 0) {
            velocityX = Shell.define.FLING_NORMAL_SPEED;
        }
        long duration = Math.abs(x * 1000 / velocityX);
        mFlingAnim.mFromXDelta = 0;
        mFlingAnim.mToXDelta = x;
        mFlingAnim.setDuration(duration);
        startAnimation(mFlingAnim);
    }

    @Override
    public void setAlpha(float alpha) {
        // A zero-length animation from and to one alpha. fillAfter keeps it only below full
        // opacity, and its end listener recomputes visibility.
        mAlphaAnim.mFromAlpha = alpha;
        mAlphaAnim.mToAlpha = alpha;
        mAlphaAnim.setDuration(0);
        mAlphaAnim.setFillAfter(alpha != 1);
        setAnimation(mAlphaAnim);
    }

    public void startAlphaAnimation(float fromAlpha, float toAlpha, Interpolator interpolator, long duration,
            boolean fillAfter) {
        mAlphaAnim.mFromAlpha = fromAlpha;
        mAlphaAnim.mToAlpha = toAlpha;
        mAlphaAnim.setInterpolator(interpolator);
        mAlphaAnim.setDuration(duration);
        mAlphaAnim.setFillAfter(fillAfter);
        startAnimation(mAlphaAnim);
        // The view is made visible as the fade starts; when it ends the listener recomputes
        // visibility, which can hide it again.
        setVisibility(View.VISIBLE);
    }

    public boolean isVisible() {
        // All four must hold: the preference is on, neither the side bar nor the history panel is
        // open, and setReady(true) has been called.
        return mEnabled && !mShell.sideBar.isOpened() &&
                !mShell.applicationHistory.isOpened() &&
                mReady;
    }

    public void updateVisibility(boolean withAnim) {
        boolean show = isVisible();
        boolean visible = (View.VISIBLE == getVisibility());
        // Nothing happens when the view already matches. Otherwise a fade is created lazily and
        // its direction set, or any running animation is dropped; the visibility flag changes at
        // once either way, so a fade-out runs on a view already marked INVISIBLE.
        if (show != visible) {
            if (withAnim) {
                if(mShowHideAlphaAnim == null){
                    mShowHideAlphaAnim = new ChangeableAlphaAnimation(0, 1);
                    mShowHideAlphaAnim.setInterpolator(Utils.linearInterpolator);
                    mShowHideAlphaAnim.setDuration(Define.MEDIAPANEL_SHOWHIDE_ANIMATION_DURATION);
                }
                if (show) {
                    mShowHideAlphaAnim.mFromAlpha = 0f;
                    mShowHideAlphaAnim.mToAlpha = 1f;
                }else{
                    mShowHideAlphaAnim.mFromAlpha = 1f;
                    mShowHideAlphaAnim.mToAlpha = 0f;
                }
                startAnimation(mShowHideAlphaAnim);
            } else {
                setAnimation(null);
            }
            setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void relayout() {
        int row = mShell.sideBar.dock.getVisiableRow();
        // Adds half a dock row of padding per row below two: two rows give
        // ITEM_BROWSER_TOP_PADDING, one row adds DOCK_APPITEM_HEIGHT / 2, and zero rows add a full
        // row.
        int paddingTop = Shell.define.ITEM_BROWSER_TOP_PADDING + (2 - row) * Shell.define.DOCK_APPITEM_HEIGHT /2;
        mViewBubble.mSwitchViewr.setItemBrowserPadding(0, paddingTop, 0, 0);
        mViewBubble.mSwitchViewr.invalidate();
    }

    public void setReady(boolean ready) {
        mReady = ready;
    }
    
}
