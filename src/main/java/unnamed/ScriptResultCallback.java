package unnamed;

import android.util.Log;
import android.webkit.ValueCallback;

import com.alberix.rurilliumoceannav.MainActivity;

/**
 * Kind 0: the result of the app-list overlay script, a JSON string ("ok", "already", "missing" or
 * "error:..."). On anything but ok or already, overlay mode ends and the native Fenix container
 * comes back, so the user is not left behind an invisible WebView.
 */
public final class ScriptResultCallback implements ValueCallback<String> {
    public final int kind;
    public final MainActivity activity;

    public ScriptResultCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String value) {
        if (kind != 0) return;
        String result = value;
        if (result != null && result.length() >= 2 && result.startsWith("\"") && result.endsWith("\"")) {
            result = result.substring(1, result.length() - 1);
        }
        if ("ok".equals(result) || "already".equals(result)) return;
        Log.w("FenixOverlay", "应用列表脚本失败: " + value);
        activity.exitFenixOverlayMode();
        activity.showNativeFenix();
    }
}
