package com.bravaro.onevpnfresh.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Header layout whose text children shrink to fit; the fitting is done by the autofit library.
 */
public class AutofitLayout extends me.grantland.widget.AutofitLayout {

    /**
     * Layout inflation calls this two-argument constructor for views declared in XML.
     */
    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
