/*
 * Defers a runnable until the activity's next frame draws, acting as an Executor and as an
 * OnDrawListener on the decor view. execute stores the runnable and forces a frame, either by
 * invalidating or by posting an animation callback. onDraw runs the stored runnable once.
 * Listening stops once the activity's draw state says drawing has been reported, or once 10 s have
 * passed with nothing pending; run() does the removal.
 */
package unnamed;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class FirstDrawExecutor implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public final BaseActivity activity;
    /**
     * Uptime in ms, 10 000 ms after construction. Used only when onDraw finds nothing pending.
     */
    public final long deadlineMillis;
    public boolean invalidateMode;
    public Runnable pendingRunnable;

    public FirstDrawExecutor(BaseActivity activity) {
        this.activity = activity;
        this.deadlineMillis = SystemClock.uptimeMillis() + 10000L;
        this.invalidateMode = false;
    }

    @Override
    public final void execute(Runnable command) {
        // A second execute before the next draw replaces the first runnable, so only the latest
        // one runs.
        this.pendingRunnable = command;
        View rootView = this.activity.getWindow().getDecorView();
        if (this.invalidateMode) {
            // invalidate() is used directly on the main thread, and postInvalidate() from any
            // other thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                rootView.invalidate();
            } else {
                rootView.postInvalidate();
            }
        } else {
            rootView.postOnAnimation(new FadeOutAction(2, this));
        }
    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.pendingRunnable;
        if (runnable != null) {
            runnable.run();
            // Cleared after running, so a runnable that throws stays pending for the next draw.
            this.pendingRunnable = null;
            DrawReportState tracker = this.activity.drawReportState;
            boolean reported;
            synchronized (tracker.lock) {
                reported = tracker.reported;
            }
            // Stop listening once drawing has been reported
            if (reported) {
                this.invalidateMode = false;
                // Posting defers the listener removal in run() until after the current draw
                // dispatch.
                this.activity.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.deadlineMillis) {
            this.invalidateMode = false;
            this.activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        View rootView = this.activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().removeOnDrawListener(this);
    }
}
