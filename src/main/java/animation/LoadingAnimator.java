package animation;

import android.graphics.drawable.AnimationDrawable;

/**
 * Posted to a Handler to start a loading animation; stop() ends it.
 */
public class LoadingAnimator implements Runnable {
	private final AnimationDrawable drawable;

	public LoadingAnimator(AnimationDrawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void run() {
		if (drawable != null) {
			drawable.start();
		}
	}

	public void stop() {
		if (drawable != null) {
			drawable.stop();
		}
	}
}
