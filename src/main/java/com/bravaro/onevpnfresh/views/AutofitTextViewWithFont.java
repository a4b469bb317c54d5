package com.bravaro.onevpnfresh.views;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * Text view that shrinks its text to fit; the screen sets its font, the autofit library fits it.
 */
public class AutofitTextViewWithFont extends AutofitTextView {

    /**
     * This is the constructor inflation uses when the view is declared in a layout file.
     */
    public AutofitTextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
