/*
 * Runs the bar along the bottom of the app menu as a drop target that grows to a taller "hover"
 * height while something is dragged over it. On enter, focusInfoBar raises the bar and enlarges
 * either the trash can or the pagination strip. An app item held in the left quarter of the screen
 * gets the trash can; any other drag gets the pagination strip. unfocusInfoBar reverses this, and
 * its animations call back into onAnimationEnd to restore the normal pagination layout. Drops go
 * to the trash can when over its area, or else to the page number under x. A long press starts a
 * drag with an empty source so the user can scrub the pages.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.dragdrop.DragController;
import com.galdador.android.breeze.launcher.dragdrop.DragSource;
import com.galdador.android.breeze.launcher.dragdrop.DropTarget;
import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.Utils;

class InfoBar extends RelativeLayout implements DropTarget, Animation.AnimationListener, View.OnLongClickListener {
    public static final String TAG = "InfoBar: ";
    AppMenu mAppMenu;
    float mMouseX;
    /**
     * Only mParams.y changes between focused and unfocused states; the height stays at the hover
     * height.
     */
    AbsoluteLayout.LayoutParams mParams;
    EmptyDragSource mEmptyDragSource;
    TranslateAnimation mFocusInfoBarTranslateAnim;
    TranslateAnimation mUnfocusInfoBarTranslateAnim;

    public InfoBar(Context context, AppMenu appMenu) {
        super(context);
        mAppMenu = appMenu;
        // Starts at y = APPMENU_PAGES_HEIGHT with the hover height.
        mParams = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT, 0, Shell.define.APPMENU_PAGES_HEIGHT);
        setLayoutParams(mParams);
        setBackgroundResource(R.drawable.pagination_bg);
        mEmptyDragSource = new EmptyDragSource(context);
        addView(mEmptyDragSource);

        // Focusing moves the bar up by (hover − normal height). Starting this translation that far
        // down makes it appear at its old spot and slide up. For example, with hover 60 and normal
        // 40 it starts 20 px down.
        mFocusInfoBarTranslateAnim = new TranslateAnimation(0, 0, Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT - Shell.define.APPMENU_INFOBAR_HEIGHT, 0);
        mFocusInfoBarTranslateAnim.setDuration(Define.APPMENU_INFOBAR_HOVER_ANIMATION_DURATION);
        mFocusInfoBarTranslateAnim.setInterpolator(Utils.linearInterpolator);

        // Mirror of the focus animation: it starts drawn up at the focused position and slides
        // down to the lowered layout position.
        mUnfocusInfoBarTranslateAnim = new TranslateAnimation(0, 0, Shell.define.APPMENU_INFOBAR_HEIGHT - Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT, 0);
        mUnfocusInfoBarTranslateAnim.setDuration(Define.APPMENU_INFOBAR_HOVER_ANIMATION_DURATION);
        mUnfocusInfoBarTranslateAnim.setInterpolator(Utils.linearInterpolator);

        setOnLongClickListener(this);

    }

    /**
     * Drops background, children and listener so the bar holds no drawables or callbacks after the
     * menu is torn down.
     */
    public void uninit(){
        setBackgroundDrawable(null);
        removeAllViews();
        setOnLongClickListener(null);
    }

    /**
     * Every drop is accepted; onDrop decides what to do with it from the position.
     */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return true;
    }

    public Rect estimateDropLocation(DragSource dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo, Rect recycle) {
        return null;
    }

    /**
     * Raises the bar only if it is not already at the focused y, so repeated enter events do not
     * restart the animations.
     */
    public void focusInfoBar(AppItem appItem, int x) {
        int y = Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT;
        if (y != mParams.y) {
            mParams.y = y;
            setLayoutParams(mParams);
            startAnimation(mFocusInfoBarTranslateAnim);
            boolean showTrashCan = false;
            // The trash can is offered only for app items in the left quarter; for example, on an
            // 800 px screen that means x ≤ 200.
            if (appItem != null && x <= Shell.define.SCREEN_WIDTH / 4) {
                showTrashCan = true;
            }
            if (showTrashCan) {
                // The trash can is laid out at its hover size and position at once. The scale runs
                // from normal/hover up to 1 and is pinned at the top-left. The translation starts
                // at the old y offset, so the can appears to grow from where it was.
                mAppMenu.mTrashCan.mParams.y = Shell.define.APPMENU_TRASHCAN_HOVER_Y;
                mAppMenu.mTrashCan.mParams.width = Shell.define.APPMENU_TRASHCAN_HOVER_WIDTH;
                mAppMenu.mTrashCan.mParams.height = Shell.define.APPMENU_TRASHCAN_HOVER_HEIGHT;
                mAppMenu.mTrashCan.setLayoutParams(mAppMenu.mTrashCan.mParams);
                mAppMenu.mTrashCan.setBackgroundResource(R.drawable.trashcan);
                float scaleFactor = ((float) Shell.define.APPMENU_TRASHCAN_HEIGHT) / Shell.define.APPMENU_TRASHCAN_HOVER_HEIGHT;
                ScaleAnimation scaleAnim = new ScaleAnimation(scaleFactor, 1, scaleFactor, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                TranslateAnimation translateAnim = new TranslateAnimation(0, 0, Shell.define.APPMENU_TRASHCAN_Y - Shell.define.APPMENU_TRASHCAN_HOVER_Y, 0);
                AnimationSet focusTrashcanAnimSet = new AnimationSet(true);
                focusTrashcanAnimSet.addAnimation(scaleAnim);
                focusTrashcanAnimSet.addAnimation(translateAnim);
                focusTrashcanAnimSet.setDuration(Define.APPMENU_INFOBAR_HOVER_ANIMATION_DURATION);
                focusTrashcanAnimSet.setInterpolator(Utils.linearInterpolator);
                mAppMenu.mTrashCan.startAnimation(focusTrashcanAnimSet);
                mAppMenu.mPagination.setVisibility(View.INVISIBLE);
            } else {
                // The current width is saved before setTextSizeAndWidth, and mParams.width is read
                // again afterwards, so the horizontal scale starts from the old width relative to
                // the new one.
                int PAGINATION_WIDTH = mAppMenu.mPagination.mParams.width;
                mAppMenu.mPagination.setTextSizeAndWidth(Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_SIZE, Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH);
                mAppMenu.mPagination.mParams.y = Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT;
                mAppMenu.mPagination.mParams.height = Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT;
                mAppMenu.mPagination.setLayoutParams(mAppMenu.mPagination.mParams);
                float pivotX = 0.5f;
                // A strip wider than the screen pivots on the screen center, expressed as a
                // fraction of its width. For example, screen 800, x −200 and width 1200 give (400
                // + 200) / 1200 = 0.5. With x 0 and width 1000 the pivot is 0.4.
                if (mAppMenu.mPagination.mParams.width > Shell.define.SCREEN_WIDTH) {
                    pivotX = ((float) (Shell.define.SCREEN_WIDTH / 2 - mAppMenu.mPagination.mParams.x)) / mAppMenu.mPagination.mParams.width;
                }
                float scaleFactorW = ((float) PAGINATION_WIDTH) / mAppMenu.mPagination.mParams.width;
                float scaleFactorH = ((float) Shell.define.APPMENU_INFOBAR_HEIGHT) / Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT;
                AnimationSet focusPaginationAnimSet = new AnimationSet(true);
                // The pivot Y of 1 keeps the bottom edge fixed, so the strip grows upward.
                ScaleAnimation scaleAnim = new ScaleAnimation(scaleFactorW, 1, scaleFactorH, 1, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 1);
                scaleAnim.setDuration(Define.APPMENU_INFOBAR_HOVER_ANIMATION_DURATION);
                focusPaginationAnimSet.addAnimation(scaleAnim);
                focusPaginationAnimSet.setInterpolator(Utils.linearInterpolator);
                // Only the long-press scrub (no app item) shows a bubble once the strip has grown.
                // It shows one for the page number whose on-screen span contains the last recorded
                // touch x.
                if (appItem == null) {
                    focusPaginationAnimSet.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            int N = mAppMenu.mPagination.getChildCount();
                            for (int i = 0; i < N; i++) {
                                PageNumber pageNumber = (PageNumber) mAppMenu.mPagination.getChildAt(i);
                                pageNumber.getLocationInWindow(Utils.location);
                                if (mMouseX > Utils.location[0] && mMouseX < Utils.location[0] + pageNumber.getWidth()) {
                                    mAppMenu.showPaginationBubble(pageNumber.mNumber, Utils.location[0] + Shell.define.APPMENU_PAGINATION_HOVERD_TEXT_WIDTH / 2);
                                }
                            }
                        }
                    });
                }
                mAppMenu.mPagination.startAnimation(focusPaginationAnimSet);
                mAppMenu.mTrashCan.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Attached only to the unfocus animations. Once the pagination strip has shrunk, its layout
     * switches to the normal height, y and text size, so the visual scale and the real layout
     * match.
     */
    public void onAnimationEnd(Animation animation) {
        if (mAppMenu.mPagination.getVisibility() == View.VISIBLE) {
            mAppMenu.mPagination.mParams.y = Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HEIGHT;
            mAppMenu.mPagination.mParams.height = Shell.define.APPMENU_INFOBAR_HEIGHT;
            mAppMenu.mPagination.setLayoutParams(mAppMenu.mPagination.mParams);
            mAppMenu.mPagination.setTextSizeAndWidth(Shell.define.APPMENU_PAGINATION_TEXT_SIZE, Shell.define.APPMENU_PAGINATION_TEXT_WIDTH);
        }
        // While the menu is in drag mode, the small trash can comes back after the bar lowers.
        if (mAppMenu.mDragMode) {
            mAppMenu.mTrashCan.setVisibility(View.VISIBLE);
            mAppMenu.mTrashCan.setBackgroundResource(R.drawable.trashcan_small);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onDragEnter(DragSource dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        AppItem appItem = null;
        if (dragSource instanceof AppItem) {
            appItem = (AppItem) dragSource;
        }
        focusInfoBar(appItem, x);
        // Re-checks trash can hover right away with the entry point, since the first onDragOver
        // may not arrive until the pointer moves.
        onDragOver(appItem, x, y, 0, 0, null);
    }

    public void onDragExit(DragSource dragSource, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        AppItem appItem = null;
        if (dragSource instanceof AppItem) {
            appItem = (AppItem) dragSource;
        }
        unfocusInfoBar();
        // Called after mParams.y has been lowered, so the hover check here can clear an active
        // trash can hover but cannot start one.
        onDragOver(appItem, x, y, 0, 0, null);
    }

    /**
     * Flips mDragHover only on a change, so the trash can gets one onDragEnter and one onDragExit
     * for each crossing. A hover can start only while the bar is at its focused y.
     */
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        boolean shouldBeHover;
        shouldBeHover = onTrashCanBoundary(x, y);
        if (shouldBeHover) {
            if (!mAppMenu.mTrashCan.mDragHover && mParams.y == Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT) {
                mAppMenu.mTrashCan.mDragHover = true;
                mAppMenu.mTrashCan.onDragEnter();
            }
        } else {
            if (mAppMenu.mTrashCan.mDragHover) {
                mAppMenu.mTrashCan.mDragHover = false;
                mAppMenu.mTrashCan.onDragExit();
            }
        }
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // A drop lands in the trash can only when the can is visible and the point is inside its
        // area. Any other drop is matched against the page numbers.
        if (mAppMenu.mTrashCan.getVisibility() == View.VISIBLE && onTrashCanBoundary(x, y)) {
            mAppMenu.mTrashCan.onDrop((AppItem) source);
            return;
        } else {
            int N = mAppMenu.mPagination.getChildCount();
            for (int i = 0; i < N; i++) {
                PageNumber pageNumber = (PageNumber) mAppMenu.mPagination.getChildAt(i);
                int left = pageNumber.getLeft() + mAppMenu.mPagination.mParams.x;
                // Page spans are converted to bar coordinates by adding the strip's x. The bounds
                // are strict, so a point exactly on an edge matches no page.
                if (left < x && pageNumber.getWidth() + left > x) {
                    // A hover event with the 1-based page index in arg1 switches to that page. Only
                    // app items are passed on to the page number itself.
                    mAppMenu.mShell.sideBar.mDndHandler.sendMessage(Message.obtain(mAppMenu.mShell.sideBar.mDndHandler, DndEventHandler.HOVER_EVENT, i + 1, 0));
                    if (source instanceof AppItem) {
                        pageNumber.onDrop(source, 0, 0, 0, 0, null);
                    }
                    break;
                }
            }
        }
    }

    private boolean onTrashCanBoundary(int x, int y) {
        // Trash can area: left end of the info bar, in info bar coordinates
        int diffY = (Shell.define.APPMENU_TRASHCAN_HOVER_Y - (Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT));
        return x <= Shell.define.APPMENU_TRASHCAN_HOVER_WIDTH + 16 && y >= diffY;
    }

    /**
     * Lowers the bar with no y guard, so it always restarts the animations. Either the pagination
     * strip or the trash can is shrunk, depending on which one the focus showed.
     */
    public void unfocusInfoBar() {
        mAppMenu.hideBubble();
        mParams.y = Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HEIGHT;
        setLayoutParams(mParams);
        startAnimation(mUnfocusInfoBarTranslateAnim);
        if (mAppMenu.mPagination.getVisibility() == View.VISIBLE) {
            // Target width is one normal text width per page number. The strip keeps its hover
            // layout during the shrink, and onAnimationEnd applies the normal layout afterwards.
            int PAGINATION_WIDTH = mAppMenu.mPagination.getChildCount() * Shell.define.APPMENU_PAGINATION_TEXT_WIDTH;
            float scaleFactorW = ((float) PAGINATION_WIDTH) / mAppMenu.mPagination.mParams.width;
            float scaleFactorH = ((float) Shell.define.APPMENU_INFOBAR_HEIGHT) / Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT;
            float pivotX = 0.5f;
            if (mAppMenu.mPagination.mParams.width > Shell.define.SCREEN_WIDTH) {
                pivotX = ((float) (Shell.define.SCREEN_WIDTH / 2 - mAppMenu.mPagination.mParams.x)) / mAppMenu.mPagination.mParams.width;
            }
            AnimationSet unfocusPaginationAnimSet = new AnimationSet(true);
            ScaleAnimation scaleAnim = new ScaleAnimation(1, scaleFactorW, 1, scaleFactorH, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 1);
            scaleAnim.setDuration(Define.APPMENU_INFOBAR_HOVER_ANIMATION_DURATION);
            unfocusPaginationAnimSet.addAnimation(scaleAnim);
            unfocusPaginationAnimSet.setInterpolator(Utils.linearInterpolator);
            unfocusPaginationAnimSet.setAnimationListener(this);
            mAppMenu.mPagination.startAnimation(unfocusPaginationAnimSet);
        } else {
            // The trash can's normal layout is applied first. The scale from hover/normal to 1 and
            // the translation from the hover y offset make it start looking as it did while
            // hovered and shrink into place.
            mAppMenu.mTrashCan.mParams.y = Shell.define.APPMENU_TRASHCAN_Y;
            mAppMenu.mTrashCan.mParams.width = Shell.define.APPMENU_TRASHCAN_WIDTH;
            mAppMenu.mTrashCan.mParams.height = Shell.define.APPMENU_TRASHCAN_HEIGHT;
            mAppMenu.mTrashCan.setLayoutParams(mAppMenu.mTrashCan.mParams);
            float scaleFactor = ((float) Shell.define.APPMENU_TRASHCAN_HOVER_HEIGHT) / Shell.define.APPMENU_TRASHCAN_HEIGHT;
            ScaleAnimation scaleAnim = new ScaleAnimation(scaleFactor, 1, scaleFactor, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            TranslateAnimation translateAnim = new TranslateAnimation(0, 0, Shell.define.APPMENU_TRASHCAN_HOVER_Y - Shell.define.APPMENU_TRASHCAN_Y, 0);
            AnimationSet unfocusTrashcanAnimSet = new AnimationSet(true);
            unfocusTrashcanAnimSet.addAnimation(scaleAnim);
            unfocusTrashcanAnimSet.addAnimation(translateAnim);
            unfocusTrashcanAnimSet.setDuration(Define.APPMENU_INFOBAR_HOVER_ANIMATION_DURATION);
            unfocusTrashcanAnimSet.setInterpolator(Utils.linearInterpolator);
            unfocusTrashcanAnimSet.setAnimationListener(this);
            mAppMenu.mTrashCan.startAnimation(unfocusTrashcanAnimSet);
            mAppMenu.mPagination.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the raw screen x only on capacitive panels. Long-press focus and the scrub bubble
     * lookup read mMouseX.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (Shell.define.TOUCH_PANEL_TECH == Define.CAPACITIVE) {
            mMouseX = event.getRawX();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Starts a drag with the empty source, so dragging over the bar runs the same enter, over and
     * drop path as a real item, without an app item.
     */
    public boolean onLongClick(View v) {
        mAppMenu.mShell.dragLayer.startDrag(mEmptyDragSource,
                                            mEmptyDragSource,
                                            null,
                                            DragController.DRAG_ACTION_COPY);
        // The drag does not produce an enter here, so the bar is focused directly with no app
        // item. This gives the pagination strip and its bubble.
        if (Shell.define.TOUCH_PANEL_TECH == Define.CAPACITIVE) {
            focusInfoBar(null, (int) mMouseX);
        }
        return true;
    }

}
