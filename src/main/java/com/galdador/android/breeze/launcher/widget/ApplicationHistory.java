/*
 * Runs a recent-apps panel that slides in from the left edge, holding task snapshots in an
 * ApplicationSwitchViewer with clear and close buttons, and draws a drag-out bar while it is
 * closed. The horizontal offset mParams.x is the panel's position: 0 means open and negative
 * values push it left off screen. Touch drags in dispatchTouchEvent and calls to open or close
 * lead to fling, which animates the move; onAnimationEnd then adds the animated delta into
 * mParams.x. The task list is rebuilt from the snapshot content provider and kept in step with it
 * through SnapshotTableHelper as tasks are added, launched, deleted or cleared. init must run
 * before the other methods, because it creates the children, animations and layout params they all
 * use.
 */
package com.galdador.android.breeze.launcher.widget;

import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.animation.ChangeableAlphaAnimation;
import com.galdador.android.breeze.launcher.animation.ChangeableTranslateAnimation;
import com.galdador.android.breeze.launcher.provider.LauncherContentProvider;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.SnapshotTableHelper;
import com.galdador.android.breeze.launcher.util.Utils;

import java.util.ArrayList;

/**
 * Serves as the listener of its own fling animation, so the onAnimationEnd below is where a
 * fling's movement is committed to the layout.
 */
public class ApplicationHistory extends AbsoluteLayout implements AnimationListener {
    public static final String TAG = "ApplicationHistory: ";
    public ApplicationSwitchViewer appSwitchViewer;
    Context mContext;
    private ChangeableTranslateAnimation mFlingAnim;
    private ChangeableAlphaAnimation mAlphaAnim;
    private ChangeableTranslateAnimation mShowHideTranslateAnim;
    private ChangeableAlphaAnimation mShowHideAlphaAnim;
    private AnimationListener mClearHistoryAnimListener;
    private AnimationListener mTransparentEffectAnimListener;
    private boolean mEnabled = true;
    /**
     * Raw screen x of the latest touch event, so the value does not change when the panel itself
     * moves under the finger.
     */
    private float rawX = 0;
    /**
     * Screen x that the next drag step is measured from; set on ACTION_DOWN and advanced as the
     * panel follows the finger.
     */
    private float mLastMotionX;
    /**
     * Shared layout params whose x is the panel's open state; isOpened, fling, the drag code and
     * the show/hide paths all read and write this one object.
     */
    AbsoluteLayout.LayoutParams mParams;
    /**
     * Set once per gesture on the first move past the threshold: NONE until then, then SCROLLING
     * to leave the gesture to the children or MOVING to drag the panel.
     */
    int mMode = NONE_MODE;
    static final int NONE_MODE = 0;
    static final int SCROLLING_MODE = 1;
    static final int MOVING_MODE = 2;
    long mTotal = 0;
    int mLastAction;
    ActivityManager am = null;
    Button mClearHistoryButton;
    AlphaAnimation mClearHistoryAlphaAnim;
    private ChangeableAlphaAnimation mButtonAlphaAnim;
    ImageView mCloseHistoryButton;
    Shell mShell;
    /**
     * Gesture stage: DOWN on touch, MOVING while dragging, FLING after release, and back to NORMAL
     * when the fling animation ends or a release does not fling.
     */
    int mStatus = STATUS_NORMAL;
    static final int STATUS_NORMAL = 0;
    static final int STATUS_DOWN = 1;
    static final int STATUS_MOVING = 2;
    static final int STATUS_FLING = 3;
    
    /**
     * Handle image drawn beside the panel by dispatchDraw whenever the panel is not fully open.
     */
    Bitmap mDragoutBarBitmap;
    Paint mPaint;
    
