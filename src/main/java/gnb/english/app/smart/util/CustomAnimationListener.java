package gnb.english.app.smart.util;

import android.view.animation.Animation;

/**
 * AnimationListener with empty bodies; callers override only what they need.
 */
public class CustomAnimationListener implements Animation.AnimationListener {
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
