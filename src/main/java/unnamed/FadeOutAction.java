package unnamed;

import android.view.View;

/**
 * A posted end action. Kind 6: the loading overlay of a MainChromeClient finished fading out and
 * is hidden. Kind 2: a FirstDrawExecutor's pending command runs.
 */
public final class FadeOutAction implements Runnable {
    public final int kind;
    public final Object target;

    public FadeOutAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                FirstDrawExecutor executor = (FirstDrawExecutor) target;
                Runnable command = executor.pendingRunnable;
                if (command != null) {
                    command.run();
                    // Cleared only after running, as in FirstDrawExecutor.onDraw.
                    executor.pendingRunnable = null;
                }
                break;
            }
            case 6:
                ((MainChromeClient) target).activity.loadingOverlay.setVisibility(View.GONE);
                break;
        }
    }
}