    /**
     * Builds nothing beyond the base layout; init must be called before the view is used.
     */
    public ApplicationHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, Shell shell) {
        mShell = shell;
        mContext = context;
        setAnimationCacheEnabled(false);
        appSwitchViewer = new ApplicationSwitchViewer(context);
        mClearHistoryButton = new Button(context);
        mCloseHistoryButton = new ImageView(context);
        // The width covers the panel plus its drag bar, and x starts at minus the panel width. For
        // a 400 px panel with a 30 px bar, the view is 430 px wide and only the 30 px bar is on
        // screen.
        mParams = new AbsoluteLayout.LayoutParams(Shell.define.APPLICATIONHISTORY_WIDTH + Shell.define.APPLICATIONHISTORY_DRAGGERBAR_WIDTH,
                                                  Shell.define.APPLICATIONHISTORY_HEIGHT,
                                                  -Shell.define.APPLICATIONHISTORY_WIDTH, 0);

        AbsoluteLayout.LayoutParams clearHistoryParams = new AbsoluteLayout.LayoutParams(Shell.define.APPLICATIONHISTORY_CLEARHISTORY_WIDTH,
                                                                                         Shell.define.APPLICATIONHISTORY_CLEARHISTORY_HEIGHT,
                                                                                         Shell.define.APPLICATIONHISTORY_CLEARHISTORY_X,
                                                                                         Shell.define.APPLICATIONHISTORY_CLEARHISTORY_Y);
        AbsoluteLayout.LayoutParams closeHistoryParams = new AbsoluteLayout.LayoutParams(Shell.define.APPLICATIONHISTORY_CLOSEHISTORY_WIDTH,
                                                                                         Shell.define.APPLICATIONHISTORY_CLOSEHISTORY_HEIGHT,
                                                                                         Shell.define.APPLICATIONHISTORY_CLOSEHISTORY_X,
                                                                                         Shell.define.APPLICATIONHISTORY_CLOSEHISTORY_Y);
        appSwitchViewer.setShell(shell);
        this.setLayoutParams(mParams);
        mClearHistoryButton.setText(R.string.clear_history);
        mClearHistoryButton.setTypeface(Utils.getTypeface("font/Frutr.ttf"));
        mClearHistoryButton.setTextSize(Shell.define.APPLICATIONHISTORY_CLEARHISTORY_FONTSIZE);
        mClearHistoryButton.setTextColor(Define.APPLICATIONHISTORY_CLEARHISTORY_TEXTCOLOR);

        mClearHistoryButton.setGravity(Gravity.CENTER);
        mClearHistoryButton.setBackgroundResource(R.drawable.btn_clear_history);
        mCloseHistoryButton.setImageResource(R.drawable.btn_close_app_history);
        mCloseHistoryButton.setScaleType(ImageView.ScaleType.CENTER);
        // Runs when the clear-history fade ends: drops all items and their bitmaps, parks the
        // panel at -SCREEN_WIDTH, hides it and returns the shell to normal status. The clear
        // button set that status to animating.
        mClearHistoryAnimListener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                appSwitchViewer.recycleAllItemBitmap();
                appSwitchViewer.removeAllItem();

                mParams.x = -Shell.define.SCREEN_WIDTH;
                setLayoutParams(mParams);
                setVisibility(View.INVISIBLE);
                mShell.setShellStatus(Shell.SHELL_STATUS_NORMAL);
                mShell.setAppHistoryClose(true);
                mShell.mediaPanel.updateVisibility(true);
                mShell.dndAbsLayout.updateDateViewVisibility(true);
            }
        };

        // Used after a show/hide slide that has no alpha effect; the overridden setAlpha leaves
        // the panel drawn fully transparent.
        mTransparentEffectAnimListener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAlpha(0);
            }
        };

        // Acts only from normal shell status and switches the status to animating, so further
        // clicks do nothing until the fade's end listener restores it. The table rows are cleared
        // at once, but the on-screen items go only when the fade ends.
        mClearHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShell.mShellStatus == Shell.SHELL_STATUS_NORMAL) {
                    mShell.setShellStatus(Shell.SHELL_STATUS_ANIMATING);
                    ApplicationHistory.this.startAnimation(mClearHistoryAlphaAnim);
                    clearApplicationHistory();
                }
            }
        });

        // Like the clear button, this is ignored while the shell is busy, so a close cannot start
        // during another animation.
        mCloseHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShell.mShellStatus == Shell.SHELL_STATUS_NORMAL) {
                    close();
                }
            }
        });

        // One animation object shared by both buttons; startButtonAnimation rewrites its endpoints
        // before each use.
        mButtonAlphaAnim = new ChangeableAlphaAnimation(0, 1);

        // Starts as a 1-to-1 placeholder; setAlpha and startAlphaAnimation fill in the real
        // values. When it ends, visibility is recomputed without animation unless the shell is
        // mid-animation.
        mAlphaAnim = new ChangeableAlphaAnimation(1, 1);
        mAlphaAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mShell.mShellStatus != Shell.SHELL_STATUS_ANIMATING) {
                    updateVisibility(false);
                }
            }
        });

        // The deltas are filled in by fling before each start; the linear interpolator keeps the
        // speed matching the velocity that the duration was derived from.
        mFlingAnim = new ChangeableTranslateAnimation(0, 0, 0, 0);
        mFlingAnim.setInterpolator(Utils.linearInterpolator);
        mFlingAnim.setAnimationListener(this);

        // fillAfter is false because startShowHideAnimation moves mParams.x first, and this
        // animation only replays the trip from the old spot to the new one.
        mShowHideTranslateAnim = new ChangeableTranslateAnimation(0, 0, 0, 0);
        mShowHideTranslateAnim.setInterpolator(Utils.accelerateInterpolator);
        mShowHideTranslateAnim.setFillAfter(false);
        mShowHideTranslateAnim.setDuration(Define.APPLICATIONHISOTRY_SHOWHIDE_ANIMATION_DURATION);

        mClearHistoryAlphaAnim = new AlphaAnimation(1, 0);
        mClearHistoryAlphaAnim.setInterpolator(Utils.linearInterpolator);
        mClearHistoryAlphaAnim.setDuration(Define.APPLICATIONHISTORY_CLEARHISTORY_ANIMATION_DURATION);
        mClearHistoryAlphaAnim.setAnimationListener(mClearHistoryAnimListener);

        // Decoded once here and reused on every draw.
        mDragoutBarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.history_drag_out);
        mPaint = new Paint();

        addView(appSwitchViewer);
        addView(mClearHistoryButton, clearHistoryParams);
        addView(mCloseHistoryButton, closeHistoryParams);
        // The stored preference sets the initial enabled flag; when it is off the panel starts
        // hidden, and the setVisibility override keeps it hidden.
        mEnabled = mContext.getSharedPreferences("wallpaper_pref", Context.MODE_PRIVATE)
                .getBoolean("show_app_history", true);
        if (!mEnabled) {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Detaches the listeners and drawables that init attached, uninits the viewer and removes all
     * children.
     */
    public void uninit() {
        this.mClearHistoryAlphaAnim.setAnimationListener(null);
        this.mFlingAnim.setAnimationListener(null);
        this.mAlphaAnim.setAnimationListener(null);
        mClearHistoryButton.setOnClickListener(null);
        mClearHistoryButton.setBackgroundDrawable(null);
        mCloseHistoryButton.setOnClickListener(null);
        mCloseHistoryButton.setBackgroundDrawable(null);
        appSwitchViewer.uninit();
        removeAllViews();
    }

    /**
     * Returns the preference-backed flag rather than the View's own enabled state; setVisibility
     * and startActiveAnimation gate on it.
     */
    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Stores the flag first, because isVisible reads it. If the panel should not show, it is also
     * parked at -SCREEN_WIDTH, so disabling closes it.
     */
    public void setEnable(boolean enable) {
        mEnabled = enable;
        if (isVisible()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
            mParams.x = -Shell.define.SCREEN_WIDTH;
            setLayoutParams(mParams);
        }
    }

    /**
     * Passes a negative velocity; when its magnitude is above FLING_VELOCITY_THRESHOLD, fling
     * picks the closed side.
     */
    public void close() {
        this.fling(-Shell.define.FLING_NORMAL_SPEED);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isOpened()) {
            // Centres the bar vertically in the space above the visible dock rows, less the status
            // bar. Example: for an 800 px screen, 2 rows of 100 px, a 25 px status bar and a 75 px
            // bitmap, h = 500 and the bar is drawn at y = 250.
            int h = Shell.define.SCREEN_HEIGHT - mShell.sideBar.dock.getVisiableRow() * Shell.define.DOCK_APPITEM_HEIGHT
                    - Define.STATUSBAR_HEIGHT - mDragoutBarBitmap.getHeight();
            // Drawn at x = panel width, which is the extra strip of bar width that init added to
            // the view.
            canvas.drawBitmap(mDragoutBarBitmap, Shell.define.APPLICATIONHISTORY_WIDTH, h / 2, mPaint);
        }
    }

    /**
     * Splits each gesture between scrolling the item viewer and dragging the whole panel. The
     * choice is made on the first move past DRAG_MOVE_THRESHOLD and kept until the next
     * ACTION_DOWN. Any release that did not drag the panel resets the status and passes through to
     * the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mLastAction = ev.getAction();
        rawX = ev.getRawX();
        switch (mLastAction) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = rawX;
                mStatus = STATUS_DOWN;
                mMode = NONE_MODE;
                break;
            case MotionEvent.ACTION_UP:
                if (mMode == MOVING_MODE && mStatus == STATUS_MOVING) {
                    // Takes the velocity from the shell drag layer's tracker; this class does not
                    // track velocity itself.
                    int xVelocity = (int)mShell.dragLayer.getVelocityTracker().getXVelocity();
                    mStatus = STATUS_FLING;
                    fling(xVelocity);
                    // Consumes the release so the children do not treat the end of a panel drag as
                    // a tap.
                    return true;

                } else {
                    mStatus = STATUS_NORMAL;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has started, STATUS_MOVING keeps later small moves dragging without
                // re-checking the threshold. All of this is skipped while a task is being dragged.
                if ((mStatus == STATUS_MOVING
                        || (Math.abs(mLastMotionX - ev.getRawX()) >= Shell.define.DRAG_MOVE_THRESHOLD))
                        && (mShell.dndAbsLayout.mDraggedTask == null)) {
                    if (mMode == NONE_MODE) {
                        // The panel is dragged only when the viewer already shows its last item
                        // and the finger moves left. Any other first move hands the gesture to the
                        // viewer as a scroll.
                        if ((appSwitchViewer.getCurrentItemIndex() == appSwitchViewer.getItemCount() - 1)
                        && ((mLastMotionX - ev.getRawX()) > 0)) {
                            mMode = MOVING_MODE;
                            // A copy marked ACTION_CANCEL tells the children their gesture is over
                            // once the panel takes it. The copy is recycled right after dispatch.
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        } else {
                            mMode = SCROLLING_MODE;
                        }
                    }
                    if (mMode == MOVING_MODE) {
                        int offsetX = (int)(rawX - mLastMotionX);
                        // Clamps a leftward step so x stops exactly at -SCREEN_WIDTH. Example:
                        // with x = -450 on a 480 px screen and a -50 px step, the offset becomes
                        // -30 and x lands on -480.
                        if (mParams.x + offsetX < -Shell.define.SCREEN_WIDTH) {
                            int offset = -mParams.x - Shell.define.SCREEN_WIDTH;
                            mLastMotionX += offset;
                            offsetX = offset;
                        }
                        // A rightward step that would pass 0 leaves the panel where it is and only
                        // shifts the reference x by the remaining distance. Example: at x = -20, a
                        // +50 px step keeps x at -20 and advances mLastMotionX by 20.
                        if ((mParams.x + offsetX) > 0) {
                            mLastMotionX = mLastMotionX + ( - mParams.x);
                        } else {
                            mLastMotionX = rawX;
                            mParams.x += offsetX;
                        }
                        
                        setLayoutParams(mParams);
                        mStatus = STATUS_MOVING;
                        mShell.dndAbsLayout.hideGcfmessage();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // While a task is being dragged, every event is consumed here and never reaches the
        // children.
        if (mShell.dndAbsLayout.mDraggedTask != null) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Picks the open or closed edge, starts a translate to it and records the outcome in the shell
     * right away. The layout itself moves only in onAnimationEnd.
     */
    private void fling(int velocity) {
        // Zero velocity with the panel already open needs no animation. The end handler is called
        // directly with a zero delta, so the post-move updates still run.
        if ((velocity == 0) && (mParams.x == 0)) {
            mFlingAnim.mToXDelta = 0;
            onAnimationEnd(null);
        } else {
            boolean open = false;
            // Slow release: snap to whichever side is nearer
            if (Math.abs(velocity) <= Define.FLING_VELOCITY_THRESHOLD) {
                // A slow release snaps to the nearer side by rounding the hidden fraction.
                // Example: for a 400 px panel, x = -150 gives 0.375, which rounds to 0 and opens;
                // x = -250 gives 0.625, which rounds to 1 and closes.
                open = Math.round(-mParams.x / (float)Shell.define.APPLICATIONHISTORY_WIDTH) == 0;
            } else {
                open = (velocity > 0);
            }

            int dx = 0;
            if (open) {
                dx = 0 - mParams.x;
            } else {
                // The closed target is -SCREEN_WIDTH, not minus the panel width that init starts
                // from.
                dx = -Shell.define.SCREEN_WIDTH - mParams.x;
            }
            
            mShell.setAppHistoryClose(!open);

            // Distance divided by speed, in milliseconds. Example: a 300 px trip at 1500 px/s from
            // Utils.getValidVelocity lasts 200 ms.
            long duration = Math.abs(1000L * dx / Utils.getValidVelocity(velocity));
            // The translate is relative to the current layout position, so it starts at 0 and ends
            // at dx.
            mFlingAnim.mFromXDelta = 0;
            mFlingAnim.mToXDelta = dx;
            mFlingAnim.setDuration(duration);
            this.startAnimation(mFlingAnim);
        }
    }

    /**
     * The viewer's child index of the task; callers pass it on to the viewer's index-based
     * operations.
     */
    private int getTaskIndex(Task task) {
        return appSwitchViewer.getChildIndex(task);
    }
    
    /**
     * Only the exact 0 offset counts as open; any partial drag counts as closed, and dispatchDraw
     * then shows the drag bar.
     */
    public boolean isOpened() {
        return (mParams.x == 0);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mStatus = STATUS_NORMAL;
        // Commits the animated distance into the layout; mToXDelta is 0 when fling took its
        // no-animation path.
        mParams.x += mFlingAnim.mToXDelta;
        this.setLayoutParams(mParams);
        // Drops the finished translate so it is not applied again on top of the new layout
        // position.
        setAnimation(null);
        mShell.mediaPanel.updateVisibility(false);
        mShell.dndAbsLayout.updateDateViewVisibility(true);
        mShell.mHintManager.hint(HintManager.ACCESS_APP_HISTORY_HINT);
        mShell.mHintManager.hint(HintManager.ACCESS_MEDIA_PANEL_HINT);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Stores the panel offset and the viewer's current item under fixed keys.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("applicationHistoryX", mParams.x);
        outState.putInt("applicationHistoryCurrentTaskIndex", appSwitchViewer.getCurrentItemIndex());
    }

    public void open() {
        // Mirror of close: passes a positive velocity, which picks the open side when its
        // magnitude is above the threshold.
        this.fling(Shell.define.FLING_NORMAL_SPEED);
    }

    public void recycleAllTaskBitmap() {
        appSwitchViewer.recycleAllItemBitmap();
    }

    public void relayout() {
        int rows = mShell.sideBar.dock.getVisiableRow();
        // Adds half a dock row of top padding for each dock row that is not visible. Example: with
        // DOCK_ROW 3, one visible row and 100 px rows, the padding grows by 100 px.
        appSwitchViewer.setItemBrowserPadding(0, Shell.define.ITEM_BROWSER_TOP_PADDING + (Shell.define.DOCK_ROW - rows)
                * Shell.define.DOCK_APPITEM_HEIGHT / 2, 0, 0);
    }

    /**
     * Rebuilds the viewer from the snapshot table in ascending access time, so the newest task is
     * added last. It does not clear existing items first.
     */
    public void restoreApplicationHistory(boolean resetTaskId) {
        Log.i("HomeLauncher", "ApplicationHistory: restore application history, reset task id = " + resetTaskId);
        Cursor cur = mShell
                .managedQuery(LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI, LauncherContentProvider.ALL_BUT_NO_FULL_SNAPSHOT_TABLE_FIELDS, null,
                        null,
                        "lastaccesstime ASC");
        int newid = 0;
        ArrayList<ContentProviderOperation> operations = null;
        if (resetTaskId) {
            // Renumbering hands out ids counting up from MAX_VALUE minus the row count. Example: 3
            // rows get MAX-3, MAX-2 and MAX-1, oldest first.
            newid = Integer.MAX_VALUE - cur.getCount();
            operations = new ArrayList<ContentProviderOperation>();
        }
        if (cur.moveToFirst()) {
            int idColumnIndex = cur.getColumnIndex("_id");
            int classNameColumnIndex = cur.getColumnIndex("classname");
            int packageNameColumnIndex = cur.getColumnIndex("packagename");
            int titleColumnIndex = cur.getColumnIndex("title");
            int lastAccessTimeColumnIndex = cur.getColumnIndex("lastaccesstime");
            int snapshotColumnIndex = cur.getColumnIndex("snapshot");
            int recentUriIndex = cur.getColumnIndex("recent_task_uri");
            do {
                int id = 0;
                if (!resetTaskId) {
                    id = cur.getInt(idColumnIndex);
                } else {
                    int itemID = cur.getInt(idColumnIndex);
                    id = newid++;
                    // The update targets each row by its old _id, appended to the table URI, and
                    // writes the new id into it.
                    Uri u = Uri.parse(LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI + "/" + itemID);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(u);
                    builder.withValue("_id", id);
                    operations.add(builder.build());
                }

                String packageName = cur.getString(packageNameColumnIndex);
                String className = cur.getString(classNameColumnIndex);
                String title = cur.getString(titleColumnIndex);
                String uri = cur.getString(recentUriIndex);
                long lastAccessTime = cur.getLong(lastAccessTimeColumnIndex);
                byte[] bitmapData = cur.getBlob(snapshotColumnIndex);
                Bitmap bitmap = null;
                // Rows without snapshot data are not shown, though with resetTaskId they are still
                // renumbered and use up an id.
                if (bitmapData != null) {
                    // Decoded with the shared purgeable options from Utils.
                    bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, Utils.purgeableOpt);
                    Task task = new Task(mContext, appSwitchViewer, packageName, className, title, bitmap, false, id, uri);
                    appSwitchViewer.addItem(task);
                    Log.d("HomeLauncher", "ApplicationHistory: Add task id:" + id + " ,packageName:" + packageName + " ,className:" + className + " ,title:" + title
                            + " ,lastAccessTime:" + lastAccessTime + " ,snapshot length=" + bitmapData.length);
                }
            } while (cur.moveToNext());
            if (resetTaskId) {
                // The renumbering batch runs on its own thread; the tasks already hold their new
                // ids before the table does.
                new Thread(new ApplyDBBatchRunnable(operations)).start();
            }
        }
    }

    public void clearApplicationHistory() {
        // Touches only the table; on-screen items are removed by the clear-history fade listener.
        SnapshotTableHelper.clearSnapshotTable();
    }

    public void addDefaultTasks() {
        for (int i = 0; i < Define.DEFAULT_TASKS_CLASS_NAME.length; ++i) {
            // Default tasks take ids MAX_VALUE, MAX_VALUE - 1, and so on down. The check in
            // startActivityRepositionAndWheelAnimation(Task, boolean) relies on this range to tell
            // them apart. Their access times rise with i even within one millisecond, so a
            // restore (oldest first) keeps their order instead of the descending ids' order.
            int fakeId = Integer.MAX_VALUE - i;
            Bitmap itemBitmap = BitmapFactory.decodeResource(mContext.getResources(), Define.DEFAULT_TASKS_RESOURCE[i]);
            Task task = new Task(mContext, appSwitchViewer, Define.DEFAULT_TASKS_PACKAGE_NAME[i], Define.DEFAULT_TASKS_CLASS_NAME[i],
                    Define.DEFAULT_TASKS_TITLE[i], itemBitmap, true, fakeId, null);
            appSwitchViewer.addItem(task);
            // The same decoded bitmap fills both bitmap arguments, which the launch path fills
            // with a scaled thumb and a full-size image.
            SnapshotTableHelper.addSnapshotRow(Define.DEFAULT_TASKS_PACKAGE_NAME[i], Define.DEFAULT_TASKS_CLASS_NAME[i],
                    Define.DEFAULT_TASKS_TITLE[i],
                    System.currentTimeMillis() + i, itemBitmap, itemBitmap, fakeId);

        }
    }

    public void deleteApplicationHistoryRecord(Task task) {
        // Rows are matched by package name alone; the task's id and class are not used.
        SnapshotTableHelper.deleteSnapshotRow(task.mPackageName);
    }

    private void stopProcess(String packageName) {
        // Fetches the ActivityManager on first use and keeps it in am.
        if (am == null) {
            am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        am.restartPackage(packageName);
    }

    /**
     * Applies the alpha through a zero-duration animation instead of the View's own alpha.
     * fillAfter is kept only below full opacity, so setting 1 lets the effect lapse. setAnimation
     * only attaches it; it runs at the next draw.
     */
    @Override
    public void setAlpha(float alpha) {
        mAlphaAnim.mFromAlpha = alpha;
        mAlphaAnim.mToAlpha = alpha;
        mAlphaAnim.setDuration(0);
        mAlphaAnim.setFillAfter(!(alpha == 1));
        setAnimation(mAlphaAnim);
    }

    public void startActiveAnimation(boolean activeAnimation) {
        // Ignored while the panel is disabled.
        if (isEnabled()) {
            if (activeAnimation) {
                appSwitchViewer.activeAnimation();
            } else {
                appSwitchViewer.deactiveAnimation();
            }
        }
    }

    /**
     * Handles an app launch. An existing task with the same package is reused: its class name is
     * updated and it is moved to the front. Otherwise a new task is built from a fake snapshot and
     * stored with id 0. Any exception is only printed.
     */
    public void startActivityRepositionAndWheelAnimation(AppItem appItem) {
        try {
            ActivityInfo activityInfo = appItem.getActivityInfo();
            int count = appSwitchViewer.getItemCount();
            for (int i = 0; i < count; ++i) {
                Task task = (Task)appSwitchViewer.getItemAt(i);
                if ((task != null) && (task.mPackageName.equals(activityInfo.packageName))) {
                    task.mClassName = activityInfo.name;
                    startActivityRepositionAndWheelAnimation(task, false);
                    return;
                }
            }
            // Requests a collection before the new bitmaps below are allocated.
            Runtime.getRuntime().gc();
            String label = activityInfo.loadLabel(mContext.getPackageManager()).toString();
            Bitmap fakeSnapshot = mShell.sideBar.appManager.getFakeThumb(activityInfo, false,  label);
            //Take the shot for first launch.
            Bitmap thumb = Bitmap.createBitmap(Shell.define.THUMB_SNAPSHOT_WIDTH, Shell.define.THUMB_SNAPSHOT_HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumb);
            Matrix matrix = new Matrix();
            // Scales the fake snapshot down to thumb size. Example: a 480x800 image into a 120x200
            // thumb uses 0.25 on both axes.
            matrix.setScale((float) thumb.getWidth() / fakeSnapshot.getWidth(), (float) thumb.getHeight() / fakeSnapshot.getHeight());
            canvas.setDrawFilter(Utils.setfilPaintFlagsDrawFilter);
            canvas.drawBitmap(fakeSnapshot, matrix, Utils.bitmapPaint);
            // Runs after the thumb is drawn, so its changes reach only fakeSnapshot, the image the
            // task shows and that is stored beside the thumb.
            mShell.sideBar.appManager.drawLoadingToSnapshot(fakeSnapshot, label);
            Task task = new Task(mContext, appSwitchViewer, activityInfo.applicationInfo.packageName, activityInfo.name, label, fakeSnapshot, true, 0, null);
            if (task != null) {
                appSwitchViewer.addItem(task);
                startActivityRepositionAndWheelAnimation(task, true);
                SnapshotTableHelper.addSnapshotRow(activityInfo.applicationInfo.packageName, activityInfo.name, label, System.currentTimeMillis(), thumb, fakeSnapshot, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the date view, then either animates a newly added task in or brings an existing one to
     * the front while its full snapshot loads in the background.
     */
    public void startActivityRepositionAndWheelAnimation(Task task, boolean newAdd) {
        mShell.dndAbsLayout.dateView.Stop();
        // Ids above MAX_VALUE minus the default count belong to default tasks. Example: with 3
        // defaults, MAX, MAX-1 and MAX-2 qualify. Their row id is reset and the task id becomes 0.
        if (task.mItemID > (Integer.MAX_VALUE - (Define.DEFAULT_TASKS_PACKAGE_NAME.length))) {
            SnapshotTableHelper.resetSnapshotRowId(LauncherContentProvider.SNAPSHOT_TABLE_CONTENT_URI + "/" + task.mItemID);
            task.mItemID = 0;
        }
        if (newAdd) {
            // The wheel animation is skipped when the new task is the only item.
            if (appSwitchViewer.getItemCount() > 1) {
                appSwitchViewer.startWheelAndAddTaskAnimation(task);
            }
        } else {
            new LoadFullSnapshotTask().execute(task, task.mPackageName, task.mClassName);
            int index = mShell.applicationHistory.getTaskIndex(task);
            appSwitchViewer.moveItemToFront(index);
        }
    }

    /**
     * Loads a task's full snapshot off the UI thread. Arguments are the task, its package and its
     * class. onPostExecute swaps the bitmap in on the UI thread only when both the task and the
     * bitmap exist.
     */
    class LoadFullSnapshotTask extends AsyncTask<Object, Object, Bitmap> {
        Task mTask;

        @Override
        protected Bitmap doInBackground(Object... args) {
            Bitmap result = null;
            if (args[0] == null) {

            } else {
                mTask = (Task)args[0];
                result = SnapshotTableHelper.loadFullSnapshot((String)args[1], (String)args[2]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if ((mTask != null) && (result != null)) {
                mTask.mItemBitmap = result;
            }
        }
    }

    /**
     * Applies a batch of content-provider operations under the launcher authority; a failure is
     * only printed, so rows may keep their old ids.
     */
    class ApplyDBBatchRunnable implements Runnable {
        ArrayList<ContentProviderOperation> mOperations = null;

        ApplyDBBatchRunnable(ArrayList<ContentProviderOperation> operations) {
            mOperations = operations;
        }

        @Override
        public void run() {
            try {
                mShell.getContentResolver().applyBatch("com.galdador.android.breeze.launcher", mOperations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setAlpha, this starts the animation at once and marks the panel VISIBLE. The
     * setVisibility override still keeps it hidden while disabled.
     */
    public void startAlphaAnimation(float fromAlpha, float toAlpha, Interpolator interpolator, long duration, boolean fillAfter) {
        mAlphaAnim.mFromAlpha = fromAlpha;
        mAlphaAnim.mToAlpha = toAlpha;
        mAlphaAnim.setInterpolator(interpolator);
        mAlphaAnim.setDuration(duration);
        mAlphaAnim.setFillAfter(fillAfter);
        this.startAnimation(mAlphaAnim);
        setVisibility(View.VISIBLE);
    }

    public void startDeleteTaskAnimation(Task task) {
        // The position and current index are read before removal, because removal shifts both.
        int itemVisibleIndex = appSwitchViewer.getChildIndex(task);
        int current = appSwitchViewer.getCurrentItemIndex();
        int count = appSwitchViewer.getItemCount();
        // By its place: tasks not yet given a task id share the id 0.
        appSwitchViewer.removeItemByIndex(itemVisibleIndex);
        task.recycleItemImage();
        deleteApplicationHistoryRecord(task);
        // count is from before removal, so this runs only when at least one item remains. The view
        // scrolls back 150 px when the removed item was at or before the current one.
        if (count > 1) {
            if (current >= itemVisibleIndex) {
                appSwitchViewer.scrollBy(-150, 0);
            }
            int itemIndex = appSwitchViewer.getCurrentItemIndex();
            Task item = (Task)appSwitchViewer.getItemAt(itemIndex);
        }
    }

    /**
     * Moves the layout first, then plays a relative translate from the old spot to the new one.
     * Example on show: x = -400 becomes 0 and the slide starts 400 px left. On hide with a 480 px
     * screen and x = 0, the start delta is 480, which draws the panel where it was. If the
     * position check fails, the previous start delta is reused.
     */
    public void startShowHideAnimation(boolean show, boolean isAlphaEffect) {

        int fromXDelta = mParams.x;
        AnimationListener listener = null;

        if (show) {
            if (mParams.x < 0) {
                mParams.x = 0;
                setLayoutParams(mParams);
                mShowHideTranslateAnim.mFromXDelta = fromXDelta;
            }
        } else {
            if (this.mParams.x >= 0) {
                this.mParams.x = -Shell.define.SCREEN_WIDTH;
                this.setLayoutParams(mParams);
                mShowHideTranslateAnim.mFromXDelta = Shell.define.SCREEN_WIDTH + fromXDelta;
            }
            listener = mHideAnimationListener;
        }

        // With the alpha effect, a hide ends in the media-panel update and a show has no listener.
        // Without it, both end by making the panel fully transparent.
        if (isAlphaEffect) {
            mShowHideTranslateAnim.setAnimationListener(listener);
        } else {
            mShowHideTranslateAnim.setAnimationListener(mTransparentEffectAnimListener);
        }

        this.startAnimation(mShowHideTranslateAnim);
    }

    /**
     * Both buttons share one animation object and fade over 250 ms. Fading out fills after so they
     * stay hidden; fading in does not.
     */
    public void startButtonAnimation(boolean fadeout) {
        if (fadeout) {
            mButtonAlphaAnim.mFromAlpha = 1;
            mButtonAlphaAnim.mToAlpha = 0;
            mButtonAlphaAnim.setInterpolator(Utils.accelerateInterpolator);
            mButtonAlphaAnim.setDuration(250L);
            mButtonAlphaAnim.setFillAfter(true);
            mClearHistoryButton.startAnimation(mButtonAlphaAnim);
            mCloseHistoryButton.startAnimation(mButtonAlphaAnim);
        } else {
            mButtonAlphaAnim.mFromAlpha = 0;
            mButtonAlphaAnim.mToAlpha = 1;
            mButtonAlphaAnim.setInterpolator(Utils.accelerateInterpolator);
            mButtonAlphaAnim.setDuration(250L);
            mButtonAlphaAnim.setFillAfter(false);
            mClearHistoryButton.startAnimation(mButtonAlphaAnim);
            mCloseHistoryButton.startAnimation(mButtonAlphaAnim);
        }
    }

    /**
     * After a hide slide, has the media panel recompute its visibility.
     */
    AnimationListener mHideAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mShell.mediaPanel.updateVisibility(false);
        }
    };

    /**
     * True only when the panel is enabled, the side bar is closed, the media panel is not at minus
     * its drag-bar width, and the viewer holds at least one item.
     */
    public boolean isVisible() {
        return mEnabled && !mShell.sideBar.isOpened()
                && (mShell.mediaPanel.mParams.x != -Shell.define.MEDIAPANEL_DRAGGERBAR_WIDTH)
                && (appSwitchViewer.getItemCount() != 0);
    }

    /**
     * Acts only when the computed visibility differs from the current one. The fade is built once
     * and reused, with its direction set per call.
     */
    public void updateVisibility(boolean needAni) {
        boolean visible = isVisible();
        boolean lastVisible = (getVisibility() == View.VISIBLE);

        if (visible != lastVisible) {
            if (needAni) {
                if (mShowHideAlphaAnim == null) {
                    mShowHideAlphaAnim = new ChangeableAlphaAnimation(0, 1);
                    mShowHideAlphaAnim.setInterpolator(Utils.linearInterpolator);
                    mShowHideAlphaAnim.setDuration(Define.APPLICATIONHISOTRY_SHOWHIDE_ANIMATION_DURATION);
                }
                if (visible) {
                    mShowHideAlphaAnim.mFromAlpha = 0;
                    mShowHideAlphaAnim.mToAlpha = 1;
                } else {
                    mShowHideAlphaAnim.mFromAlpha = 1;
                    mShowHideAlphaAnim.mToAlpha = 0;
                }
                startAnimation(mShowHideAlphaAnim);
            } else {
                // Without animation, any running one is cleared so the change shows at once.
                setAnimation(null);
            }
            setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            postInvalidate();
        }
    }

    /**
     * Forces INVISIBLE whenever the panel is disabled, whatever visibility is requested.
     */
    @Override
    public void setVisibility(int visibility) {
        if (isEnabled()) {
            super.setVisibility(visibility);
        } else {
            super.setVisibility(View.INVISIBLE);
        }
    }
}
