/*
 * Hosts the app's main WebView, which loads a remote page and talks to native code through the
 * bridge registered as "AndroidBridge" (WebAppInterface). onCreate runs environment checks first,
 * and any failure swaps the whole UI for showSecurityViolation before the WebView is set up. The
 * page can open a second full-screen native container with its own WebView for a LAN host. While
 * that container is open, fenixHost, fenixBackCallback, fenixOverlayActive, fenixState and
 * fenixHomeVisible record its state. Overlay mode lifts the transparent main WebView above the
 * container to show the page's app list, and exitFenixOverlayMode and closeNativeFenix undo it.
 */
package com.alberix.rurilliumoceannav;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Socket;
import java.security.MessageDigest;

import unnamed.ActivityRunnable;
import unnamed.AlertDialogBuilder;
import unnamed.BaseActivity;
import unnamed.CompatAlertDialog;
import unnamed.LaunchHelper;
import unnamed.LaunchHelperApi31;
import unnamed.LinkClickListener;
import unnamed.MainBackCallback;
import unnamed.MainChromeClient;
import unnamed.MainNetworkCallback;
import unnamed.NotificationApi26;
import unnamed.PopupViewClient;
import unnamed.ScriptResultCallback;
import unnamed.TaskRunnable;
import unnamed.UrlRunnable;
import unnamed.WindowParamsApi28;

/**
 * Bridge methods run on a WebView background thread, so every view or window change below is
 * posted with runOnUiThread. Several methods here guard against a null webView because the
 * security-violation path returns from onCreate before webView is assigned.
 */
public class MainActivity extends BaseActivity {

    public static final int NONE = 0;

    static {
        // The static initializer runs when the class is first loaded, before onCreate, so the
        // native methods getAppSecretNative and getDevHashNative are bound before any bridge call
        // can reach them. If the library cannot be found, class loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("rurillium_secure");
    }

    /**
     * Stays null when onCreate stops at a security check.
     */
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Its parent view is the "loading parent". restoreWebViewParent moves the main WebView back
     * into it, and overlay mode makes it transparent and brings it to the front.
     */
    public View loadingOverlay;
    /**
     * onActivityResult reads this for request code 1001, delivers one result and then clears it,
     * so each callback receives a value at most once.
     */
    public ValueCallback fileChooserCallback;

    // Fenix 集成状态
    public volatile boolean fenixOverlayActive = false;
    /**
     * Set when the container is built and cleared by closeNativeFenix. The toolbar click handlers
     * read this field rather than their captured host, so they stop working once it is null. It is
     * also the suffix of the preference key that stores the last container URL.
     */
    public String fenixHost = null;
    /**
     * Registered when the container is built. It is removed and nulled either by closeNativeFenix
     * or by a short tap on the home button.
     */
    public FenixBackCallback fenixBackCallback = null;

    // Fenix 容器状态: 0 = 普通, 1 = 已切到对侧 CDU
    public volatile int fenixState = 0;
    // 由 JS 通过 setFenixHomeVisible 回传 Fenix 主页按钮是否可见;
    // false 时原生主页按钮不滑出而是隐藏
    public volatile boolean fenixHomeVisible = true;
    // 在 onCreate 注册, 在 onDestroy 注销
    public MainNetworkCallback networkCallback = null;

    /**
     * An inner, non-static class, so its bridge methods can reach the activity's fields and
     * methods. One instance is registered in onCreate.
     */
    public class WebAppInterface {
        // 开发码验证通过后才允许开启调试
        private volatile boolean devCodeVerified = false;

        @JavascriptInterface
        public String getAppVersion() {
            try {
                // Any failure, such as the package lookup throwing, gives the page the literal
                // "Unknown".
                return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) { return "Unknown"; }
        }

        @JavascriptInterface
        public void updateApp(String url) {
            // Passes any string the page supplies to ACTION_VIEW. If no activity can handle it or
            // parsing fails, the exception is logged and nothing else happens.
            runOnUiThread(() -> {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) { Log.e("Update", "无法打开下载链接"); }
            });
        }

        @JavascriptInterface
        public void setDevMode(boolean enabled) {
            // Turning debugging on requires a verified code, but turning it off is always allowed.
            // setWebContentsDebuggingEnabled is static and applies to every WebView in the
            // process.
            if (enabled && !devCodeVerified) return;
            runOnUiThread(() -> WebView.setWebContentsDebuggingEnabled(enabled));
        }

        @JavascriptInterface
        public String getAppSecret() { return getAppSecretNative(); }

        @JavascriptInterface
        public boolean verifyDevCode(String code) {
            try {
                // 计算用户输入开发码的 SHA-256
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // The UTF-8 bytes hash to 32 bytes, which become 64 lowercase hex digits through
                // %02x; for example, byte 0x0a becomes "0a". The comparison with the native value
                // is case-sensitive. A null code throws, which lands in the catch and returns
                // false.
                byte[] hash = digest.digest(code.getBytes("UTF-8"));
                StringBuilder hexString = new StringBuilder();
                for (byte b : hash) hexString.append(String.format("%02x", b));

                // 与 native 层保存的哈希比对
                boolean matches = getDevHashNative().equals(hexString.toString());
                if (matches) devCodeVerified = true;
                return matches;
            } catch (Exception e) {
                return false;
            }
        }
        @JavascriptInterface
        public void setFenixHomeVisible(boolean visible) {
            // This only writes the flag and changes nothing on screen. In this class it is read
            // once, 100 ms after the container is built, so a later change does not move a button
            // that is already shown.
            fenixHomeVisible = visible;
        }
        @JavascriptInterface
        public void showSystemNotification(String title, String content) {
            runOnUiThread(() -> {
                // 权限检查 (Android 13+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Without the Android 13+ permission, the code requests it with request code
                    // 100 and drops this notification. The page has to call again once permission
                    // is granted.
                    if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
                        return;
                    }
                }

                // 标题与正文最长 5120 个字符
                CharSequence notifyTitle = title;
                CharSequence notifyText = content;
                // Texts longer than 5120 characters are cut to the first 5120; for example, a
                // 6000-character body keeps characters 0 to 5119. Null values pass through
                // unchanged.
                if (title != null && title.length() > 5120) notifyTitle = title.subSequence(0, 5120);
                if (content != null && content.length() > 5120) notifyText = content.subSequence(0, 5120);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The ID is the low 32 bits of the current millisecond, so separate calls usually
                // stack as separate notifications. Two calls within the same millisecond share an
                // ID, and the second replaces the first.
                int notificationId = (int) System.currentTimeMillis();

                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26+ the builder comes from NotificationApi26, because notifications
                    // there must be tied to a channel; older versions use the plain constructor.
                    builder = NotificationApi26.newBuilder(MainActivity.this);
                } else {
                    builder = new Notification.Builder(MainActivity.this);
                }

