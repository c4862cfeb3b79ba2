package unnamed;

import android.view.View;

/**
 * Told when a bottom sheet changes state (5 is hidden) and when a drag of it is released.
 */
public abstract class SheetCallback {
    public abstract void onStateChanged(View bottomSheet, int newState);

    public abstract void onViewReleased(View view);
}
