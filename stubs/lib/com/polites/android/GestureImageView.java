/*
 * Stand-in for the polites GestureImageView: a plain ImageView (the app only inflates it from a
 * layout and sets its image).
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No pinch zoom or drag, unlike the library view.
 */
public class GestureImageView extends ImageView {
    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
