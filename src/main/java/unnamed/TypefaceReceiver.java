package unnamed;

import android.graphics.Typeface;

/**
 * Takes a typeface delivered by a posted TaskRunnable.
 */
public interface TypefaceReceiver {
    void applyTypeface(Typeface typeface);
}
