// Stand-in for an animated-image button library. The real one decodes through a device-only
// native library that cannot load on the JVM test host, so this is a plain ImageButton.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Unlike the library, GIF sources set on it are never animated.
 */
public class GifImageButton extends ImageButton {

    public GifImageButton(Context context) {
        super(context);
    }

    public GifImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
