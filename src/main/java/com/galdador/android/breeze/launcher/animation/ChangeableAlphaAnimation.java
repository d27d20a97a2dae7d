/*
 * Fades a view's alpha linearly from mFromAlpha to mToAlpha, and reports no matrix or bounds
 * change. Both fields are public and read on every frame, so a caller can retarget a running fade.
 */
package com.galdador.android.breeze.launcher.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ChangeableAlphaAnimation extends Animation {
	public float mFromAlpha;
	public float mToAlpha;
    public ChangeableAlphaAnimation(float fromAlpha, float toAlpha) {
        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	if (mFromAlpha == mToAlpha) {
    		t.setAlpha(mFromAlpha);
		} else{
			// Example: from 0.2 to 1.0 at interpolatedTime 0.5 gives 0.2 + 0.8 x 0.5 = 0.6.
			final float alpha =mFromAlpha + ( ( mToAlpha - mFromAlpha ) * interpolatedTime );
			t.setAlpha(alpha);	
		}
    }
    
    @Override
    public boolean willChangeTransformationMatrix() {
    	return false;
    }

    @Override
    public boolean willChangeBounds() {
    	return false;
    }

}
