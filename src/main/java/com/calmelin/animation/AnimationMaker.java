package com.calmelin.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

/**
 * 
 * @describtion this class is used to create application animation, support
 *              alpha animation, rotate animation, resize animation, translation
 *              animation This class has already implement AnimationListener
 *              interface,so when you want to get animation phases ,please
 *              implement AnimationHandler interface and set this listener to
 *              this class.
 * 
 */
public class AnimationMaker implements Animation.AnimationListener {

	/**
	 * Public and not final; no method shown here reads it.
	 */
	public byte ANIMATION_ALPHA = 1;// 透明
	/**
	 * Every animation built here reports to this one instance, so a single handler serves all of
	 * them and cannot tell which one fired. Replacing the handler redirects events of animations
	 * already created; until one is set, events are dropped.
	 */
	public AnimationHandler mAnimationHandler;// 事件处理接口

	/**
	 * @describtion 透明度动画
	 * 
	 * @param fromAlpha
	 *            初始得透明度
	 * @param toAlpha
	 *            结束的透明度
	 * @param duration
	 *            持续时间
	 * @return AlphaAnimation
	 */
	public Animation AnimationAlpha(float fromAlpha, float toAlpha,
			long duration) {
		// Runs once from fromAlpha to toAlpha, where 1.0 is fully opaque and 0.0 fully
		// transparent.
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(fromAlpha,
				toAlpha);
		localAlphaAnimation.setDuration(duration);
		localAlphaAnimation.setAnimationListener(this);
		return localAlphaAnimation;
	}

	/**
	 * @describtion 组合动画， 将多个动画放在一个动画集合里面，支持透明度动画，旋转动画，拉伸动画，移动动画
	 * 
	 * @param list
	 *            ArrayList<Animation>
	 * @param duration
	 *            持续时间（未使用）
	 * @return AnimationSet
	 */
	public AnimationSet AnimationMix(ArrayList<Animation> list, long duration) {
		// false lets each child keep its own interpolator instead of the set's. A null list
		// throws; an empty list gives a set that animates nothing.
		AnimationSet localAnimationSet = new AnimationSet(false);
		for (int i = 0; i < list.size(); i++) {
			localAnimationSet.addAnimation((Animation) list.get(i));
		}
		localAnimationSet.setAnimationListener(this);
		return localAnimationSet;
	}

	/**
	 * @describtion 组件旋转动画
	 * 
	 * @param fromDegrees
	 *            起始的旋转角度
	 * @param toDegrees
	 *            结束的旋转角度
	 * @param pivotXValue
	 *            旋转中心点 X
	 * @param pivotYValue
	 *            旋转中心点 Y
	 * @param duration
	 *            持续时间
	 * @return RotateAnimation
	 */
	public Animation AnimationRotate(float fromDegrees, float toDegrees,
			float pivotXValue, float pivotYValue, long duration) {
		// With this constructor the pivot is in pixels from the view's left and top edges, not a
		// fraction of its size.
		RotateAnimation localRotateAnimation = new RotateAnimation(fromDegrees,
				toDegrees, pivotXValue, pivotYValue);
		localRotateAnimation.setDuration(duration);
		localRotateAnimation.setAnimationListener(this);
		return localRotateAnimation;
	}

	/**
	 * @describtion 组件缩放动画
	 * 
	 * @param fromX
	 *            The starting zoom in the X coordinate the magnification
	 *            factor
	 * @param toX
	 *            The end of the zoom in the X coordinate the magnification
	 *            factor
	 * @param fromY
	 *            The starting zoom in the Y coordinate the magnification
	 *            factor
	 * @param toY
	 *            The end of the zoom in the Y coordinate the magnification
	 *            factor
	 * @param pivotX
	 *            Zoom coordinate X center point
	 * @param pivotY
	 *            Zoom coordinate Y center point
	 * @param duration
	 * @return ScaleAnimation
	 */
	public Animation AnimationScale(float fromX, float toX, float fromY,
			float toY, float pivotX, float pivotY, long duration) {
		// Pivot is in absolute pixels relative to the view; a factor of 1.0 keeps that axis at its
		// original size.
		ScaleAnimation localScaleAnimation = new ScaleAnimation(fromX, toX,
				fromY, toY, pivotX, pivotY);
		localScaleAnimation.setDuration(duration);
		localScaleAnimation.setAnimationListener(this);
		return localScaleAnimation;
	}

	/**
	 * @describtion 组件动画
	 * 
	 * @param fromXDelta
	 *            起始X坐标平移位置
	 * @param toXDelta
	 *            结束X坐标平移位置
	 * @param fromYDelta
	 *            起始Y坐标平移位置
	 * @param toYDelta
	 *            结束Y坐标平移位置
	 * @param duration
	 *            持续时间
	 * @return TranslateAnimation
	 */
	public Animation AnimationTranslate(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration) {
		// Deltas are in pixels, relative to the view's laid-out position.
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				fromXDelta, toXDelta, fromYDelta, toYDelta);
		localTranslateAnimation.setDuration(duration);
		localTranslateAnimation.setAnimationListener(this);
		return localTranslateAnimation;
	}

	/**
	 * @describtion 设置动画事件监听器
	 * 
	 * @param paramAnimationHandler
	 *            动画事件处理接口
	 */
	public void SetAnimationHandler(AnimationHandler paramAnimationHandler) {
		this.mAnimationHandler = paramAnimationHandler;
	}

	/**
	 * @describtion 动画结束事件回调
	 * 
	 * @param paramAnimation
	 *            Animation
	 */
	@Override
	public void onAnimationEnd(Animation paramAnimation) {
		// The handler takes no arguments, so the Animation passed in is not forwarded.
		if (this.mAnimationHandler != null) {
			this.mAnimationHandler.onAnimationEnd();
		}
	}

	/**
	 * 
	 * @describtion 动画重复事件回调
	 * 
	 * @param paramAnimation
	 */
	@Override
	public void onAnimationRepeat(Animation paramAnimation) {
		if (this.mAnimationHandler != null) {
			this.mAnimationHandler.onAnimationRepeat();
		}
	}

	/**
	 * 
	 * @describtion 动画开始事件回调
	 * 
	 * @param paramAnimation
	 */
	@Override
	public void onAnimationStart(Animation paramAnimation) {
		if (this.mAnimationHandler != null) {
			this.mAnimationHandler.onAnimationStart();
		}
	}
}
