/*
 * Decides when each of six first-use tips may appear, shows an approved tip as a fading-in
 * HintView on the shell's hint layer, and records progress. Each hint constant indexes a set of
 * parallel arrays that give its text, size, placement and anchor, and HINT_BLOCKER_LIST sets the
 * order tips may appear in. hint() asks hintable() first. hintCompleted() clears the layer, moves
 * currentHintIndex past tips already shown, and saves the index and the shown flags to
 * SharedPreferences, which the constructor reads back. disableHint and reset change only memory.
 */
package com.galdador.android.breeze.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;
import com.galdador.android.breeze.launcher.widget.HintLayer;
import com.galdador.android.breeze.launcher.widget.HintView;

public class HintManager {
    public static final int ACCESS_NOTIFICATION_BUBBLE_HINT = 0;
    public static final int ACCESS_PERSONALIZATION_HINT = 1;
    public static final int ACCESS_APPMENU_HINT = 2;
    public static final int ACCESS_WIDGET_SCREEN_HINT = 3;
    public static final int ACCESS_APP_HISTORY_HINT = 4;
    public static final int ACCESS_MEDIA_PANEL_HINT = 5;
    public static final int WALLPAPER_HINT_AREA = 0;
    public static final int DOCK_HINT_AREA = 1;
    public static final String TAG = "HintManager: ";
    private static final String TIP_MANAGER_PREFERENCE = "TipManagerPreference";
    private static final String TIP_INDEX = "TipIndex";
    /**
     * Every array from here through HINT_BLOCKER_LIST is indexed by the ACCESS_* constants and has
     * six entries, and the loops use HINT_TEXT.length as the count, so a new hint needs an entry
     * in each array.
     */
    private static final int[] HINT_TEXT = {
                                             R.string.notification_hint,
                                             R.string.personalization_hint,
                                             R.string.app_menu_hint,
                                             R.string.widget_screen_hint,
                                             R.string.app_history_hint,
                                             R.string.media_panel_hint,
                                           };
    private static final int[] HINT_X = {
                                          59,
                                          60,
                                          59,
                                          59,
                                          18,
                                          60,
                                        };
    private static final int[] HINT_Y = {
                                          328,
                                          73,
                                          328,
                                          600,
                                          205,
                                          205,
                                        };
    private static final int[] HINT_W = {
                                          365,
                                          365,
                                          365,
                                          365,
                                          407,
                                          403,
                                        };
    private static final int[] HINT_H = {
                                          205,
                                          206,
                                          259,
                                          198,
                                          118,
                                          118,
                                        };
    private static final int[] HINT_ANCHER_PADDING = {
                                                       38,
                                                       44,
                                                       231,
                                                       44,
                                                       44,
                                                       44,
                                                     };
    private static final int[] HINT_TEXT_WIDTH = {
                                                   365,
                                                   365,
                                                   365,
                                                   365,
                                                   365,
                                                   365,
                                                 };
    /**
     * For left and right anchors, hint() measures anchor padding from HINT_Y; for a bottom anchor,
     * it measures from HINT_X.
     */
    private static final int[] HINT_ANCHER = {
                                               HintView.ANCHER_BOTTOM,
                                               HintView.ANCHER_BOTTOM,
                                               HintView.ANCHER_BOTTOM,
                                               HintView.ANCHER_BOTTOM,
                                               HintView.ANCHER_LEFT,
                                               HintView.ANCHER_RIGHT,
                                             };
    /*
     * define the order of hint display sequence
     */
    private static final int[] HINT_BLOCKER_LIST = {
                                                     -1, //no blocker
                                                     ACCESS_NOTIFICATION_BUBBLE_HINT,  //blocked by hint index 0
                                                     ACCESS_NOTIFICATION_BUBBLE_HINT,  //blocked by hint index 0
                                                     -1, //no blocker
                                                     ACCESS_APPMENU_HINT,  //blocked by hint index 2
                                                     ACCESS_APPMENU_HINT,  //blocked by hint index 2
                                                   };
    /**
     * Progress through the sequence. It is advanced only by hintCompleted and is persisted under
     * TIP_INDEX.
     */
    private int currentHintIndex = 0;
    /**
     * One flag per hint; a true value makes hintable refuse that hint.
     */
    private boolean[] mIsHintShown = null;
    private HintLayer mHintLayer = null;
    Shell mShell;

