/*
 * Full-screen launcher layer that hosts the home-screen clock and slides the application history
 * and media panel in and out with horizontal drags and flings. It also draws an album-art
 * background with its mirror, and paints a task dragged out of the application history over a
 * trash-can target. Touches reach dispatchTouchEvent first, which records raw coordinates for the
 * drag overlay and ends task drags on release. They then reach onTouchEvent, where a state machine
 * (normal, down, moving, fling) picks a panel from the first move and passes the release velocity
 * to fling, whose animation end listeners commit the final position and reset the state. Each
 * panel change calls updateDateViewVisibility so the clock shows only while nothing is open, and
 * init must run first because almost every method reaches the panels through the Shell it stores.
 */
package com.galdador.android.breeze.launcher.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.animation.ChangeableAlphaAnimation;
import com.galdador.android.breeze.launcher.animation.ChangeableTranslateAnimation;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.Utils;

/**
 * Owns the album bitmap handed to setAlbumBitmap and the mirror made from it, recycling both when
 * replaced. It decodes the drag overlay bitmaps lazily on first draw and decodes them again if
 * found recycled.
 */
public class DndAbsoluteLayout extends AbsoluteLayout {
    /**
     * Prefix added to every log message this class writes.
     */
    public final static String TAG = "DndAbsoluteLayout: ";
    /**
     * Message code posted to mHandler on each press; it fires after the long-press delay unless a
     * move past the threshold, a release, a cancel or another action removes it first.
     */
    public static final int HOVER_EVENT = 1;
    
    /**
     * Which panel the current gesture moves; reset to none on each press and fixed by the
     * direction of the first move past the drag threshold.
     */
    private static final int DRAG_TARGET_NONE = 0;
    private static final int DRAG_TARGET_APP_HISTORY = 1;
    private static final int DRAG_TARGET_MEDIA_PANEL = 2;
    private int mDragTarget = DRAG_TARGET_NONE;
    
    /**
     * Clock preference; isDateViewVisible combines it with the panel states, so it is only one of
     * the conditions for showing dateView.
     */
    private boolean mClockViewEnabled = false;
    public DateView dateView;
    private ChangeableAlphaAnimation mAlphaAnim;

    /**
     * Gesture states for onTouchEvent: DOWN after a press, MOVING once a move passes the
     * threshold, FLING while a settle animation runs, NORMAL otherwise. While FLING every touch is
     * swallowed until an end listener, or fling's already-settled branch, resets it.
     */
    static final int STATUS_NORMAL = 0;
    static final int STATUS_DOWN = 1;
    static final int STATUS_MOVING = 2;
    static final int STATUS_FLING = 3;
    
    int mStatus = STATUS_NORMAL;
    
    private ApplicationHistory mAppHistory;
    private MediaPanel mMediaPanel;
    /**
     * Reusable settle animation for the application history; each fling rewrites its deltas and
     * duration, and the end listener reads mToXDelta back, so those values must stay unchanged
     * while it runs.
     */
    ChangeableTranslateAnimation mAppHistoryFlingAnim;
    /**
     * Set after the first press scrolls the task list fully right, so that scroll happens once per
     * layout instance.
     */
    boolean mAppHistoryFullScrolled = false;
    /**
     * Same reuse contract as mAppHistoryFlingAnim, for the media panel.
     */
    ChangeableTranslateAnimation mMediaPanelFlingAnim;
    
    /**
     * Drag anchor in raw screen coordinates; onTouchEvent moves it after each applied step, so
     * deltas are incremental rather than measured from the press.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    
 // Albumart Resources
    private Bitmap mAlbumBitmap;
    /**
     * Reflection drawn below the album art, created from mAlbumBitmap in setAlbumBitmap and
     * recycled together with it.
     */
    private Bitmap mAlbumMirrorBitmap;
    /**
     * Source and destination rectangles for the art and its mirror, computed once per bitmap in
     * setAlbumBitmap and reused by every dispatchDraw.
     */
    private Rect mAlbumSrcRect = new Rect();
    private Rect mAlbumDstRect = new Rect();
    private Rect mAlbumMirrorSrcRect = new Rect();
    private Rect mAlbumMirrorDstRect = new Rect();
    
    private Paint mPaint = new Paint();
    
    /**
     * Scratch rectangles for the dragged task's bitmap, refilled on every frame from its size and
     * the touch point.
     */
    private Rect mDraggedTaskSrcRect = new Rect();
    private Rect mDraggedTaskDstRect = new Rect();
    private Bitmap mDragHistoryBg = null;
    private Bitmap mDragFocusedHistoryBg = null;
    private Bitmap mHistoryTrashCanBmp = null;
    private Bitmap mHistoryFocusedTrashCanBmp = null;
    /**
     * Trash-can bounds built in init from the same defines that dispatchDraw uses directly for its
     * hover test.
     */
    Rect mTrashCanRect;
    
    /**
     * Recomputed on every drag frame in dispatchDraw; endDrag reads the last value to decide
     * whether the released task is deleted.
     */
    private boolean trashCanHovered = false;
    /**
     * Latest raw screen position of any touch, stored by dispatchTouchEvent and used to centre the
     * dragged task overlay.
     */
    private float rawX;
    private float rawY;
    
    private FrameLayout.LayoutParams mParams;
    Shell mShell;
    View mDragView;

    /**
     * Album art toggle; dispatchDraw also needs a bitmap and portrait mode before drawing it.
     */
    private boolean mAlbumArtEnabled = false;
    private long mActionDownTime = -1;
    
