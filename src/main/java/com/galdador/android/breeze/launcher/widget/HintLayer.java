/*
 * Overlay for hint views that fades out when touched. A touch down while it has at least one child
 * starts a linear fade from opaque to transparent lasting HINT_ALPHA_ANIMATION_DURATION. When the
 * fade ends, the listener calls the HintManager's hintCompleted, so setHintManager must run before
 * any fade can finish.
 */
package com.galdador.android.breeze.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import com.galdador.android.breeze.launcher.util.Define;
import com.galdador.android.breeze.launcher.util.HintManager;
import com.galdador.android.breeze.launcher.util.Utils;

public class HintLayer extends AbsoluteLayout {

	HintManager mHintManager;
	AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);

	public HintLayer(Context context, AttributeSet attrs) {
		super(context, attrs);

		alphaAnim.setInterpolator(Utils.linearInterpolator);
		alphaAnim.setDuration(Define.HINT_ALPHA_ANIMATION_DURATION);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHintManager.hintCompleted();
			}
		});
	}

	public void setHintManager(HintManager hm) {
		mHintManager = hm;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A fade already running is not restarted. The touch down is consumed only when a fade
		// starts; all other events fall through.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getChildCount()!=0) {
			if (!alphaAnim.hasStarted()
				|| alphaAnim.hasEnded()) {
				startDismissHintAnimation();
				return true;
			}
		}
		return false;
	}

	private void startDismissHintAnimation() {
		startAnimation(alphaAnim);
	}
}
