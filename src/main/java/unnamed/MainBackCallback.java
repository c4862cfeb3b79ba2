package unnamed;

import android.webkit.WebView;

import com.alberix.rurilliumoceannav.MainActivity;

/**
 * Back on the main page: the EFB WebView goes back in its history. With no history, the callback
 * steps aside for one dispatch, so the back key does what the Activity default does.
 */
public final class MainBackCallback extends BackCallback {
    public final MainActivity activity;

    public MainBackCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        WebView webView = activity.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        enabled = false;
        try {
            activity.onBackPressed();
        } finally {
            enabled = true;
        }
    }
}