                builder.setWhen(System.currentTimeMillis())
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(notifyTitle)
                        .setContentText(notifyText)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(null)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setShowWhen(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26+ the sound, lights, vibration and DEFAULT_ALL set above are reset
                    // to none. From that level onward, alert behaviour is decided by the channel
                    // that onCreate creates.
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                }

                // 发送通知
                manager.notify(notificationId, builder.build());
            });
        }

        @JavascriptInterface
        public void setChartCompatMode(boolean enabled) {
            // WebSettings belong to the WebView and are changed on the UI thread.
            runOnUiThread(() -> applyChartCompatMode(enabled));
        }

        private void applyChartCompatMode(boolean enabled) {
            if (webView == null) return;
            WebSettings s = webView.getSettings();
            // The contains check keeps repeated enable calls from appending the marker twice.
            // replace removes every occurrence on disable. The marker is appended after the "
            // HybridEFB" suffix that onCreate added.
            String ua = s.getUserAgentString();
            if (enabled) {
                // 启用兼容：在 UA 末尾追加 HarmonyOS 标记
                if (!ua.contains(" HarmonyOS")) {
                    s.setUserAgentString(ua + " HarmonyOS");
                }
            } else {
                // 取消兼容：去掉 HarmonyOS 标记
                if (ua.contains(" HarmonyOS")) {
                    s.setUserAgentString(ua.replace(" HarmonyOS", ""));
                }
            }
        }

        @JavascriptInterface
        public void setKeepScreenOn(boolean enabled) {
            // Window flags are changed on the UI thread.
            runOnUiThread(() -> applyKeepScreenOn(enabled));
        }

        private void applyKeepScreenOn(boolean enabled) {
            if (enabled) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @JavascriptInterface
        public void setScreenCapture(boolean enabled) {
            runOnUiThread(() -> applyScreenCapture(enabled));
        }

        private void applyScreenCapture(boolean enabled) {
            if (enabled) {
                // The flag is inverted: enabled=true allows screenshots by clearing FLAG_SECURE.
                // onCreate sets FLAG_SECURE, so capture stays blocked until the page calls this
                // with true.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        @JavascriptInterface
        public void openNativeFenix(String ip) {
            runOnUiThread(() -> showNativeFenixContainer(ip));
        }

        @JavascriptInterface
        public void updateNativeHomeButton(float w, float h) {
            // CSS 像素 -> 设备像素
            float density = getResources().getDisplayMetrics().density;
            // The page sends CSS pixels. For example, w=160 and h=28 at density 2.75 give
            // round(440)=440 and round(77)=77 device pixels.
            final int pixelW = Math.round(w * density);
            final int pixelH = Math.round(h * density);
            runOnUiThread(() -> updateNativeHomeButtonSize(pixelW, pixelH));
        }

        private void updateNativeHomeButtonSize(int pixelW, int pixelH) {
            // This does nothing when the container or its home button is absent. The cast to
            // RelativeLayout.LayoutParams holds because the button's parent is the container's
            // RelativeLayout.
            ViewGroup decor = findViewById(android.R.id.content);
            View container = decor.findViewWithTag("FENIX_NATIVE_CONTAINER");
            if (container == null) return;
            View btn = ((ViewGroup) container).findViewWithTag("FENIX_HOME_BTN");
            if (btn == null) return;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            lp.width = pixelW;
            lp.height = pixelH;
            btn.setLayoutParams(lp);
        }

        // --- Fenix AppList (Overlay 模式) ---
        // 用户在应用列表中选择某项时由 JS 调用。
        @JavascriptInterface
        public void onFenixAppListItemSelected(String appName) {
            runOnUiThread(() -> {
                // Overlay mode is left first, so the page's original list functions are restored
                // before any branch below runs.
                exitFenixOverlayMode();
                if ("fenix".equals(appName)) {
                    // 切回原生 Fenix 容器
                    showNativeFenix();
                } else if ("toggleHomeBtn".equals(appName)) {
                    // This lambda already runs on the UI thread, so runOnUiThread executes
                    // ActivityRunnable(…, 0) immediately, before showNativeFenix.
                    runOnUiThread(new ActivityRunnable(MainActivity.this, 0));
                    showNativeFenix();
                } else {
                    // 其他应用: 关闭原生 Fenix 容器, 在 EFB 中启动该应用
                    closeNativeFenix(MainActivity.this, false);
                    // 去掉反斜杠和单引号, 避免破坏 launchApp 的字符串参数
                    String safeName = appName.replace("\\", "").replace("'", "");
                    webView.evaluateJavascript(
                            "javascript:if(typeof launchApp==='function')launchApp('" + safeName + "');", null);
                }
            });
        }

        @JavascriptInterface
        public void onFenixAppListPaintReady() {
            runOnUiThread(() -> {
                // The JS notification can arrive after overlay mode was closed natively, and in
                // that case it is ignored.
                if (!fenixOverlayActive) return; // 已被关闭
                if (webView == null) return;
                // postOnAnimation runs ActivityRunnable(…, 1) on the next animation frame, after
                // the page has reported that the app list was laid out.
                webView.postOnAnimation(new ActivityRunnable(MainActivity.this, 1));
            });
        }

        // 应用列表中的返回主页: 关闭原生容器并让 EFB 回到主页。
        @JavascriptInterface
        public void onFenixGoHomeFromList() {
            runOnUiThread(() -> {
                exitFenixOverlayMode();
                // Passing true makes closeNativeFenix also send the page back to its home.
                closeNativeFenix(MainActivity.this, true);
            });
        }

        // Fenix URL 变化回调
        @JavascriptInterface
        public void onFenixUrlChanged(String url) {
            // All handling of the new URL happens inside UrlRunnable with mode 0.
            runOnUiThread(new UrlRunnable(MainActivity.this, url, 0));
        }

        // 应用列表在 Overlay 模式下被关闭时, 回到原生 Fenix 容器。
        @JavascriptInterface
        public void onAppListClosed() {
            runOnUiThread(() -> {
                // The page's wrapped closeAppList calls this only in overlay mode, but the native
                // flag may already have been cleared, so it is checked again here.
                if (!fenixOverlayActive) return;
                exitFenixOverlayMode();
                showNativeFenix();
            });
        }

        /**
         * Either reuses an existing container or builds a new one. When building, it creates the
         * layout, WebView, home button and toolbar; it then wires their listeners, stores the
         * host, registers the back callback, adds the container to the window, loads the saved URL
         * and copies the page's home-button size.
         */
        private void showNativeFenixContainer(String host) {
            ViewGroup decor = findViewById(android.R.id.content);
            View container = decor.findViewWithTag("FENIX_NATIVE_CONTAINER");
            if (container != null) {
                // In this reuse branch the host argument is not used, so fenixHost keeps the host
                // from when the container was built.
                restoreWebViewParent();
                if (fenixOverlayActive) {
                    exitFenixOverlayMode();
                    showNativeFenix();
                    return;
                }
                decor.bringChildToFront(container);
                return;
            }

            RelativeLayout fullLayout = new RelativeLayout(MainActivity.this);
            fullLayout.setTag("FENIX_NATIVE_CONTAINER");
            fullLayout.setBackgroundColor(Color.BLACK);

            WebView fenixWebView = new WebView(MainActivity.this);
            fenixWebView.setTag("FENIX_WEB_VIEW");
            WebSettings s = fenixWebView.getSettings();
            s.setJavaScriptEnabled(true);
            s.setDomStorageEnabled(true);
            s.setDatabaseEnabled(true);
            // The container loads plain http pages from the LAN host, which is why mixed content
            // is allowed.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // The client receives this bridge instance rather than the activity.
            fenixWebView.setWebViewClient(new FenixWebViewClient(this));
            fullLayout.addView(fenixWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // Home 按钮: 160 x 28 的胶囊
            final int btnWidth  = (int) (160 * getResources().getDisplayMetrics().density);
            final int btnHeight = (int) (28  * getResources().getDisplayMetrics().density);

            FrameLayout btnHome = new FrameLayout(MainActivity.this);
            btnHome.setTag("FENIX_HOME_BTN");
            GradientDrawable homeBg = new GradientDrawable();
            homeBg.setColor(Color.parseColor("#A61E1E1E"));
            float density = getResources().getDisplayMetrics().density;
            // 只圆上角
            float r = 16 * density;
            // The radii come as x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Only the first four values are non-zero, so only the two top corners
            // are rounded.
            homeBg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
            homeBg.setStroke((int)(1 * density), Color.parseColor("#33FFFFFF"));
            btnHome.setBackground(homeBg);

            TextView homeLabel = new TextView(MainActivity.this);
            homeLabel.setText("\uFE3F");
            homeLabel.setTextColor(Color.parseColor("#CCFFFFFF"));
            homeLabel.setTextSize(22);
            homeLabel.setGravity(Gravity.CENTER);
            homeLabel.setTypeface(null, Typeface.BOLD);
            homeLabel.setPadding(0, (int)(2 * density), 0, 0);
            btnHome.addView(homeLabel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // 初始尺寸随后由 homeBtn 的实际尺寸覆盖
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            fullLayout.addView(btnHome, lp);

            // 主页按钮初始藏在底部之下, 稍后滑出
            btnHome.setTranslationY(btnHeight);
            btnHome.setAlpha(0f);
            btnHome.postDelayed(() -> {
                if (!fenixHomeVisible) {
                    btnHome.setVisibility(View.GONE);
                    return;
                }
                btnHome.animate()
                        .translationY(0)
                        .alpha(1f)
                        .setDuration(400)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }, 100);

            // ========== MCDU 切换工具条 (默认隐藏) ==========
            LinearLayout btnBar = new LinearLayout(MainActivity.this);
            // The toolbar starts GONE and nothing in this method shows it. Other code can find it
            // through its tag.
            btnBar.setTag("FENIX_MCDU_TOOLBAR");
            btnBar.setOrientation(LinearLayout.HORIZONTAL);
            btnBar.setVisibility(View.GONE);
            int pad = (int)(8 * density);
            btnBar.setPadding(pad, pad, pad, pad);

            TextView btnEfb = createLabel(MainActivity.this, "EFB 主页", density);
            TextView btnCdu = createLabel(MainActivity.this, "对侧 CDU", density);
            btnCdu.setTag("FENIX_MCDU_SWITCH_BTN");

            LinearLayout.LayoutParams lpEfb = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpEfb.setMarginEnd((int)(10 * density));
            btnBar.addView(btnEfb, lpEfb);
            btnBar.addView(btnCdu);

            RelativeLayout.LayoutParams lpBar = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The toolbar sits 36 dp below the top edge, centred horizontally.
            lpBar.topMargin = (int)(36 * density);
            fullLayout.addView(btnBar, lpBar);

            // EFB 主页 → 载入 Fenix 的 EFB 页面
            btnEfb.setOnClickListener(v -> {
                if (fenixHost == null) return;
                // After closeNativeFenix clears fenixHost this click is ignored.
                fenixWebView.loadUrl("http://" + fenixHost + ":8083/#/efb");
            });

            // 对侧 CDU → 切到另一侧的 MCDU 页面
            btnCdu.setOnClickListener(v -> {
                // Taps are ignored once a switch has set fenixState to 1.
                if (fenixHost == null || fenixState != 0) return;
                String currentUrl = fenixWebView.getUrl();
                // For example, a current URL containing ?cdu=1 gives 1, so the target is 2. A URL
                // without a cdu parameter gives the default 2, so the target is 1.
                int duNumber = parseCduNumber(currentUrl);
                int targetDu = duNumber == 1 ? 2 : 1;
                String cduUrl = "http://" + fenixHost + ":8083/#/mcdu?cdu=" + targetDu + "&fullscreen=false";

                // Click listeners run on the UI thread, so TaskRunnable(…, 1, fullLayout) runs
                // immediately, before fenixState changes and before the load starts.
                runOnUiThread(new TaskRunnable(MainActivity.this, 1, fullLayout));
                fenixState = 1;
                fenixWebView.loadUrl(cduUrl);
            });

            // This is assigned after the listeners are created, but before any of them can fire,
            // because the container is not yet on screen.
            fenixHost = host;
            // 返回键: 关闭原生容器并回到 EFB 主页
            Runnable goHomeAction = () -> closeNativeFenix(MainActivity.this, true);
            // Both back navigation and a short tap on the home button use the same goHomeAction.
            FenixBackCallback backCallback = new FenixBackCallback(this, goHomeAction);
            fenixBackCallback = backCallback;
            getBackDispatcher().addCallback(MainActivity.this, backCallback);
            Handler longPressHandler = new Handler(Looper.getMainLooper());
            // A one-element array lets the touch listener and the long-press runnable share a flag
            // they can both change, which a captured local cannot do.
            final boolean[] isLongPress = {false};

            // 长按: 进入 Overlay 模式, 在透明的 EFB WebView 上显示应用列表
            Runnable longPressRunnable = () -> {
                isLongPress[0] = true;
                btnHome.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                if (fenixOverlayActive) return;
                restoreWebViewParent();
                // Without a loading parent, overlay mode is not entered and nothing else changes.
                ViewGroup loadingParent = getLoadingParent();
                if (loadingParent == null) return;

                fenixOverlayActive = true;
                ViewGroup d = findViewById(android.R.id.content);
                // Transparent backgrounds let the native container show through the injected glass
                // styles. The WebView stays INVISIBLE here and is handled further once the page
                // reports paint-ready.
                loadingParent.setBackgroundColor(Color.TRANSPARENT);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                webView.setVisibility(View.INVISIBLE);
                if (loadingOverlay != null) loadingOverlay.setVisibility(View.GONE);

                // Bringing the loading parent forward stacks the main WebView above the container.
                // The script below runs once per overlay session, guarded by __fenixOverlayMode,
                // and saves the page's switchAppFromList, closeAppList and goHome before wrapping
                // them to call the bridge. It adds one style element and one backdrop by id, shows
                // the app list, and reads offsetHeight to force layout before calling
                // onFenixAppListPaintReady. It then returns 'already', 'missing', 'ok' or an
                // 'error:' text to ScriptResultCallback.
                d.bringChildToFront(loadingParent);

                // 接管 JS 的 switchAppFromList / closeAppList / goHome, 并注入毛玻璃样式
                webView.evaluateJavascript(
                        "javascript:(function(){try{if(window.__fenixOverlayMode)return 'already';window.__fenixOverlayMode=true;" +
                                "window.__fenixOrigSwitch=window.switchAppFromList;" +
                                "window.switchAppFromList=function(appName){if(window.__fenixOrigClose)window.__fenixOrigClose();AndroidBridge.onFenixAppListItemSelected(appName);};" +
                                "window.__fenixOrigClose=window.closeAppList;" +
                                "window.closeAppList=function(){window.__fenixOrigClose();if(window.__fenixOverlayMode)AndroidBridge.onAppListClosed();};" +
                                "window.__fenixOrigGoHome=window.goHome;" +
                                "window.goHome=function(){if(window.__fenixOverlayMode){AndroidBridge.onFenixGoHomeFromList();return;}window.__fenixOrigGoHome();};" +
                                "var css=document.getElementById('fenixAppListCss');" +
                                "if(!css){css=document.createElement('style');css.id='fenixAppListCss';" +
                                "css.textContent='html,body{background:transparent!important;}" +
                                "#launcher,#workspace,.status-bar,#homeBtn{visibility:hidden!important;opacity:0!important;pointer-events:none!important;}" +
                                "#fenixGlassBackdrop{position:fixed;inset:0;z-index:29999;pointer-events:none;background:rgba(12,12,14,0.52);backdrop-filter:blur(40px) saturate(160%);-webkit-backdrop-filter:blur(40px) saturate(160%);}" +
                                "#appListOverlay{background:rgba(18,18,20,0.38)!important;backdrop-filter:blur(48px) saturate(180%)!important;-webkit-backdrop-filter:blur(48px) saturate(180%)!important;}" +
                                "#appListOverlay.active{opacity:1!important;}" +
                                ".list-container{background:rgba(255,255,255,0.14)!important;backdrop-filter:blur(20px) saturate(180%)!important;-webkit-backdrop-filter:blur(20px) saturate(180%)!important;border:1px solid rgba(255,255,255,0.22)!important;box-shadow:0 24px 80px rgba(0,0,0,0.55)!important;}';" +
                                "document.head.appendChild(css);}" +
                                "if(!document.getElementById('fenixGlassBackdrop')){var bd=document.createElement('div');bd.id='fenixGlassBackdrop';document.body.appendChild(bd);}" +
                                "var o=document.getElementById('appListOverlay');if(!o)return 'missing';" +
                                "o.style.display='flex';o.classList.add('active');void o.offsetHeight;" +
                                "if(window.AndroidBridge&&AndroidBridge.onFenixAppListPaintReady)AndroidBridge.onFenixAppListPaintReady();" +
                                "return 'ok';}catch(e){return 'error:'+(e&&e.message?e.message:e);}})()",
                        new ScriptResultCallback(0, MainActivity.this));
            };

            // 按下放大, 长按进入 Overlay, 短按松开回到 EFB 主页
            btnHome.setOnTouchListener((v, event) -> {
                // Every handled action returns true, which consumes the touch stream. Taps
                // therefore act only through this listener, and no click listener fires.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isLongPress[0] = false;
                        homeBg.setColor(Color.parseColor("#CC1E1E1E"));
                        btnHome.animate().scaleX(1.18f).scaleY(1.10f)
                                .setDuration(150)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                        // A long press triggers after the system's long-press timeout, unless an
                        // UP or CANCEL removes the pending runnable first.
                        longPressHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                        return true;
                    case MotionEvent.ACTION_UP:
                        longPressHandler.removeCallbacks(longPressRunnable);
                        homeBg.setColor(Color.parseColor("#A61E1E1E"));
                        btnHome.animate().scaleX(1.0f).scaleY(1.0f)
                                .setDuration(200)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                        // A short tap closes the container and sends the page home.
                        if (!isLongPress[0]) {
                            goHomeAction.run();
                            if (fenixBackCallback != null) { fenixBackCallback.remove(); fenixBackCallback = null; }
                        }
                        return true;
                    // A cancelled gesture only restores the look and never navigates.
                    case MotionEvent.ACTION_CANCEL:
                        longPressHandler.removeCallbacks(longPressRunnable);
                        homeBg.setColor(Color.parseColor("#A61E1E1E"));
                        btnHome.animate().scaleX(1.0f).scaleY(1.0f)
                                .setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                        return true;
                }
                // Other actions, such as moves, are not consumed.
                return false;
            });
            // 恢复上次的 Fenix 页面, 只接受同一主机下的地址
            String lastUrl = getSharedPreferences("EFB_PREFS", MODE_PRIVATE)
                    .getString("LAST_FENIX_URL_" + fenixHost, "http://" + fenixHost + ":8083");
            if (!lastUrl.startsWith("http://" + fenixHost + ":8083")) {
                lastUrl = "http://" + fenixHost + ":8083";
            }

            // addView appends to the end of the content view, so the new container draws above the
            // existing layout.
            decor.addView(fullLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The script below measures the page's homeBtn, or returns the 160x28 fallback when
            // the element is missing.
            fenixWebView.loadUrl(lastUrl);

            // 读取 EFB 页面中 homeBtn 的 CSS 尺寸, 换算后同步到原生按钮
            webView.evaluateJavascript(
                    "(function(){" +
                      "  var b = document.getElementById('homeBtn');" +
                      "  if (!b) return '{\"w\":160,\"h\":28}';" +
                      "  var rect = b.getBoundingClientRect();" +
                      "  return JSON.stringify({w: rect.width, h: rect.height});" +
                      "})()",
                    valueJson -> {
                        try {
                            // 返回值是 JSON 编码的字符串, 先去掉外层引号和转义
                            String json = valueJson;
                            // evaluateJavascript returns the script's string result JSON-encoded,
                            // so the object arrives as a quoted string with escaped inner quotes.
                            // Stripping the outer quotes and unescaping yields text like
                            // {"w":160,"h":28}. A null result, such as the text null, makes the
                            // JSONObject constructor throw, and the failure is only logged.
                            if (json != null && json.startsWith("\"")) {
                                json = json.substring(1, json.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                            }
                            org.json.JSONObject obj = new org.json.JSONObject(json);
                            // For example, w=160 at density 2.75 gives round(440)=440 pixels.
                            int pw = Math.round((float) obj.getDouble("w") * density);
                            int ph = Math.round((float) obj.getDouble("h") * density);
                            // The result callback already runs on the UI thread, so this layout
                            // update runs immediately.
                            runOnUiThread(() -> {
                                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) btnHome.getLayoutParams();
                                lp2.width = pw;
                                lp2.height = ph;
                                btnHome.setLayoutParams(lp2);
                            });
                        } catch (Exception ex) {
                            android.util.Log.e("FenixHomeSync", "尺寸同步失败: " + valueJson, ex);
                        }
                    }
            );
        }

        // 在给定图层中显示 EFB WebView: restoreWebViewParent 的反向操作
        public static void invokeShowHomeLayer(WebAppInterface self, FrameLayout layer) {
            self.showHomeLayer(layer);
        }

        /**
         * Moves the main WebView into the given layer unless it is already there, appending it on
         * top of the layer's children. It then hides the container's WebView and shows the main
         * one.
         */
        private void showHomeLayer(FrameLayout layer) {
            if (webView == null) return;
            View currentParent = (View) webView.getParent();
            if (currentParent != layer) {
                if (currentParent instanceof ViewGroup) {
                    ((ViewGroup) currentParent).removeView(webView);
                }
                layer.addView(webView);
            }
            ViewGroup decor = findViewById(android.R.id.content);
            View fenixWebView = decor.findViewWithTag("FENIX_WEB_VIEW");
            if (fenixWebView != null) fenixWebView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }

        /**
         * Implemented in the library loaded by the static initializer.
         */
        public native String getAppSecretNative();

        public native String getDevHashNative();
    }

    // 退出 Overlay 模式: 恢复 JS 端被替换的 switchAppFromList / closeAppList / goHome。
    // 只处理 JS 端, 原生容器由 closeNativeFenix 或 showNativeFenix 处理。
    public final void exitFenixOverlayMode() {
        // The flag is cleared before the null check, so the native state resets even when there is
        // no WebView.
        fenixOverlayActive = false;
        if (webView == null) return;
        // The script does nothing unless the page is in overlay mode. Otherwise it puts the three
        // saved functions back, removes the injected style and backdrop, and finally calls the
        // original closeAppList to hide the list.
        webView.evaluateJavascript(
                "javascript:(function(){" +
                        "if(!window.__fenixOverlayMode)return;" +
                        "window.__fenixOverlayMode=false;" +
                        "if(window.__fenixOrigSwitch)window.switchAppFromList=window.__fenixOrigSwitch;" +
                        "if(window.__fenixOrigClose)window.closeAppList=window.__fenixOrigClose;" +
                        "if(window.__fenixOrigGoHome)window.goHome=window.__fenixOrigGoHome;" +
                        // 移除注入的样式和 backdrop
                        "var css=document.getElementById('fenixAppListCss');if(css)css.remove();" +
                        "var bd=document.getElementById('fenixGlassBackdrop');if(bd)bd.remove();" +
                        "if(window.__fenixOrigClose)window.__fenixOrigClose();" +
                        "})()", null);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // A configuration change, such as rotation, reapplies the immersive full-screen flags.
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int apiLevel = Build.VERSION.SDK_INT;
        (apiLevel >= Build.VERSION_CODES.S ? new LaunchHelperApi31(this) : new LaunchHelper(20, this)).install();
        super.onCreate(savedInstanceState);

        if (apiLevel >= Build.VERSION_CODES.O) {
            // Android 8.0+ 必须创建通知渠道
            NotificationChannel channel = NotificationApi26.createChannel();
            NotificationApi26.configureChannel(channel);
            NotificationApi26.configureChannelExtras(channel);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        // FLAG_SECURE is set before any check, so the violation screen is covered by it as well.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        RootBeer rootBeer = new RootBeer(this);
        // A positive root result shows the violation page and returns, so no layout, WebView or
        // network callback is set up.
        if (rootBeer.isRooted()) {
            showSecurityViolation();
            return;
        }
        // With an attached or awaited debugger, control goes to the else branch at the end.
        // Otherwise the checks run in order, and the first failing one stops onCreate.
        if (!Debug.isDebuggerConnected() && !Debug.waitingForDebugger()) {

            // The debuggable flag comes from the installed application info. When it is set, the
            // violation page is shown.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Log.e("Security", "应用被非法篡改 (Debuggable 开启)");
                showSecurityViolation();
                return;
            }
            try {
                // A status line like "TracerPid:\t0" parses to 0 after the colon is trimmed, and
                // the check passes. Any non-zero value shows the violation page. A read or parse
                // exception is swallowed, and the check counts as passed.
                BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("TracerPid:")) {
                        int tracerPid = Integer.parseInt(line.substring(line.indexOf(":") + 1).trim());
                        if (tracerPid > 0) {
                            Log.e("Security", "检测到底层 ptrace 跟踪，TracerPid: " + tracerPid);
                            reader.close();
                            showSecurityViolation();
                            return;
                        }
                    }
                }
                reader.close();
            } catch (Exception e) {}
            // 主线程默认禁止网络, 仅为这次本机端口探测放行, 之后恢复
            StrictMode.ThreadPolicy mainPolicy = StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(mainPolicy).permitNetwork().build());
            try {
                // Connecting successfully means something is listening on that local port, which
                // leads to the violation page. A refused or failed connection throws, and the
                // empty catch lets startup continue. The finally block restores the strict policy
                // on both paths, including the return.
                Socket socket = new Socket("127.0.0.1", 27042);
                socket.close();

                showSecurityViolation();
                return;
            } catch (Exception ignored) {
            } finally {
                StrictMode.setThreadPolicy(mainPolicy);
            }
            try {
                // Each mapped-region line is searched for two lowercase substrings with a
                // case-sensitive match. A read exception is swallowed, and the check counts as
                // passed.
                BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("frida") || line.contains("xposed")) {
                        Log.e("Security", "检测到内存被注入特征库");
                        reader.close();
                        showSecurityViolation();
                        return;
                    }
                }
                reader.close();
            } catch (Exception e){ }
            // The real layout is inflated only after every check has passed.
            setContentView(R.layout.activity_main);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            webView = findViewById(R.id.myWebView);
            progressBar = findViewById(R.id.progressBar);
            loadingOverlay = findViewById(R.id.loadingOverlay);

            WebSettings webSettings = webView.getSettings();
            // 局域网模拟器的 http 资源需要混合内容; 其他主机的 http 子资源由 PopupViewClient 拒绝
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setBlockNetworkLoads(false);

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

            webSettings.setSupportMultipleWindows(true);
            // The suffix is appended once per onCreate. setChartCompatMode later adds or removes
            // its marker after this suffix.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " HybridEFB");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            // The page's injected scripts call back through this name.
            webView.addJavascriptInterface(new WebAppInterface(), "AndroidBridge");
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The attributes are passed back through setAttributes so that the changes made by
                // WindowParamsApi28 take effect.
                WindowParamsApi28.apply(lp);
                getWindow().setAttributes(lp);
            }

            webView.setWebViewClient(new PopupViewClient(0, this));
            webView.setWebChromeClient(new MainChromeClient(this));

            // --- 协议检查逻辑 ---
            SharedPreferences prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
            boolean hasAgreed = prefs.getBoolean("privacy_agreed", false);

            if (!hasAgreed) {
                float density = getResources().getDisplayMetrics().density;

                LinearLayout mainLayout = new LinearLayout(this);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                // Each side gets 24 dp of padding, converted to pixels.
                mainLayout.setPadding((int)(24 * density), (int)(24 * density), (int)(24 * density), (int)(24 * density));

                TextView titleView = new TextView(this);
                titleView.setText("隐私政策与用户协议");
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(20);
                titleView.setTypeface(null, Typeface.BOLD);
                titleView.setPadding(0, 0, 0, 16);
                mainLayout.addView(titleView);

                ScrollView scrollView = new ScrollView(this);
                LinearLayout scrollContentLayout = new LinearLayout(this);
                scrollContentLayout.setOrientation(LinearLayout.VERTICAL);

                // 隐私政策 标题（可点击）
                TextView pTitle = new TextView(this);
                pTitle.setText("隐私政策");
                pTitle.setTextColor(Color.parseColor("#0a84ff"));
                pTitle.setTextSize(16);
                pTitle.setTypeface(null, Typeface.BOLD);
                pTitle.setPadding(0, 0, 0, 8);
                // pTitle and dTitle get LinkClickListener modes 0 and 1. uTitle has no listener.
                pTitle.setOnClickListener(new LinkClickListener(this, 0));
                scrollContentLayout.addView(pTitle);

                TextView pText = new TextView(this);
                pText.setText("本应用尊重并保护您的个人隐私。您的登录凭据（ID和密码）仅用于身份验证，不会向第三方泄露。我们会收集必要的诊断信息以改进服务体验。");
                pText.setTextColor(Color.parseColor("#d1d1d6"));
                pText.setTextSize(14);
                pText.setLineSpacing(6, 1.0f);
                pText.setPadding(0, 0, 0, 20);
                scrollContentLayout.addView(pText);

                TextView uTitle = new TextView(this);
                uTitle.setText("用户协议");
                uTitle.setTextColor(Color.parseColor("#0a84ff"));
                uTitle.setTextSize(16);
                uTitle.setTypeface(null, Typeface.BOLD);
                uTitle.setPadding(0, 0, 0, 8);
                scrollContentLayout.addView(uTitle);

                TextView uText = new TextView(this);
                uText.setText("使用本应用即表示您同意遵守相关服务条款。您不得对本应用进行逆向工程、非法访问或任何形式的滥用行为。如有违规，您的账号可能被终止。");
                uText.setTextColor(Color.parseColor("#d1d1d6"));
                uText.setTextSize(14);
                uText.setLineSpacing(6, 1.0f);
                uText.setPadding(0, 0, 0, 20);
                scrollContentLayout.addView(uText);

                // 免责声明 标题（可点击）
                TextView dTitle = new TextView(this);
                dTitle.setText("免责声明");
                dTitle.setTextColor(Color.parseColor("#0a84ff"));
                dTitle.setTextSize(16);
                dTitle.setTypeface(null, Typeface.BOLD);
                dTitle.setPadding(0, 0, 0, 8);
                dTitle.setOnClickListener(new LinkClickListener(this, 1));
                scrollContentLayout.addView(dTitle);

                TextView dText = new TextView(this);
                dText.setText("本应用按\"现状\"提供，不提供任何明示或暗示的保证。在适用法律允许的最大范围内，开发者不承担因使用本应用而产生的任何直接、间接、附带或后果性损害的责任。");
                dText.setTextColor(Color.parseColor("#d1d1d6"));
                dText.setTextSize(14);
                dText.setLineSpacing(6, 1.0f);
                scrollContentLayout.addView(dText);

                scrollView.addView(scrollContentLayout);
                // The scroll area has a fixed height of 200 dp, so longer text scrolls inside it.
                mainLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(200 * density)));

                // --- 按钮区域 ---
                LinearLayout buttonLayout = new LinearLayout(this);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
                buttonLayout.setPadding(0, (int)(20 * density), 0, 0);

                Button btnDisagree = new Button(this);
                btnDisagree.setText("不同意");
                btnDisagree.setTextColor(Color.parseColor("#8e8e93"));
                btnDisagree.setTextSize(15);
                btnDisagree.setTypeface(null, Typeface.BOLD);
                btnDisagree.setAllCaps(false);
                btnDisagree.setBackground(createRoundedDrawable("#333333", 12));

                Button btnAgree = new Button(this);
                btnAgree.setText("同意");
                btnAgree.setTextColor(Color.WHITE);
                btnAgree.setTextSize(15);
                btnAgree.setTypeface(null, Typeface.BOLD);
                btnAgree.setAllCaps(false);
                btnAgree.setBackground(createRoundedDrawable("#0a84ff", 12));

                // A zero width with weight 1 gives both buttons equal halves of the row. The two 8
                // dp margins leave a 16 dp gap between them.
                LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(0, (int)(48 * density), 1.0f);
                dParams.setMarginEnd((int)(8 * density));
                btnDisagree.setLayoutParams(dParams);
                buttonLayout.addView(btnDisagree);

                LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(0, (int)(48 * density), 1.0f);
                aParams.setMarginStart((int)(8 * density));
                btnAgree.setLayoutParams(aParams);
                buttonLayout.addView(btnAgree);

                mainLayout.addView(buttonLayout);

                // 创建不可取消的对话框
                AlertDialogBuilder builder = new AlertDialogBuilder(this);
                builder.params.view = mainLayout;
                // A non-cancelable dialog cannot be closed with back or an outside tap, so only
                // the two buttons close it.
                builder.params.cancelable = false;
                CompatAlertDialog dialog = builder.create();

                if (dialog.getWindow() != null) {
                    // The window background becomes transparent and what lies behind is dimmed by
                    // 0.7.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setDimAmount(0.7f);
                }

                btnAgree.setOnClickListener(v -> {
                    // apply() writes the flag asynchronously. The millisecond timestamp makes each
                    // load's URL unique.
                    prefs.edit().putBoolean("privacy_agreed", true).apply();
                    dialog.dismiss();
                    long startupTime = System.currentTimeMillis();
                    webView.loadUrl("https://navhost.example/main.html?t=" + startupTime);
                });

                btnDisagree.setOnClickListener(v -> {
                    // Declining ends the process without saving consent, so the dialog appears
                    // again on the next launch.
                    finishAffinity();
                    System.exit(0);
                });

                dialog.show();
            } else {
                long t = System.currentTimeMillis();
                webView.loadUrl("https://navhost.example/main.html?t=" + t);
            }

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder().build();
            networkCallback = new MainNetworkCallback(this);
            // The callback is unregistered in onDestroy.
            cm.registerNetworkCallback(request, networkCallback);

            getBackDispatcher().addCallback(this, new MainBackCallback(this));
        } else {
            // This branch runs when a debugger is attached or awaited at startup.
            Log.e("Security", "检测到常规调试器挂载");
            showSecurityViolation();
        }
    }

    // ===== Fenix 原生容器生命周期管理 =====
    // 把主 WebView 放回加载层所在的父视图底部, 并恢复 Fenix WebView 的可见性。
    public final void restoreWebViewParent() {
        // Puts the main WebView back at index 0 of the loading parent, under the loading overlay.
        // It also makes the container's WebView visible again, reversing showHomeLayer. Nothing
        // happens when webView or the loading parent is missing.
        if (webView == null) return;
        ViewGroup loadingParent = getLoadingParent();
        if (loadingParent == null) return;
        View currentParent = (View) webView.getParent();
        if (currentParent != loadingParent) {
            if (currentParent instanceof ViewGroup) {
                ((ViewGroup) currentParent).removeView(webView);
            }
            loadingParent.addView(webView, 0);
        }
        ViewGroup decor = findViewById(android.R.id.content);
        View fenixContainer = decor.findViewWithTag("FENIX_NATIVE_CONTAINER");
        if (fenixContainer instanceof ViewGroup) {
            View fenixWebView = ((ViewGroup) fenixContainer).findViewWithTag("FENIX_WEB_VIEW");
            if (fenixWebView != null) fenixWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the overlay view is missing or not attached to a ViewGroup parent.
     */
    public final ViewGroup getLoadingParent() {
        return (loadingOverlay != null && loadingOverlay.getParent() instanceof ViewGroup)
                ? (ViewGroup) loadingOverlay.getParent()
                : null;
    }

    /**
     * Builds the rounded toolbar labels. The padding, corner radius and stroke are given in dp and
     * scaled by density.
     */
    public static TextView createLabel(MainActivity self, String text, float density) {
        TextView tv = new TextView(self);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#E6FFFFFF"));
        tv.setTextSize(13f);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding((int)(14 * density), (int)(8 * density), (int)(14 * density), (int)(8 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#B31E1E1E"));
        bg.setCornerRadius(14 * density);
        bg.setStroke((int)(1 * density), Color.parseColor("#33FFFFFF"));
        tv.setBackground(bg);
        return tv;
    }

    public final GradientDrawable createRoundedDrawable(String colorHex, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor(colorHex));
        // The radius is given in dp; for example, 12 at density 3.0 gives 36 px.
        shape.setCornerRadius(radius * getResources().getDisplayMetrics().density);
        return shape;
    }

    public final void showWebView() {
        if (webView == null) return;
        webView.setVisibility(View.VISIBLE);
        // Drops the hardware layer that onCreate and overlay mode set, and makes the WebView
        // visible.
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * The order matters here. The URL is saved before fenixHost is cleared, because the preference
     * key uses the host, and it is read before the WebView is destroyed. Overlay mode and the
     * WebView's parent are restored first, so the main WebView is back in place when the container
     * is removed.
     */
    public static void closeNativeFenix(MainActivity self, boolean animateOut) {
        self.exitFenixOverlayMode();
        self.restoreWebViewParent();
        ViewGroup decor = self.findViewById(android.R.id.content);
        View fenixContainer = decor.findViewWithTag("FENIX_NATIVE_CONTAINER");
        if (fenixContainer instanceof ViewGroup) {
            View fenixWebView = ((ViewGroup) fenixContainer).findViewWithTag("FENIX_WEB_VIEW");
            // When fenixHost is already null, the container is still removed, but its URL is not
            // saved and its WebView is not destroyed here.
            if (fenixWebView instanceof WebView && self.fenixHost != null) {
                WebView wv = (WebView) fenixWebView;
                String currentUrl = wv.getUrl();
                // 记住当前 Fenix 页面, 下次打开时恢复
                if (currentUrl != null) {
                    self.getSharedPreferences("EFB_PREFS", MODE_PRIVATE).edit()
                            .putString("LAST_FENIX_URL_" + self.fenixHost, currentUrl).apply();
                }
                wv.destroy();
            }
            decor.removeView(fenixContainer);
        }

        // 移除返回键回调
        if (self.fenixBackCallback != null) {
            self.fenixBackCallback.remove();
            self.fenixBackCallback = null;
        }
        self.fenixHost = null;
        self.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        View lp = self.getLoadingParent();
        if (lp != null) lp.setBackgroundColor(Color.BLACK);
        if (self.webView != null) {
            self.webView.setBackgroundColor(Color.BLACK);
            self.showWebView();
        }
        // The saved __fenixOrigGoHome is preferred. The overlay script stored it, and
        // exitFenixOverlayMode restores goHome without deleting it, so the unwrapped function
        // runs. Otherwise a global goHome is called if it exists.
        if (animateOut && self.webView != null) {
            // 让 EFB 回到主页
            self.webView.evaluateJavascript(
                    "javascript:(function(){if(window.__fenixOrigGoHome){window.__fenixOrigGoHome();}else if(typeof goHome==='function'){goHome();}})()",
                    null);
        }
    }

    /**
     * The WebView is briefly hidden while it is moved back under the loading parent. showWebView
     * makes it visible again, but by then the container has been brought to the front and covers
     * it.
     */
    public final void showNativeFenix() {
        if (webView != null) webView.setVisibility(View.INVISIBLE);
        restoreWebViewParent();

        ViewGroup decor = findViewById(android.R.id.content);
        View container = decor.findViewWithTag("FENIX_NATIVE_CONTAINER");
        if (container != null) {
            decor.bringChildToFront(container);
        }
        View loadingParent = getLoadingParent();
        if (loadingParent != null) loadingParent.setBackgroundColor(Color.BLACK);
        if (webView != null) {
            webView.setBackgroundColor(Color.BLACK);
            showWebView();
        }
    }

    /**
     * For example, "…?cdu=12&x=1" yields 12. A null URL, no match, or a number too large for int,
     * such as 99999999999, falls back to 2.
     */
    private static int parseCduNumber(String url) {
        if (url != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]cdu=(\\d+)").matcher(url);
            if (m.find()) {
                try { return Integer.parseInt(m.group(1)); } catch (NumberFormatException ignored) {}
            }
        }
        return 2;
    }

    /**
     * Replaces the whole content view with a black page and a WebView showing inline HTML. When
     * called from onCreate, the caller returns immediately afterwards, so the main WebView is
     * never created.
     */
    public final void showSecurityViolation() {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // 用 WebView 渲染提示页面
        WebView errorWebView = new WebView(this);
        layout.addView(errorWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        WebSettings s = errorWebView.getSettings();
        s.setJavaScriptEnabled(true);
        // 允许 JS 关闭 App
        errorWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exitApp() { finish(); System.exit(0); }
        }, "AndroidBridge");

        // 内联 HTML
        String errorHtml = "<html><body style='" +
                "background-color:#000000; color:#888888; " +
                "display:flex; flex-direction:column; justify-content:center; align-items:center; " +
                "height:100vh; margin:0; font-family:monospace;'>" +

                "<p style='font-size:14px; margin-bottom:5px;'>系统环境不符合要求</p>" +
                "<p style='font-size:12px; color:#444444;'>CODE: SECURITY_VIOLATION</p>" +

                "<button onclick='AndroidBridge.exitApp()' style='" +
                "margin-top:40px; padding:10px 24px; background-color:transparent; " +
                "color:#888888; border:1px solid #444444; font-size:12px; cursor:pointer;" +
                "'>关闭</button>" +
                "</body></html>";

        // 加载数据
        errorWebView.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied each time the window regains focus, for example after
        // a dialog closes.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a single result is read, from getDataString. When the user cancels or no data is
        // returned, null is passed, which tells the WebView that nothing was chosen.
        if (requestCode == 1001) { // 文件选择的请求码
            if (fileChooserCallback == null) return;

            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 处理用户选择的文件
                String dataString = data.getDataString();
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
            // 回传选择结果
            fileChooserCallback.onReceiveValue(results);
            // Clearing the callback keeps a later result from reaching a callback that has already
            // been answered.
            fileChooserCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onDestroy() {
        // The callback is unregistered only when onCreate got far enough to register it.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_MODERATE or a more severe level, clearCache(false) empties the WebView's
        // in-memory cache but keeps its disk files.
        if (level >= TRIM_MEMORY_MODERATE) {
            if (webView != null) webView.clearCache(false);
        }
    }


}
