package unnamed;

import android.view.WindowManager;

/**
 * Android 9+: the full-screen window lays out into the display cutout on the short edges.
 */
public final class WindowParamsApi28 {
    public static void apply(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
