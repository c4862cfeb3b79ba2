package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Back callbacks in the order they were added. The newest enabled one handles the back key.
 */
public final class BackDispatcher {
    public final ArrayList<BackCallback> callbacks = new ArrayList<>();

    /**
     * owner is the activity whose back key the callback serves; it lives as long as its owner.
     */
    public final void addCallback(Activity owner, BackCallback callback) {
        callback.dispatcher = this;
        callbacks.add(callback);
    }

    /**
     * false when no enabled callback took the back key.
     */
    public final boolean dispatch() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BackCallback callback = callbacks.get(i);
            if (callback.enabled) {
                callback.handleOnBackPressed();
                return true;
            }
        }
        return false;
    }
}