    /**
     * All flags start false, then loadConfig replaces them and currentHintIndex with any saved
     * values.
     */
    public HintManager(Shell context) {
        mShell = context;
        mIsHintShown = new boolean[HINT_TEXT.length];
        for (int i = 0; i < HINT_TEXT.length; i++)
            mIsHintShown[i] = false;

        loadConfig();
    }

    /*
     * marks a hint as already shown so it will not be displayed
     */
    public void disableHint(int hintIndex) {
        mIsHintShown[hintIndex] = true;
    }

    /**
     * Returns false if the hint was already shown. Apart from the app-menu and widget-screen
     * hints, it also returns false while any hint view is on the layer. Otherwise it applies the
     * blocker range and then checks the shell's panels.
     */
    public boolean hintable(int hintIndex) {
        if (mIsHintShown[hintIndex])
            return false;

        // The hint layer is fetched lazily from the shell and cached for later calls.
        if (mHintLayer == null)
            mHintLayer = mShell.getHintLayer();

        if ((hintIndex != ACCESS_APPMENU_HINT && hintIndex != ACCESS_WIDGET_SCREEN_HINT) && mHintLayer.getChildCount() != 0)
            return false;

        int blockerIndex = HINT_BLOCKER_LIST[hintIndex];
        if (currentHintIndex > blockerIndex && currentHintIndex <= hintIndex) {
            // Hints 0 to 2 are refused while the application history, media panel or side bar is
            // open. Hints 4 and 5 also need their own panel to be visible. Hint 3 has no panel
            // condition.
            switch (hintIndex) {
            case ACCESS_PERSONALIZATION_HINT:
            case ACCESS_NOTIFICATION_BUBBLE_HINT:
            case ACCESS_APPMENU_HINT:
                if (mShell.applicationHistory.isOpened() || mShell.mediaPanel.isOpened() || mShell.sideBar.isOpened())
                {
                    return false;
                }
                break;
            case ACCESS_APP_HISTORY_HINT:
                if (!mShell.applicationHistory.isVisible())
                {
                    return false;
                }
                if (mShell.applicationHistory.isOpened() || mShell.mediaPanel.isOpened() || mShell.sideBar.isOpened())
                {
                    return false;
                }
                break;
            case ACCESS_MEDIA_PANEL_HINT:
                if (!mShell.mediaPanel.isVisible())
                {
                    return false;
                }
                if (mShell.applicationHistory.isOpened() || mShell.mediaPanel.isOpened() || mShell.sideBar.isOpened())
                {
                    return false;
                }
                break;
            }
            return true;
        }
        return false;
    }

