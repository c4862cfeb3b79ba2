package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.alberix.rurilliumoceannav.MainActivity;

/**
 * Kind 0: toggles the native Fenix home button. Kind 1: the app list painted in overlay mode, so
 * the transparent EFB WebView is shown.
 */
public final class ActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                activity.fenixHomeVisible = !activity.fenixHomeVisible;
                ViewGroup decor = activity.findViewById(android.R.id.content);
                View button = decor.findViewWithTag("FENIX_HOME_BTN");
                if (button == null) return;
                if (activity.fenixHomeVisible) {
                    // Shown in place and opaque, without the slide-in of a new container.
                    button.animate().cancel();
                    button.setTranslationY(0);
                    button.setAlpha(1f);
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
                break;
            }
            case 1:
                activity.showWebView();
                break;
        }
    }
}
