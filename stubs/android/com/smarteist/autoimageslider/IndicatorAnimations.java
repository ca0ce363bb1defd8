// Stand-in for Android-Image-Slider's page indicator animations (com.smarteist.autoimageslider).
package com.smarteist.autoimageslider;

/**
 * Only WORM; the library has more.
 */
public enum IndicatorAnimations { WORM }
