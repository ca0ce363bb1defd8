// Stand-in for Android-Image-Slider's page transformations (com.smarteist.autoimageslider).
package com.smarteist.autoimageslider;

/**
 * Only one; the library has more.
 */
public enum SliderAnimations { SIMPLETRANSFORMATION }
