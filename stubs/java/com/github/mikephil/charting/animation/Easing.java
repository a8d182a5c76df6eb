// Stands in for MPAndroidChart 2.x (com.github.mikephil.charting): the easing names of animateY.
package com.github.mikephil.charting.animation;

public class Easing {
	public enum EasingOption { EaseInOutQuad }
}
