/*
 * Runnable that dispatches on kind, and each kind expects its own target and argument types. Kind
 * 0 runs a queued command and then advances a serial executor. Kind 1 adds one loading overlay to
 * a layer. Kind 2 shows a home layer through the web interface, and every other kind applies a
 * typeface.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alberix.rurilliumoceannav.MainActivity;

public final class TaskRunnable implements Runnable {
    public final Object argument;
    public final int kind;
    /**
     * Its type depends on kind, and a mismatch fails with ClassCastException inside run().
     */
    public final Object target;

    public TaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                SerialTaskExecutor executor = (SerialTaskExecutor) target;
                Runnable command = (Runnable) argument;
                try {
                    command.run();
                } finally {
                    // scheduleNext in finally keeps the serial queue moving even when the command
                    // throws. The exception still propagates after this call.
                    executor.scheduleNext();
                }
                break;
            case 1:
                MainActivity activity = (MainActivity) target;
                ViewGroup contentLayer = (ViewGroup) argument;
                // Add the loading overlay only once
                if (contentLayer.findViewWithTag("FENIX_MCDU_LOADING_OVERLAY") == null) {
                    FrameLayout overlay = new FrameLayout(activity);
                    overlay.setTag("FENIX_MCDU_LOADING_OVERLAY");
                    // Black at alpha 140 of 255, so roughly 55% opaque.
                    overlay.setBackgroundColor(Color.argb(140, 0, 0, 0));
                    // A clickable overlay takes the touches, so views beneath it cannot be used
                    // while it shows.
                    overlay.setClickable(true);
                    ProgressBar pb = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
                    FrameLayout.LayoutParams pbParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    pbParams.gravity = Gravity.CENTER;
                    overlay.addView(pb, pbParams);
                    // MATCH_PARENT on both axes makes the overlay cover the whole layer. The
                    // progress bar stays centred.
                    contentLayer.addView(overlay, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                break;
            case 2:
                MainActivity.WebAppInterface.invokeShowHomeLayer((MainActivity.WebAppInterface) target, (FrameLayout) argument);
                break;
            default:
                ((TypefaceReceiver) target).applyTypeface((Typeface) argument);
                break;
        }
    }
}
