/*
 * Callbacks a listener implements to hear when an animation starts, ends and repeats.
 */
package com.calmelin.animation;

public abstract interface AnimationHandler {

	public abstract void onAnimationStart();

	public abstract void onAnimationEnd();

	public abstract void onAnimationRepeat();
}
