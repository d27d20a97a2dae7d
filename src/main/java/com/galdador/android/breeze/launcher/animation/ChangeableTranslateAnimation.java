/*
 * Moves a view by an offset interpolated linearly between a start and an end delta on each axis,
 * and writes it into the transformation matrix. The deltas are public fields read on every frame.
 * The last computed offset stays readable in mDX and mDY.
 */
package com.galdador.android.breeze.launcher.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ChangeableTranslateAnimation extends Animation {
    public float mFromXDelta;
    public float mToXDelta;
    public float mFromYDelta;
    public float mToYDelta;
    
    public float mDX;
    public float mDY;
    
    public ChangeableTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        mFromXDelta = fromXDelta;
    	mFromYDelta = fromYDelta;
    	mToXDelta = toXDelta;
    	mToYDelta = toYDelta;
    }
    
	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mDX = mFromXDelta;
        mDY = mFromYDelta;
        
        //If start value and end value are same do not use interpolater
        if (mFromXDelta != mToXDelta) {
            // Example: from 10 to 50 at interpolatedTime 0.25 gives 10 + 40 x 0.25 = 20.
            mDX = mFromXDelta + ((mToXDelta - mFromXDelta) * interpolatedTime);
        }
        if (mFromYDelta != mToYDelta) {
            mDY = mFromYDelta + ((mToYDelta - mFromYDelta) * interpolatedTime);
        }

        // setTranslate replaces the matrix contents rather than adding to them.
        t.getMatrix().setTranslate(mDX, mDY);
    }
}