    /**
     * ancherPosition -1 selects the preset padding. Any other value is an absolute coordinate
     * turned into an offset from the view's own origin: for hint 4 (left anchor, HINT_Y 205), a
     * value of 300 gives padding 95.
     */
    public void hint(int hintIndex, int ancherPosition) {
        if (hintable(hintIndex)) {
            /*
             * add a hint view to the shell
             */

            HintView mTipView = new HintView(mShell.getApplicationContext());
            AbsoluteLayout.LayoutParams mTipViewParams =
                    new AbsoluteLayout.LayoutParams(HINT_W[hintIndex], HINT_H[hintIndex], HINT_X[hintIndex], HINT_Y[hintIndex]);
            mTipView.setLayoutParams(mTipViewParams);
            mTipView.setText(mShell.getText(HINT_TEXT[hintIndex]).toString());
            mTipView.setAncher(HINT_ANCHER[hintIndex]);
            if (ancherPosition == -1) {
                mTipView.setAncherPadding(HINT_ANCHER_PADDING[hintIndex]);
            } else {
                if (HINT_ANCHER[hintIndex] == HintView.ANCHER_LEFT || HINT_ANCHER[hintIndex] == HintView.ANCHER_RIGHT) {
                    mTipView.setAncherPadding(ancherPosition - HINT_Y[hintIndex]);
                } else {
                    if (HINT_ANCHER[hintIndex] == HintView.ANCHER_BOTTOM) {
                        mTipView.setAncherPadding(ancherPosition - HINT_X[hintIndex]);
                    }
                }
            }
            mTipView.setTextWidth(HINT_TEXT_WIDTH[hintIndex]);
            // The view id is set to the hint index, so a child of the layer can be traced back to
            // its hint.
            mTipView.setId(hintIndex);

            if (mHintLayer == null)
                mHintLayer = mShell.getHintLayer();

            mHintLayer.addView(mTipView);
            // The hint is marked shown as soon as it is added, so later hint calls will not add it
            // again. The flag is saved only when hintCompleted runs.
            mIsHintShown[hintIndex] = true;

            //add animation
            AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1.0f);
            alphaAnim.setInterpolator(Utils.linearInterpolator);
            alphaAnim.setDuration(Define.HINT_ALPHA_ANIMATION_DURATION);
            mTipView.startAnimation(alphaAnim);
        }
    }


    /**
     * Shows the hint with its preset anchor padding.
     */
    public void hint(int hintIndex) {
        hint(hintIndex, -1);
    }


    /**
     * Reads the layer from the shell each time instead of using the cached field, and reports
     * false when the shell has no layer.
     */
    public boolean isHinting() {
        //check if any hint view in shell
        ViewGroup vg = mShell.getHintLayer();
        if (vg != null)
            return (vg.getChildCount() != 0);
        else
            return false;
    }

    /**
     * Tries every hint in index order. Each one goes through hintable, so once one is added, hints
     * that need an empty layer are refused for the rest of the loop.
     */
    public void showHint() {
        for (int i = 0; i < HINT_TEXT.length; i++)
            hint(i);
    }


    public void hintCompleted() {
        //check if any hint view in shell
        if (mHintLayer == null)
            mHintLayer = mShell.getHintLayer();

        // Progress advances only if a hint was actually on screen. Already-shown indexes are
        // skipped: if hints 1 and 2 were shown, finishing hint 0 moves the index to 3. Once it
        // passes 5, no hint meets currentHintIndex <= hintIndex.
        if (mHintLayer.getChildCount() != 0) {
            //clear all children
            mHintLayer.removeAllViews();
            //advance to the next hint not yet shown
            currentHintIndex++;
            while (currentHintIndex < HINT_TEXT.length && mIsHintShown[currentHintIndex])
                currentHintIndex++;
            saveConfig();
        }
    }

    /**
     * Clears progress and flags in memory and removes any visible hint. Nothing is saved here, so
     * the saved values stay until the next hintCompleted.
     */
    public void reset() {
        currentHintIndex = 0;
        for (int i = 0; i < HINT_TEXT.length; i++) {
            mIsHintShown[i] = false;
        }
        if (mHintLayer == null)
            mHintLayer = mShell.getHintLayer();

        mHintLayer.removeAllViews();
    }

    /**
     * Each flag is stored under its index as a string key ("0" to "5") next to TIP_INDEX, and
     * commit writes them synchronously.
     */
    private void saveConfig() {
        SharedPreferences settings = mShell.getSharedPreferences(TIP_MANAGER_PREFERENCE, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor e = settings.edit();
            e.putInt(TIP_INDEX, currentHintIndex);
            for (int i = 0; i < HINT_TEXT.length; i++) {
                e.putBoolean(String.valueOf(i), mIsHintShown[i]);
            }
            e.commit();
        }
    }

    /**
     * Missing keys default to index 0 and unshown flags, so the first run starts at the first
     * hint.
     */
    private void loadConfig() {
        SharedPreferences settings = mShell.getSharedPreferences(TIP_MANAGER_PREFERENCE, Context.MODE_PRIVATE);
        if (settings != null) {
            currentHintIndex = settings.getInt(TIP_INDEX, 0);
            for (int i = 0; i < HINT_TEXT.length; i++) {
                mIsHintShown[i] = settings.getBoolean(String.valueOf(i), false);
            }
        }
    }
}
