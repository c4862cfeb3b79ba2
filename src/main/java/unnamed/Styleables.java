package unnamed;

/**
 * Attribute arrays for obtainStyledAttributes. The ids must stay in ascending order.
 */
public final class Styleables {
    /**
     * 0 background, 1 backgroundTint, 2 backgroundTintMode.
     */
    public static final int[] viewBackgroundHelper = {
            android.R.attr.background,
            android.R.attr.backgroundTint,
            android.R.attr.backgroundTintMode
    };
}
