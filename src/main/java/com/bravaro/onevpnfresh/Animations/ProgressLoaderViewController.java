/*
 * Shows a transparent dialog that plays the animated loader.gif from the app's assets. onCreate
 * sets the progress_loader layout and makes the window transparent with a light dim. It then adds
 * a full-size GifWebView set up without zoom or scrollbars. The context given to either
 * constructor is kept so that onCreate can build the web view with it.
 */
package com.bravaro.onevpnfresh.Animations;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.bravaro.onevpnfresh.R;

public class ProgressLoaderViewController extends Dialog {

    private Context mActivity;
    private GifWebView webView;
    private RelativeLayout layout;

    /**
     * Unlike the themed constructor, this one does not request FEATURE_NO_TITLE; onCreate only
     * sets a blank title.
     */
    public ProgressLoaderViewController(Context context) {
        super(context);
        mActivity = context;
    }

    public ProgressLoaderViewController(Context context, int theme){
        super(context, theme);
        // The loader has no title bar; requestWindowFeature must be called before any content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.progress_loader);

        layout = (RelativeLayout) findViewById(R.id.progress_loader);

        layout.setGravity(Gravity.CENTER);

        this.setTitle(" ");
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dim amount runs from 0 (no dimming) to 1 (fully dark); 0.2 lightly darkens the screen
        // behind the loader.
        getWindow().setDimAmount(0.2f);

        // Loader file from the assets directory
        webView = new GifWebView(mActivity, "file:///android_asset/loader.gif");

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(layoutParams);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The second setLayerType call replaces the first, so the web view ends up drawn with a
        // software layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        try {
            // setMediaPlaybackRequiresUserGesture exists from API 17, so older devices skip the
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
            }
        } catch (Exception e) {

        }
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        // Zoom is turned off, and the wide viewport with overview mode scales the page to the
        // view's width so the GIF fits the full-size view.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A transparent background lets only the animation show over the dialog's transparent
        // window.
        webView.setBackgroundColor(Color.TRANSPARENT);


        layout.addView(webView);

    }

}
