/*
 * Shows a small bubble over a background drawable, holding either a page number or a trash-can
 * image, never both at once. The constructor builds both children and the bubble's own layout
 * params once, and later calls only change mParams and the children's visibility. setX centres the
 * bubble on a given x. setNumber refreshes the text only when the value changes, and
 * showNumberOrTrashCan swaps which child is visible. uninit drops the drawables and removes both
 * children.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.android.breeze.launcher.R;
import com.galdador.android.breeze.launcher.Shell;

class InfoBarBubble extends AbsoluteLayout {
    TextView mNumberTextView;
    ImageView mTrashCanImage;
    AbsoluteLayout.LayoutParams mParams;

    /**
     * Starts at -1, so the first setNumber always writes the text, even setNumber(0) over the
     * initial "0".
     */
    private int mNumber = -1;

    public InfoBarBubble(Context context) {
        super(context);
        mNumberTextView = new TextView(context);
        mTrashCanImage = new ImageView(context);
        addView(mNumberTextView,
                new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.FILL_PARENT,
                        AbsoluteLayout.LayoutParams.FILL_PARENT,
                        0, 0));
        addView(mTrashCanImage,
                new AbsoluteLayout.LayoutParams(Shell.define.APPMENU_TRASHCAN_BUBBLE_WIDTH,
                        Shell.define.APPMENU_TRASHCAN_BUBBLE_HEIGHT,
                        Shell.define.APPMENU_TRASHCAN_BUBBLE_LEFT_PADDING,
                        Shell.define.APPMENU_TRASHCAN_BUBBLE_TOP_PADDING));
        // Places the bubble at the left edge with its bottom on top of the hover strip: y =
        // APPMENU_HEIGHT minus the hover height minus the bubble height. The same object is kept
        // in mParams so setX can move it later.
        mParams = new AbsoluteLayout.LayoutParams(Shell.define.APPMENU_PAGINATION_BUBBLE_WIDTH,
                Shell.define.APPMENU_PAGINATION_BUBBLE_HEIGHT,
                0, Shell.define.APPMENU_HEIGHT - Shell.define.APPMENU_INFOBAR_HOVER_HEIGHT - Shell.define.APPMENU_PAGINATION_BUBBLE_HEIGHT);
        setLayoutParams(mParams);
        mNumberTextView.setText("0");
        mNumberTextView.setTextSize(Shell.define.APPMENU_PAGINATION_BUBBLE_TEXT_SIZE);
        mNumberTextView.setTextColor(Color.BLACK);
        mNumberTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mNumberTextView.setVisibility(View.VISIBLE);
        mTrashCanImage.setImageResource(R.drawable.trashcan_popup);
        mTrashCanImage.setVisibility(View.INVISIBLE);
        setBackgroundResource(R.drawable.pagination_bubble);
        // The whole bubble starts hidden while its number child is visible, so
        // showNumberOrTrashCan(true) alone does not make the bubble appear.
        setVisibility(View.INVISIBLE);
    }

    public void uninit() {
        mTrashCanImage.setImageDrawable(null);
        setBackgroundDrawable(null);
        removeAllViews();
    }

    public void setNumber(int number) {
        // Skips setText when the value is unchanged, so repeated calls with one page cost nothing.
        if (number != mNumber) {
            mNumberTextView.setText(Integer.valueOf(number).toString());
            mNumber = number;
        }
    }

    public int getNumber() {
        return mNumber;
    }

    public void showNumberOrTrashCan(boolean isShowNumber) {
        if (isShowNumber) {
            // Each branch tests the child it would show, so repeating the same flag changes
            // nothing.
            if (mNumberTextView.getVisibility() == View.INVISIBLE) {
                mNumberTextView.setVisibility(View.VISIBLE);
                mTrashCanImage.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (mTrashCanImage.getVisibility() == View.INVISIBLE) {
                mTrashCanImage.setVisibility(View.VISIBLE);
                mNumberTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setX(int x) {
        // Turns a centre x into the left edge, e.g. bubble width 40 and x = 100 give 80.
        // setLayoutParams runs only when that edge moves.
        int newX = x - Shell.define.APPMENU_PAGINATION_BUBBLE_WIDTH / 2;
        if (newX != mParams.x) {
            mParams.x = newX;
            setLayoutParams(mParams);
        }
    }
}
