package unnamed;

/**
 * One handler of the back key, registered through BackDispatcher.addCallback.
 */
public abstract class BackCallback {
    public boolean enabled = true;
    public BackDispatcher dispatcher;

    public abstract void handleOnBackPressed();

    /**
     * Unregisters the callback. Removing one that is not registered does nothing.
     */
    public final void remove() {
        if (dispatcher != null) {
            dispatcher.callbacks.remove(this);
            dispatcher = null;
        }
    }
}
