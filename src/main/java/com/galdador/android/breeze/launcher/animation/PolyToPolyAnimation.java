/*
 * Warps a view by mapping the fixed points in normal onto points interpolated between src and dst,
 * rebuilding the matrix each frame. The arrays hold x,y pairs, and src and dst are read at every
 * index of normal.
 */
package com.galdador.android.breeze.launcher.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PolyToPolyAnimation extends Animation {
	float[] mNormal;
	float[] mSrc;
	float[] mDst;
	float[] mCur;
	
    public PolyToPolyAnimation(float[] normal, float[] src, float[] dst) {
        super();
        mNormal = normal;
        mSrc = src;
        mDst = dst;
        mCur = new float[normal.length];
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < mCur.length; i++) {
        	mCur[i] = (mSrc[i] + ((mDst[i] - mSrc[i]) * interpolatedTime));
        }
        // Halving the length gives the point count, so 8 floats make 4 points.
        t.getMatrix().setPolyToPoly(mNormal, 0, mCur, 0, mCur.length >> 1);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
