package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.webkit.WebView;

import com.alberix.rurilliumoceannav.MainActivity;

/**
 * When a network becomes available while the main WebView shows a page that is not http(s), the
 * offline page, the EFB start page is loaded again on the UI thread.
 */
public final class MainNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public MainNetworkCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        activity.runOnUiThread(() -> {
            WebView webView = activity.webView;
            if (webView == null) return;
            String url = webView.getUrl();
            // No URL yet means nothing was loaded, as behind the privacy dialog.
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                webView.loadUrl("https://navhost.example/main.html?t=" + System.currentTimeMillis());
            }
        });
    }
}
