/*
 * Cancels the owning bottom-sheet dialog when the sheet reports state 5, and ignores view
 * releases.
 */
package unnamed;

import android.view.View;

public final class SheetStateCallback extends SheetCallback {
    public final ThemedBottomSheetDialog owner;
    public SheetStateCallback(ThemedBottomSheetDialog owner) {
        this.owner = owner;
    }
    @Override
    public final void onStateChanged(View bottomSheet, int newState) {
        // 5 is the hidden state
        if (newState == 5) {
            owner.cancel();
        }
    }
    @Override
    public final void onViewReleased(View view) {
    }
}
