/*
 * Groups a menu entry's title, text and icon id with slots for its layout, icon view and text
 * view, all of which start empty or null.
 */
package com.bravaro.onevpnfresh.Arrays;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MenuArray {
    public String title ="";
    public String menuText ="";
    public int icon =0;

    public RelativeLayout layout_main = null;
    public ImageView imageview_icon = null;
    public TextView textview_autofit = null;
}
