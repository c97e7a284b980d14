package com.joooonho;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the third-party SelectableRoundedImageView, which no registry here serves.
 * The app only inflates it and sets its image, so it draws as a plain ImageView.
 */
public class SelectableRoundedImageView extends ImageView {

    /**
     * attrs goes only to ImageView, so the library's corner and border attributes are not read.
     */
    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
