package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.alberix.rurilliumoceannav.MainActivity;

/**
 * Kind 0: the Fenix page's URL changed. With the native container open, the CDU loading overlay
 * goes, the MCDU tool bar shows only on MCDU pages, and off them the CDU switch is re-armed.
 */
public final class UrlRunnable implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final int kind;

    public UrlRunnable(MainActivity activity, String url, int kind) {
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 0) return;
        ViewGroup decor = activity.findViewById(android.R.id.content);
        View container = decor.findViewWithTag("FENIX_NATIVE_CONTAINER");
        if (!(container instanceof ViewGroup)) return;
        ViewGroup layer = (ViewGroup) container;

        View overlay = layer.findViewWithTag("FENIX_MCDU_LOADING_OVERLAY");
        if (overlay != null) ((ViewGroup) overlay.getParent()).removeView(overlay);

        boolean mcduPage = url != null && url.contains("#/mcdu");
        View toolbar = layer.findViewWithTag("FENIX_MCDU_TOOLBAR");
        if (toolbar != null) toolbar.setVisibility(mcduPage ? View.VISIBLE : View.GONE);
        if (!mcduPage) activity.fenixState = 0;
    }
}