    /**
     * Frame for the nine-patch behind the dragged task, sized in init to the task plus padding on
     * each side and moved each frame so the padding surrounds the task.
     */
    private RectF mDraggedHistoryBgDstRect;
    private NinePatch mDraggedHistoryBgNinePatch = null;
    private NinePatch mDraggedHistoryBgDeleteNinePatch = null;
    
    /**
     * Created on the first showGcfmessage call and reused afterwards; null until then, which
     * getGcfMessage and hideGcfmessage check for.
     */
    LinearLayout mGcfMessageLayout;
    TextView     mGcfMessageView;
    
    /**
     * When true, dispatchDraw draws the album art without filtering or the anti-aliased paint, and
     * dateView keeps a built drawing cache.
     */
    private boolean mQuickDrawing = false;

    public DndAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    /**
     * Wires this layout to the Shell and its panels and builds the reusable animations, rectangles
     * and clock; the Shell's applicationHistory and mediaPanel must already exist, since they are
     * captured here and used by every gesture.
     */
    public void init(Context context, Shell shell) {

        mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(mParams);
        
        mShell = shell;
        mAppHistory = mShell.applicationHistory;
        mMediaPanel = mShell.mediaPanel;
        mAppHistoryFlingAnim    = new ChangeableTranslateAnimation (0f, 0f, 0f, 0f);
        mAppHistoryFlingAnim.setInterpolator(Utils.linearInterpolator);
        // A translate animation only moves pixels, so on its end the animation is cleared and its
        // delta is added to params.x; without this the panel would jump back to where the fling
        // started.
        mAppHistoryFlingAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mStatus = STATUS_NORMAL;
                mAppHistory.setAnimation(null);
                mAppHistory.mParams.x += mAppHistoryFlingAnim.mToXDelta;
                mAppHistory.setLayoutParams(mAppHistory.mParams);
                // Refreshes media panel visibility and, with a fade, the clock for the history
                // panel's new position.
                mShell.mediaPanel.updateVisibility(false);
                mShell.dndAbsLayout.updateDateViewVisibility(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });

        mMediaPanelFlingAnim    = new ChangeableTranslateAnimation (0f, 0f, 0f, 0f);
        mMediaPanelFlingAnim.setInterpolator(Utils.linearInterpolator);
        // Commits the media panel's fling the same way, then loads media data if the panel reports
        // open and releases it if not.
        mMediaPanelFlingAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mStatus = STATUS_NORMAL;
                mMediaPanel.setAnimation(null);
                mMediaPanel.mParams.x += mMediaPanelFlingAnim.mToXDelta;
                mMediaPanel.setLayoutParams(mMediaPanel.mParams);
                mShell.applicationHistory.updateVisibility(false);
                mShell.dndAbsLayout.updateDateViewVisibility(true);
                if(mMediaPanel.isOpened()) {
                    mMediaPanel.loadMediaData();
                }
                else {
                    mMediaPanel.releaseMediaData();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        
        // Loads media data once at start-up, before any fling has settled the panel.
        mMediaPanel.loadMediaData();
        
        // Albumart Initizization.
        mAlbumSrcRect = new Rect();
        mAlbumDstRect = new Rect();
        mAlbumMirrorSrcRect = new Rect();
        mAlbumMirrorDstRect = new Rect();
        // Built from the trash can's top-left corner plus its width and height.
        mTrashCanRect       = new Rect(Shell.define.APPLICATIONHISTORY_TRASHCAN_X,
                                        Shell.define.APPLICATIONHISTORY_TRASHCAN_Y,
                                        Shell.define.APPLICATIONHISTORY_TRASHCAN_X + Shell.define.APPLICATIONHISTORY_TRASHCAN_WIDTH,
                                        Shell.define.APPLICATIONHISTORY_TRASHCAN_Y + Shell.define.APPLICATIONHISTORY_TRASHCAN_HEIGHT);
        // Only the position of this frame changes later; for example, a 100 by 150 task with
        // paddings 10 and 12 gives a 120 by 174 frame.
        mDraggedHistoryBgDstRect = new RectF(0f,
                0f,
                Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_WIDTH + 2*Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_LEFT_PADDING,
                Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_HEIGHT + 2*Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_TOP_PADDING);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        dateView= new DateView(context, "default", "");
        LayoutParams dateViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, Shell.define.CLOCK_VIEW_TOP_PADDING);
        dateView.setLayoutParams(dateViewParams);
        // Index 0 puts the clock first among the children, so the panels and any message added
        // later draw over it.
        addView(dateView, 0);
        
        // The clock preference is read once here; afterwards only enableDateView changes it in
        // this class.
        SharedPreferences prefs = context.getSharedPreferences("wallpaper_pref",
                Context.MODE_PRIVATE);
        mClockViewEnabled = prefs.getBoolean("show_digital_clock", true);
        // Applied at once without a fade, since the layout is only being built.
        updateDateViewVisibility(false);
    }

    /**
     * Changes only the in-memory flag, then fades the clock to match.
     */
    public void enableDateView(boolean show) {
        mClockViewEnabled = show;
        updateDateViewVisibility(true);
    }

    public boolean isDateViewEnabled() {
        return mClockViewEnabled;
    }
    
    /**
     * True only when the clock is enabled and none of the side bar, application history or media
     * panel reports open.
     */
    public boolean isDateViewVisible() {
        return  mClockViewEnabled 
                && !mShell.sideBar.isOpened()
                && !mShell.applicationHistory.isOpened()
                && !mShell.mediaPanel.isOpened();
    }
    
    /**
     * Acts only when the wanted state differs from dateView's current visibility, so repeated
     * calls do nothing. The alpha animation is created on first use and reused with its endpoints
     * flipped for fade-in or fade-out. Visibility is set right after the animation starts, and the
     * running animation still renders the fade; INVISIBLE keeps the clock's space in the layout.
     */
    public void updateDateViewVisibility(boolean anim) {
        boolean show = isDateViewVisible();

        if (show != (dateView.getVisibility() == View.VISIBLE)) {
            if (anim) {
                if (mAlphaAnim == null) {
                    mAlphaAnim = new ChangeableAlphaAnimation(0.0f, 1.0f);
                    mAlphaAnim.setInterpolator(Utils.linearInterpolator);
                    mAlphaAnim.setDuration(Define.HOMECLOCK_SHOWHIDE_ANIMATION_DURATION);
                }
                if (show) {
                    mAlphaAnim.mFromAlpha = 0f;
                    mAlphaAnim.mToAlpha = 1f;
                }
                else {
                    mAlphaAnim.mFromAlpha = 1f;
                    mAlphaAnim.mToAlpha = 0f;
                }
                dateView.startAnimation(mAlphaAnim);
            }
            dateView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Returns the shown message text, or null when the message layout was never created or is
     * hidden.
     */
    public String getGcfMessage() {
        if (mGcfMessageLayout != null
                && mGcfMessageLayout.getVisibility() == View.VISIBLE) {
            return mGcfMessageView.getText().toString();
        }
        else {
            return null;
        }
    }
    
    /**
     * Shows message in a centred box near the top, first closing the application history and side
     * bar. Null or empty text is ignored and leaves any current message as it is.
     */
    public void showGcfmessage(String message) {
        if (message == null || message.equals("")) {
            return;
        }
        
        if (mShell.applicationHistory.isOpened()) {
            mShell.applicationHistory.close();
        }
        if (mShell.sideBar.isOpened()) {
            mShell.sideBar.animateClose();
        }
        
        // Built on first use and kept; it is added after every other child, so it draws over them.
        if (mGcfMessageLayout == null) {
            mGcfMessageLayout = new LinearLayout(mShell);
            mGcfMessageView = new TextView(mShell);
            // 30 px margin on the left, right and top
            LayoutParams gcfMessageLayoutParams = new LayoutParams(Shell.define.SCREEN_WIDTH - Define.GCF_MESSAGE_LAYOUT_LEFT_PADDING - Define.GCF_MESSAGE_LAYOUT_RIGHT_PADDING, LayoutParams.WRAP_CONTENT,
                    Define.GCF_MESSAGE_LAYOUT_LEFT_PADDING, Define.GCF_MESSAGE_LAYOUT_TOP_PADDING);
            LinearLayout.LayoutParams gcfMessageViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
            mGcfMessageLayout.setLayoutParams(gcfMessageLayoutParams);
            mGcfMessageView.setLayoutParams(gcfMessageViewParams);
            mGcfMessageLayout.addView(mGcfMessageView);
            addView(mGcfMessageLayout);
        
            mGcfMessageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mGcfMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
            mGcfMessageView.setBackgroundResource(R.drawable.clear_history_btn_n);
        }
        // Each call replaces the text and replays the fade-in, even when a message was already
        // visible.
        mGcfMessageView.setText(message);
        mGcfMessageLayout.setVisibility(VISIBLE);
        
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(Define.GCFMSG_SHOWHIDE_ANIMATION_DRUATION);
        anim.setInterpolator(Utils.linearInterpolator);
        mGcfMessageLayout.startAnimation(anim);
    }
    

    /**
     * Fades the message out, and does nothing when none is showing. Visibility is set before the
     * animation so later checks see it hidden at once, while the animation still draws the fade.
     */
    public void hideGcfmessage() {
        if (mGcfMessageLayout != null
                && mGcfMessageLayout.getVisibility() == View.VISIBLE) {
            mGcfMessageLayout.setVisibility(View.INVISIBLE);
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(Define.GCFMSG_SHOWHIDE_ANIMATION_DRUATION);
            anim.setInterpolator(Utils.linearInterpolator);
            mGcfMessageLayout.startAnimation(anim);
        }
    }

    /**
     * Switches modes only when the value changes. Entering quick mode builds dateView's drawing
     * cache right away; leaving it drops the cache and posts a redraw so the album art is painted
     * again with filtering.
     */
    public void setDrawingMode(boolean on) {
        boolean invalidate = false;
        if (on != mQuickDrawing) {
            mQuickDrawing = on;
            if (!mQuickDrawing) {
                invalidate = true;
                dateView.setDrawingCacheEnabled(false);
            }
            else {
                dateView.setDrawingCacheEnabled(true);
                dateView.buildDrawingCache();
            }
            
        }
        if (invalidate==true) {
            postInvalidate();
        }
    }
    
    /**
     * Draws in order: the album background (portrait only, when enabled and present), the child
     * views, then the overlay for a task held out of the application history. Filtering is
     * switched on for the scaled bitmaps and off again after each block.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (Shell.define.IS_PORTRAIT_MODE) {
            if (mAlbumArtEnabled && mAlbumBitmap != null) {
                // Black fill covers any part of the screen that the scaled art and mirror leave
                // empty.
                canvas.drawColor(Color.BLACK);
                // Quick mode draws without paint or filter, trading smoothness for speed.
                if (mQuickDrawing) {
                    canvas.drawBitmap(this.mAlbumBitmap, this.mAlbumSrcRect, this.mAlbumDstRect, null);
                    canvas.drawBitmap(this.mAlbumMirrorBitmap, this.mAlbumMirrorSrcRect, this.mAlbumMirrorDstRect, null);
                }
                else {
                    canvas.setDrawFilter(Utils.setfilPaintFlagsDrawFilter);
                    canvas.drawBitmap(this.mAlbumBitmap, this.mAlbumSrcRect, this.mAlbumDstRect, mPaint);
                    canvas.drawBitmap(this.mAlbumMirrorBitmap, this.mAlbumMirrorSrcRect, this.mAlbumMirrorDstRect, mPaint);
                    canvas.setDrawFilter(Utils.remfilFlagsDrawFilter);
                }
            }
        }
        super.dispatchDraw(canvas);
        // The overlay appears only while startDrag has set a task with a bitmap; endDrag clears
        // it.
        if (mDraggedTask != null && mDraggedTask.mItemBitmap != null) {
            trashCanHovered = false;
            // dim the screen behind the dragged task
            canvas.drawColor(Define.APPLICATIONHISTORY_DRAGGING_MASK);
            canvas.setDrawFilter(Utils.setfilPaintFlagsDrawFilter);
            // The task counts as over the trash can when its left edge lies left of the can's
            // right edge and its top lies above the can's bottom. Both edges are the touch point
            // minus half the task size, e.g. rawX 150 with width 100 gives left 100, inside a can
            // spanning x 0 to 120. Hover is tested only once the normal background exists, so the
            // first frame of the first drag always uses the normal style.
            if (mDragHistoryBg != null && !mDragHistoryBg.isRecycled() &&
                    rawX - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_WIDTH/2 < Shell.define.APPLICATIONHISTORY_TRASHCAN_X + Shell.define.APPLICATIONHISTORY_TRASHCAN_WIDTH &&
                    rawY - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_HEIGHT/2 < Shell.define.APPLICATIONHISTORY_TRASHCAN_Y + Shell.define.APPLICATIONHISTORY_TRASHCAN_HEIGHT) {
                trashCanHovered = true;
            }
            
            // Source is the whole task bitmap; destination is a task-sized box centred on the
            // touch point, e.g. rawX 300 and width 100 give left 250 and right 350.
            mDraggedTaskSrcRect.left = 0;
            mDraggedTaskSrcRect.right = mDraggedTask.mItemBitmap.getWidth();
            mDraggedTaskSrcRect.top = 0;
            mDraggedTaskSrcRect.bottom = mDraggedTask.mItemBitmap.getHeight();
            
            mDraggedTaskDstRect.left = (int) (rawX - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_WIDTH/2);
            mDraggedTaskDstRect.right = mDraggedTaskDstRect.left + Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_WIDTH;
            mDraggedTaskDstRect.top = (int) (rawY - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_HEIGHT/2);
            mDraggedTaskDstRect.bottom = mDraggedTaskDstRect.top + Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_HEIGHT;
            
            if (!trashCanHovered) {
                // Decoded on first need and again if recycled; the nine-patch is rebuilt from the
                // same bitmap so the two stay paired.
                if (mDragHistoryBg == null || mDragHistoryBg != null && mDragHistoryBg.isRecycled()) {
                    mDragHistoryBg = BitmapFactory.decodeResource(getResources(), Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_BG);
                    mDraggedHistoryBgNinePatch = new NinePatch(mDragHistoryBg, mDragHistoryBg.getNinePatchChunk(), null);
                }
                
                // Moves the frame so its padding surrounds the task box on every side.
                mDraggedHistoryBgDstRect.offsetTo(mDraggedTaskDstRect.left - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_LEFT_PADDING,
                                                  mDraggedTaskDstRect.top - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_TOP_PADDING);
                mDraggedHistoryBgNinePatch.draw(canvas, mDraggedHistoryBgDstRect);
            }
            
            // Drawn after the normal background but before the delete background, so while
            // hovering, the delete frame paints over the task.
            canvas.drawBitmap(mDraggedTask.mItemBitmap, 
                      mDraggedTaskSrcRect, 
                      mDraggedTaskDstRect, 
                      mPaint);
        
            if (trashCanHovered) {
                if (mDragFocusedHistoryBg == null || mDragFocusedHistoryBg != null && mDragFocusedHistoryBg.isRecycled()) {
                    mDragFocusedHistoryBg = BitmapFactory.decodeResource(getResources(), Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_DELETE_BG);
                    mDraggedHistoryBgDeleteNinePatch = new NinePatch(mDragFocusedHistoryBg, mDragFocusedHistoryBg.getNinePatchChunk(), null);
                }
                mDraggedHistoryBgDstRect.offsetTo(mDraggedTaskDstRect.left - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_LEFT_PADDING,
                                                  mDraggedTaskDstRect.top - Shell.define.APPLICATIONHISTORY_DRAGGEDTASK_TOP_PADDING);
                mDraggedHistoryBgDeleteNinePatch.draw(canvas, mDraggedHistoryBgDstRect);
                
                // Focused and normal trash-can images are decoded and cached separately, each on
                // first need.
                if (mHistoryFocusedTrashCanBmp == null || mHistoryFocusedTrashCanBmp != null && mHistoryFocusedTrashCanBmp.isRecycled()) {
                    mHistoryFocusedTrashCanBmp = BitmapFactory.decodeResource(getResources(), R.drawable.history_focused_trashcan);
                    mHistoryFocusedTrashCanBmp.setDensity(DisplayMetrics.DENSITY_MEDIUM);
                }
                canvas.drawBitmap(mHistoryFocusedTrashCanBmp, Shell.define.APPLICATIONHISTORY_TRASHCAN_X, Shell.define.APPLICATIONHISTORY_TRASHCAN_Y, mPaint);
                
            } else {
                if (mHistoryTrashCanBmp == null || mHistoryTrashCanBmp != null && mHistoryTrashCanBmp.isRecycled()) {
                    mHistoryTrashCanBmp = BitmapFactory.decodeResource(getResources(), R.drawable.history_trashcan);
                    mHistoryTrashCanBmp.setDensity(DisplayMetrics.DENSITY_MEDIUM);
                }
                canvas.drawBitmap(mHistoryTrashCanBmp, Shell.define.APPLICATIONHISTORY_TRASHCAN_X, Shell.define.APPLICATIONHISTORY_TRASHCAN_Y, mPaint);
            }
            canvas.setDrawFilter(Utils.remfilFlagsDrawFilter);
        }
        canvas.restore();
    }
    
    /**
     * Sees every touch before the children do: stores the raw position for the overlay, ends any
     * task drag on release through the layout the Shell holds as dndAbsLayout, and redraws on each
     * move while a task is dragged. The event is then passed on unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        
        int action = event.getAction();
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (action) {
        case MotionEvent.ACTION_UP:
            mShell.dndAbsLayout.endDrag();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mShell.dndAbsLayout.mDraggedTask != null) {
                invalidate();
            }
            break;
        default:
            break;
        }
        
        return super.dispatchTouchEvent(event);
    }
    
    /**
     * Task currently held out of the application history, or null; set by startDrag and cleared by
     * endDrag.
     */
    Task mDraggedTask = null;
    
    /**
     * Restores the history buttons and the task's item, and starts deletion when the last frame
     * showed the trash can hovered. When the task list reports zero items, it parks the history
     * off-screen at minus its width, marks it closed and lets the media panel and clock reappear.
     * It does nothing when no drag is active, so the call on every release is harmless.
     */
    public void endDrag() {
      if (mDraggedTask!=null){
          mShell.applicationHistory.mClearHistoryButton.setVisibility(View.VISIBLE);
          mShell.applicationHistory.mCloseHistoryButton.setVisibility(View.VISIBLE);
          mDraggedTask.hideItem(false);
          if (trashCanHovered){
              mShell.applicationHistory.startDeleteTaskAnimation(mDraggedTask);
          }
          if (mShell.applicationHistory.appSwitchViewer.getItemCount()==0){
              mShell.applicationHistory.mParams.x = -Shell.define.APPLICATIONHISTORY_WIDTH;
              mShell.applicationHistory.setLayoutParams(mShell.applicationHistory.mParams);
              mShell.setAppHistoryClose (true);
              mShell.applicationHistory.setVisibility(View.INVISIBLE);
              mShell.mediaPanel.updateVisibility(true);
              updateDateViewVisibility(true);
          }            
          mDraggedTask = null;
          invalidate();
       }
    }

    /**
     * Settles the panel chosen by the current gesture after release, using an animation whose end
     * listener commits the position. Below the velocity threshold the panel's position decides the
     * outcome; above it the direction does.
     */
    private void fling(int velocityX){
        
        boolean close;
        int deltaX;
        
        switch(mDragTarget){
        case DRAG_TARGET_APP_HISTORY:            
            // Already fully open at x = 0, so nothing is animated and the state is reset here,
            // since no end listener will run.
            if (mAppHistory.mParams.x == 0) {
                mStatus = STATUS_NORMAL;
                mAppHistory.setAnimation(null);
                mAppHistoryFlingAnim.mToXDelta = 0;
                mAppHistory.mParams.x += mAppHistoryFlingAnim.mToXDelta;
                mAppHistory.setLayoutParams(mAppHistory.mParams);
                break;
            }
            
            // Slow release: rounding the share of the width that is hidden chooses the nearer end.
            // Fast release: a rightward fling (positive velocity) goes to x = 0.
            if (Math.abs(velocityX) <= Define.FLING_VELOCITY_THRESHOLD) {
                close = (Math.round(-mAppHistory.mParams.x / Shell.define.APPLICATIONHISTORY_WIDTH) == 0);
            } else {
                close = velocityX > 0;
            }

            // When close is true the panel moves to x = 0, otherwise fully off-screen to x =
            // -SCREEN_WIDTH; Shell receives the inverse of close.
            if (close) {
                deltaX = -(mAppHistory.mParams.x);
            } else {
                deltaX = -(Shell.define.SCREEN_WIDTH + mAppHistory.mParams.x);
            }

            mShell.setAppHistoryClose(!close);
            // Duration is distance over speed in milliseconds, e.g. 240 px at 1200 px/s gives 1000
            // * 240 / 1200 = 200 ms if getValidVelocity passes 1200 through; abs covers leftward
            // moves and negative velocities.
            long duration = Math.abs(1000 * deltaX / Utils.getValidVelocity(velocityX));
            mAppHistoryFlingAnim.setDuration(duration);
            mAppHistoryFlingAnim.mFromXDelta = 0f;
            mAppHistoryFlingAnim.mToXDelta = deltaX;
            mAppHistory.startAnimation(mAppHistoryFlingAnim);
            mShell.mHintManager.disableHint(HintManager.ACCESS_APP_HISTORY_HINT);
            break;
        
        case DRAG_TARGET_MEDIA_PANEL:
            // At x = -MEDIAPANEL_DRAGGERBAR_WIDTH, the lower drag limit, nothing is animated, so
            // the state is reset here directly.
            if(mMediaPanel.mParams.x == -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH) {
                mStatus = STATUS_NORMAL;
                mMediaPanel.setAnimation(null);
                mMediaPanelFlingAnim.mToXDelta = 0;
                mMediaPanel.mParams.x += mMediaPanelFlingAnim.mToXDelta;
                mMediaPanel.setLayoutParams(mMediaPanel.mParams);
                break;
            }
            // Slow release: any position that rounds to a nonzero share of the panel width goes to
            // the closed end. Fast release: rightward goes closed.
            if(Math.abs(velocityX) <= Define.FLING_VELOCITY_THRESHOLD) {
                close = (Math.round(mMediaPanel.mParams.x / Shell.define.MEDIAPANEL_WIDTH) != 0);
            }
            else {
                close = velocityX > 0;
            }
            // Closed end is x = MEDIAPANEL_WIDTH - MEDIAPANEL_DRAGGERBAR_WIDTH and the open end is
            // x = -MEDIAPANEL_DRAGGERBAR_WIDTH; e.g. width 480, bar 40 and x 100 give deltaX 340
            // to close or -140 to open.
            if(close) {
                deltaX = Shell.define.MEDIAPANEL_WIDTH - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH - mMediaPanel.mParams.x;
            }
            else {
                deltaX = -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH - mMediaPanel.mParams.x;
            }
            mShell.setMediaPanelClose(close);
            duration = Math.abs(1000 * deltaX / Utils.getValidVelocity(velocityX));
            mMediaPanelFlingAnim.setDuration(duration);
            mMediaPanelFlingAnim.mFromXDelta = 0f;
            mMediaPanelFlingAnim.mToXDelta = deltaX;
            mMediaPanel.startAnimation(mMediaPanelFlingAnim);
            mShell.mHintManager.disableHint(HintManager.ACCESS_MEDIA_PANEL_HINT);
            break;
            
        default:
            break;
        }
    }
    

    /**
     * Action of the last event seen by onTouchEvent.
     */
    int  mLastAction;
    
    /**
     * Runs the delayed long-press: personalization opens only if the gesture is still DOWN,
     * meaning no move passed the threshold and no release came first.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what) {
            case HOVER_EVENT:
                if(mStatus == STATUS_DOWN) {
                    mShell.launchPersonalization();
                    mStatus = STATUS_NORMAL;
                }
                break;
            default:
                break;
            }
        };      
    };
    
    /**
     * Drives panel dragging for touches that reach this layout, and always returns true so the
     * rest of each gesture keeps arriving here. Raw screen coordinates are used so the anchor
     * stays valid while the panels move under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	mLastAction = event.getAction();
    	float x = event.getRawX();
        float y = event.getRawY();
        // While a settle animation runs, every event is consumed and ignored, so a new drag cannot
        // fight it.
        if(mStatus == STATUS_FLING) {
            return true;
        }
        
        switch (mLastAction) {
        
            // A press resets the gesture and target and schedules the long-press after
            // LONG_PRESS_DURATION, removing any earlier message first.
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;
                mLastMotionY = y;
                mStatus = STATUS_DOWN;
                mDragTarget = DRAG_TARGET_NONE;

                mActionDownTime = System.currentTimeMillis();
                
                // a press held without moving opens personalization
                mHandler.removeMessages(HOVER_EVENT);
                mHandler.sendEmptyMessageDelayed(HOVER_EVENT, Define.LONG_PRESS_DURATION);
                
                // On the first press only, the task list is scrolled fully right.
                if(!mAppHistoryFullScrolled) {
                	mAppHistory.appSwitchViewer.fullScroll(View.FOCUS_RIGHT);
                    mAppHistoryFullScrolled = true;
                }
                break;
    
            case MotionEvent.ACTION_MOVE:

                // Nothing moves until the finger travels DRAG_MOVE_THRESHOLD on either axis from
                // the anchor; after that every move is applied.
                if((mStatus == STATUS_DOWN || mStatus == STATUS_MOVING)
                        && (Math.abs(mLastMotionX - event.getRawX()) >= Shell.define.DRAG_MOVE_THRESHOLD
                                || Math.abs(mLastMotionY - event.getRawY()) >= Shell.define.DRAG_MOVE_THRESHOLD)) {
                    int deltaX;

                    // The first qualifying move cancels the long-press and fixes the target: a
                    // positive x change picks the application history, anything else, including a
                    // purely vertical move, picks the media panel.
                    if(mStatus == STATUS_DOWN) {
                        mHandler.removeMessages(HOVER_EVENT);
                        if(event.getRawX() - mLastMotionX > 0 ) {
                            mDragTarget = DRAG_TARGET_APP_HISTORY;
                        } else {
                            mDragTarget = DRAG_TARGET_MEDIA_PANEL; 
                        }
                    }
                    
                    switch(mDragTarget) {
                    case DRAG_TARGET_APP_HISTORY:
                        // Keeps the history's x between -SCREEN_WIDTH and 0, and ignores moves
                        // while it is hidden. A step that would pass the left limit is cut to land
                        // on it, e.g. SCREEN_WIDTH 480, x -470 and a step of -30 becomes -10,
                        // giving -480. A step that would pass 0 leaves x unchanged and shifts the
                        // anchor instead.
                        if(mAppHistory.getVisibility() == View.VISIBLE) {
                            deltaX = (int)(x - mLastMotionX);
                             if(mAppHistory.mParams.x + deltaX < -Shell.define.SCREEN_WIDTH) {
                            	deltaX = -mAppHistory.mParams.x - Shell.define.SCREEN_WIDTH;
                                mLastMotionX += deltaX;
                            }
                            if(mAppHistory.mParams.x + deltaX > 0) {
                                mLastMotionX += -mAppHistory.mParams.x;
                            }
                            else { 
                                mLastMotionX = x; 
                                mAppHistory.mParams.x += deltaX;
                            }
                            mAppHistory.setLayoutParams(mAppHistory.mParams);
                            // Any applied drag step hides the message box.
                            hideGcfmessage();
                        } 
                        break;
                    
                    case DRAG_TARGET_MEDIA_PANEL:
                        // Same scheme for the media panel, with x kept between
                        // -MEDIAPANEL_DRAGGERBAR_WIDTH and SCREEN_WIDTH -
                        // MEDIAPANEL_DRAGGERBAR_WIDTH.
                        if(mMediaPanel.getVisibility() == View.VISIBLE) {
                        	deltaX = (int)(x - mLastMotionX);
                            if(mMediaPanel.mParams.x + deltaX < -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH) {
                                deltaX = -mMediaPanel.mParams.x - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH;
                                mLastMotionX += deltaX;
                            }
                            if(mMediaPanel.mParams.x + deltaX > Shell.define.SCREEN_WIDTH - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH) {
                                mLastMotionX += Shell.define.SCREEN_WIDTH - Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH - mMediaPanel.mParams.x;
                            }
                            else {
                                mLastMotionX = x;
                                mMediaPanel.mParams.x += deltaX;
                            }
                            mMediaPanel.setLayoutParams(mMediaPanel.mParams);
                            hideGcfmessage();
                            
                        } 
                        break;
                    default:
                    	break;
                    }
                    // Set even when the target panel is hidden; the release then falls through to
                    // the tap branch, because the fling check also requires visibility.
                    mStatus = STATUS_MOVING;
                }
                break;
    
            // A cancel only drops the pending long-press; mStatus keeps its value until the next
            // press or release.
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeMessages(HOVER_EVENT);
                break;

            case MotionEvent.ACTION_UP:
            	mHandler.removeMessages(HOVER_EVENT);
                // A drag of a visible panel ends in a fling using the drag layer's tracked
                // velocity, with FLING set first so events are ignored until the animation ends.
                // Any other release, including a short tap, goes to the wallpaper as a tap at the
                // view-relative position.
                if (mStatus == STATUS_MOVING &&
                    ((mDragTarget == DRAG_TARGET_APP_HISTORY && mAppHistory.getVisibility() == VISIBLE)
                      || (mDragTarget == DRAG_TARGET_MEDIA_PANEL && mMediaPanel.getVisibility() == VISIBLE))) {
                    
                    VelocityTracker tracker = mShell.dragLayer.getVelocityTracker();
                    int velocityX = (int) tracker.getXVelocity();
                    mStatus = STATUS_FLING;
                    fling(velocityX);
                    
                    
                } else {
                    mStatus = STATUS_NORMAL;
                    WallpaperManager wm = WallpaperManager.getInstance(mShell.getApplicationContext());
                    wm.sendWallpaperCommand(getWindowToken(),
                                            WallpaperManager.COMMAND_TAP,
                                            (int) event.getX(), (int) event.getY(), 0, null);
                }
                break;

            // Other actions also drop the pending long-press.
            default:
                mHandler.removeMessages(HOVER_EVENT);
                break;
        }

        return true;
    }

    /**
     * Toggles the album background, then hides or shows the wallpaper to match and redraws.
     */
    public void setAlbumArtEnable(boolean isEnable) {
        mAlbumArtEnabled = isEnable;
        updateWallpaperVisibility();
        postInvalidate();
        Log.d("AcerLauncher", TAG + "setAlbumArtEnable = " + isEnable);
    }

    /**
     * True only when album art is enabled and a bitmap is set; dispatchDraw checks portrait mode
     * separately.
     */
    public boolean isAlbumBackground() {
        return (mAlbumArtEnabled && mAlbumBitmap!=null);
    }
    /**
     * Replaces the album art; a null bitmap only clears it. The previous bitmap and its mirror are
     * recycled, so a bitmap passed here must not be used elsewhere once it is replaced. A new
     * bitmap gets a mirror at 0.8 scale, is fitted into the ALBUMART_WIDTH by ALBUMART_HEIGHT
     * area, and the strip below, down to SCREEN_HEIGHT, is filled with the mirror. The rectangles
     * differ for square, wide and tall images.
     */
    public void setAlbumBitmap(Bitmap bitmap) {
        if(bitmap == null) {
            Log.d("AcerLauncher", TAG + "setAlbumArtBitmap = null");
        }
        else {
            Log.d("AcerLauncher", TAG + "setAlbumArtBitmap, w = " + 
                    bitmap.getWidth() + ", h = " + bitmap.getHeight());
        }
        // Both bitmaps are recycled and dropped together.
        if(mAlbumBitmap != null && !mAlbumBitmap.isRecycled()) {
            mAlbumBitmap.recycle();
            mAlbumMirrorBitmap.recycle();
            mAlbumMirrorBitmap = null;
            mAlbumBitmap = null;
        }
        if(bitmap != null) {
            mAlbumBitmap = bitmap;
            float scale = 0.8f;
            mAlbumMirrorBitmap = Utils.createMirrorImage(bitmap, scale, Define.ALBUMART_MIRROR_ALPHA);
            
            float ratio = 0;
            int dstLeft = 0;
            int dstTop = 0;
            int dstRight = 0;
            int dstBottom = 0;
            int srcLeft = 0;
            int srcTop = 0;
            int srcRight = mAlbumBitmap.getWidth();
            int srcBottom = mAlbumBitmap.getHeight();
            mAlbumSrcRect.left = srcLeft;
            mAlbumSrcRect.right = srcRight;
            mAlbumSrcRect.top = srcTop;
            mAlbumSrcRect.bottom = srcBottom;
            // Square: the art fills the whole area. Wide: full width and bottom-aligned, e.g. 600
            // by 400 on a 480-wide screen with a 480-high area gives ratio 0.8 and top 480 - 320 =
            // 160. Tall: full height and centred, e.g. 400 by 600 in a 480 by 480 area gives ratio
            // 0.8 and left (480 - 320) / 2 = 80.
            if(srcRight == srcBottom) {
                ratio = (float) Shell.define.SCREEN_WIDTH / srcRight;
                dstLeft = 0;
                dstRight = Shell.define.ALBUMART_WIDTH;
                dstTop = 0;
                dstBottom = Shell.define.ALBUMART_HEIGHT;
            }
            else if(srcRight > srcBottom) {
                ratio = (float) Shell.define.SCREEN_WIDTH / srcRight;
                dstLeft = 0;
                dstRight = Shell.define.ALBUMART_WIDTH;
                dstTop = (int) (Shell.define.ALBUMART_HEIGHT - (srcBottom * ratio));
                dstBottom = Shell.define.ALBUMART_HEIGHT;
            }
            else if(srcRight < srcBottom) {
                ratio = (float) Shell.define.ALBUMART_HEIGHT / srcBottom;
                dstLeft = (int) (Shell.define.ALBUMART_WIDTH - (srcRight * ratio))/2;
                dstRight = Shell.define.ALBUMART_WIDTH - dstLeft;
                dstTop = 0;
                dstBottom = Shell.define.ALBUMART_HEIGHT;
            }
            
            // Height left below the art for the mirror.
            int dstCount = Shell.define.SCREEN_HEIGHT - Shell.define.ALBUMART_HEIGHT;
            // Square: the mirror fills the strip, taking as many source rows as the strip holds at
            // the art's scale, e.g. strip 320 and ratio 0.96 give 333 rows.
            if(srcRight == srcBottom) {
                mAlbumMirrorSrcRect.left = 0;
                mAlbumMirrorSrcRect.right = srcRight;
                mAlbumMirrorSrcRect.top = 0;
                mAlbumMirrorSrcRect.bottom = (int) (dstCount / ratio);
                
                mAlbumMirrorDstRect.left = 0;
                mAlbumMirrorDstRect.right = Shell.define.SCREEN_WIDTH;
                mAlbumMirrorDstRect.top = Shell.define.ALBUMART_HEIGHT;
                mAlbumMirrorDstRect.bottom = Shell.define.SCREEN_HEIGHT;
            }
            else if(srcRight > srcBottom) {
                mAlbumMirrorDstRect.left = 0;
                mAlbumMirrorDstRect.right = Shell.define.SCREEN_WIDTH;
                mAlbumMirrorDstRect.top = Shell.define.ALBUMART_HEIGHT;
                if(srcBottom * ratio > dstCount) {
                    mAlbumMirrorDstRect.bottom = Shell.define.SCREEN_HEIGHT;
                }
                else {
                    mAlbumMirrorDstRect.bottom = (int) (Shell.define.ALBUMART_HEIGHT + (srcBottom * ratio));
                }
                mAlbumMirrorSrcRect.left = 0;
                mAlbumMirrorSrcRect.right = srcRight;
                mAlbumMirrorSrcRect.top = 0;
                mAlbumMirrorSrcRect.bottom = (int) ((mAlbumMirrorDstRect.bottom 
                        - mAlbumMirrorDstRect.top + 1) / ratio);
            }
            else if(srcRight < srcBottom) {
                
                // Tall: centred like the art and stretched over the full strip.
                mAlbumMirrorDstRect.left = (int) ((Shell.define.SCREEN_WIDTH 
                        - (srcRight * ratio)) / 2);
                mAlbumMirrorDstRect.right = Shell.define.SCREEN_WIDTH 
                        - mAlbumMirrorDstRect.left;
                mAlbumMirrorDstRect.top = Shell.define.ALBUMART_HEIGHT;
                mAlbumMirrorDstRect.bottom = Shell.define.SCREEN_HEIGHT;
                mAlbumMirrorSrcRect.left = 0;
                mAlbumMirrorSrcRect.right = srcRight;
                mAlbumMirrorSrcRect.top = 0;
                mAlbumMirrorSrcRect.bottom = (int) ((Shell.define.SCREEN_HEIGHT 
                        - Shell.define.ALBUMART_HEIGHT)/ ratio);
            }
            mAlbumDstRect.left = dstLeft;
            mAlbumDstRect.right = dstRight;
            mAlbumDstRect.top = dstTop;
            mAlbumDstRect.bottom = dstBottom;
        }
        // Also runs for null, so clearing the art brings the wallpaper back.
        updateWallpaperVisibility();
        postInvalidate();
    }
    
    /**
     * Sends "hide" while the album background is active and "show" otherwise, as wallpaper
     * commands through this view's window token; how the wallpaper reacts is up to the wallpaper
     * itself.
     */
    private void updateWallpaperVisibility() {
        if (isAlbumBackground()) {
            WallpaperManager wm = WallpaperManager.getInstance(getContext());
            wm.sendWallpaperCommand(getWindowToken(),
                    "hide", 0, 0, 0, null);
        } else {
            WallpaperManager wm = WallpaperManager.getInstance(getContext());
            wm.sendWallpaperCommand(getWindowToken(),
                    "show", 0, 0, 0, null);
        }
    }
    
    /**
     * Starts the dragged-task overlay with a vibration and hides the history buttons; ignored
     * while a panel drag is in progress. The overlay follows rawX and rawY, which
     * dispatchTouchEvent updates on every event, and it ends at the next release.
     */
    public void startDrag(Task task) {
        if(mStatus != STATUS_MOVING) {
            mShell.notifyWithVibrator(Define.DRAG_APP_HISTORY_VIBRATE_DURATION);
            mDraggedTask = task;
            mShell.applicationHistory.mClearHistoryButton.setVisibility(View.INVISIBLE);
            mShell.applicationHistory.mCloseHistoryButton.setVisibility(View.INVISIBLE);
            invalidate();
        }
    }
}
