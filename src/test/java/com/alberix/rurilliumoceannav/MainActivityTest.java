/*
 * Robolectric tests that start MainActivity and drive it through its JavaScript bridge, the native
 * container views it adds over the page, touch events, the back key and lifecycle callbacks. They
 * then check window flags, loaded URLs, dialogs, notifications and stored preferences. Every test
 * goes through start(), which first writes the privacy-agreement flag, so each test chooses
 * whether the agreement dialog appears. The helpers find views by tag or text and read what the
 * shadowed WebView last loaded or evaluated. The main looper is idled explicitly so that posted
 * work and animations have run before each assertion.
 */
package com.alberix.rurilliumoceannav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ScriptResultCallback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The system UI flags the activity must keep set. Tests mask the decor's visibility with this
     * value, so any extra flags present do not fail the check.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private MainActivity activity;

    /**
     * disagreeExitsTheApp installs a SecurityManager that throws on exit. Removing it after each
     * test keeps it from reaching later tests in the same JVM.
     */
    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so the flag is stored before setup() runs create, start and
     * resume. Idling afterwards lets work posted during startup finish. The result is also kept in
     * the activity field that the other helpers read.
     */
    private MainActivity start(boolean agreed) {
        prefs("app_settings").edit().putBoolean("privacy_agreed", agreed).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the object registered under "AndroidBridge" on the main WebView. The cast fails if
     * something of another type was registered under that name.
     */
    private MainActivity.WebAppInterface bridge() {
        return (MainActivity.WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("AndroidBridge");
    }

    /**
     * Searches below the content root for the container's tag. A null result is what the tests
     * treat as "container closed".
     */
    private ViewGroup fenix() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("FENIX_NATIVE_CONTAINER");
    }

    private static View tagged(ViewGroup parent, String tag) {
        return parent.findViewWithTag(tag);
    }

    private static String lastJs(WebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * A single-pointer event at (0,0) with down time equal to event time. It is dispatched
     * straight to the view, so the view's own touch handling runs without a window hit test.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /**
     * Depth-first search that returns the first match in child order. contentEquals compares
     * character content, so a styled CharSequence with the same text still matches. Returns null
     * when nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startSwitchesThemeMakesChannelAndSecuresTheWindow() {
        start(true);
        TypedValue value = new TypedValue();
        // The attribute resolves only if the activity's current theme defines it.
        assertTrue(activity.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, value, true));
        // Reads the first channel only, which assumes the activity creates its channel before any
        // other.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannels().get(0);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Screenshots are blocked from the start; the bridge test below shows they can be
        // re-enabled.
        assertNotEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        // The value after t= differs from load to load, so only the prefix is compared.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("https://navhost.example/main.html?t="));
    }

    @Test
    public void failedSecurityCheckShowsViolationPage() throws Exception {
        // A socket bound on loopback port 27042 while the activity starts is expected to make the
        // violation page appear. try-with-resources closes it before the second half, so that half
        // fails on the debuggable flag alone.
        try (ServerSocket tracer = new ServerSocket(27042, 1, InetAddress.getLoopbackAddress())) {
            start(true);
            assertViolationPage();
        }
        // Changes the shared ApplicationInfo in place, and the change lasts for the rest of this
        // test.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start(true);
        assertViolationPage();
    }

    /**
     * On the violation page the main WebView field stays null. The page is the first child of the
     * content root's first child and is loaded through loadDataWithBaseURL, and the bridge is
     * still registered on it.
     */
    private void assertViolationPage() {
        assertNull(activity.webView);
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("SECURITY_VIOLATION"));
        assertNotNull(shadowOf(page).getJavascriptInterface("AndroidBridge"));
    }

    @Test
    public void privacyAgreementGatesTheStartPage() {
        start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is loaded until the user agrees.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        // Back must not dismiss the dialog.
        dialog.onBackPressed();
        assertTrue("not cancelable", dialog.isShowing());

        // Each policy link starts an activity whose data is the document's URL, and the dialog
        // stays open.
        withText(dialog.getWindow().getDecorView(), "隐私政策").performClick();
        assertEquals("https://navhost.example/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        withText(dialog.getWindow().getDecorView(), "免责声明").performClick();
        assertEquals("https://navhost.example/disclaimer.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // Agreeing closes the dialog, stores the flag and only then loads the start page.
        withText(dialog.getWindow().getDecorView(), "同意").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs("app_settings").getBoolean("privacy_agreed", false));
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("https://navhost.example/main.html?t="));

        // Clears the recorded dialog, so a null below means the second start, with the flag
        // already stored, showed no dialog at all.
        ShadowDialog.reset();
        start(true);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("https://navhost.example/main.html?t="));
    }

    @Test
    public void disagreeExitsTheApp() {
        start(false);
        View disagree = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意");
        // Allows every permission except exit. This turns System.exit into a SecurityException
        // carrying the status, so the test can check for status 0 without the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        SecurityException exit = assertThrows(SecurityException.class, disagree::performClick);
        assertEquals("exit 0", exit.getMessage());
        // finish() has already been called by the time exit is reached, and the flag stays unset.
        assertTrue(activity.isFinishing());
        assertFalse(prefs("app_settings").getBoolean("privacy_agreed", false));
    }

    /** Records the debugging switch, which Robolectric's own shadow drops. */
    @Implements(WebView.class)
    public static class DebugShadow extends ShadowWebView {
        /**
         * null means setWebContentsDebuggingEnabled has not been called since the test reset it.
         * It is static because the platform method it records is static.
         */
        static Boolean debugging;
        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) { debugging = enabled; }
    }

    @Test
    @Config(shadows = DebugShadow.class)
    public void bridgeCalls() {
        start(true);
        MainActivity.WebAppInterface bridge = bridge();
        assertEquals("1.0", bridge.getAppVersion());
        DebugShadow.debugging = null;
        bridge.setDevMode(true);
        // Before any code is accepted, setDevMode(true) does not reach the debugging switch.
        assertNull("dev mode needs the dev code", DebugShadow.debugging);
        assertFalse(bridge.verifyDevCode("1235"));
        assertTrue(bridge.verifyDevCode("1234"));
        // A wrong code after the right one returns false, yet the setDevMode call below still
        // enables debugging. One accepted code is therefore enough even after a later wrong
        // attempt.
        assertFalse(bridge.verifyDevCode("1235"));
        bridge.setDevMode(true);
        assertEquals(true, DebugShadow.debugging);

        // The download URL is handed to another app as an intent's data rather than fetched here.
        bridge.updateApp("https://navhost.example/app.apk");
        assertEquals("https://navhost.example/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());

        bridge.showSystemNotification("t", "c");
        // Without the notification permission the bridge requests it and posts nothing.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        bridge.showSystemNotification("标题", "内容");
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("标题", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The posted notification uses the channel created at startup.
        assertEquals(activity.getSystemService(NotificationManager.class).getNotificationChannels().get(0).getId(), posted.getChannelId());

        // Two calls in a row add the suffix only once (it appears exactly once, at the end), and
        // false removes it again.
        bridge.setChartCompatMode(true);
        bridge.setChartCompatMode(true);
        String ua = activity.webView.getSettings().getUserAgentString();
        assertTrue(ua.endsWith(" HarmonyOS") && ua.indexOf(" HarmonyOS") == ua.lastIndexOf(" HarmonyOS"));
        bridge.setChartCompatMode(false);
        assertFalse(activity.webView.getSettings().getUserAgentString().contains("HarmonyOS"));

        bridge.setKeepScreenOn(true);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // true clears FLAG_SECURE to allow capture; false sets it again.
        bridge.setScreenCapture(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        bridge.setScreenCapture(false);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void fenixContainerOpensRestoresPageAndClosesOnHomeTapOrBack() {
        start(true);
        // Stored pages are keyed by host. The localhost entry points to a different host, which
        // the second half shows is not restored.
        prefs("EFB_PREFS").edit().putString("LAST_FENIX_URL_127.0.0.1", "http://127.0.0.1:8083/#/mcdu?cdu=1")
                .putString("LAST_FENIX_URL_localhost", "http://evil.example/").commit();
        bridge().openNativeFenix("127.0.0.1");
        ViewGroup container = fenix();
        WebView fenixView = (WebView) tagged(container, "FENIX_WEB_VIEW");
        // The stored URL for this host, hash route included, is loaded instead of the default
        // address.
        assertEquals("http://127.0.0.1:8083/#/mcdu?cdu=1", shadowOf(fenixView).getLastLoadedUrl());

        // the page reports its homeBtn size in CSS pixels
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"w\\\":100,\\\"h\\\":20}\"");
        // The callback value is JSON wrapped in a JavaScript string literal, the form
        // evaluateJavascript reports strings in. Idling lets the resize that it posts run.
        ShadowLooper.idleMainLooper();
        View home = tagged(container, "FENIX_HOME_BTN");
        float density = activity.getResources().getDisplayMetrics().density;
        // CSS pixels are scaled by density and rounded: 100 px at density 2.0 gives a width of
        // 200.
        assertEquals(Math.round(100 * density), home.getLayoutParams().width);
        // A later report through the bridge resizes again; 10 px at density 2.0 gives a height of
        // 20.
        bridge().updateNativeHomeButton(50, 10);
        assertEquals(Math.round(10 * density), home.getLayoutParams().height);
        // After a second of idle the button has finished fading in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(1f, home.getAlpha(), 0.01f);

        // Opening again while the container is attached reuses it rather than adding a second one.
        bridge().openNativeFenix("127.0.0.1");
        assertSame(container, fenix());

        // A quick down and up counts as a tap. It removes the container, tells the main page to go
        // home, and leaves the stored URL for the host unchanged.
        touch(home, MotionEvent.ACTION_DOWN);
        touch(home, MotionEvent.ACTION_UP);
        assertNull(fenix());
        assertTrue(lastJs(activity.webView).contains("goHome"));
        assertEquals("http://127.0.0.1:8083/#/mcdu?cdu=1", prefs("EFB_PREFS").getString("LAST_FENIX_URL_127.0.0.1", null));

        // another host's stored page is not restored; back closes the container, not the activity
        bridge().setFenixHomeVisible(false);
        bridge().openNativeFenix("localhost");
        // Since the stored URL names another host, the default address on port 8083 for the
        // requested host is loaded.
        assertEquals("http://localhost:8083", shadowOf((WebView) tagged(fenix(), "FENIX_WEB_VIEW")).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The visibility chosen before opening also applies to the new container.
        assertEquals(View.GONE, tagged(fenix(), "FENIX_HOME_BTN").getVisibility());
        // Even with history available on the main page, back only closes the container: goBack is
        // not called and the activity does not finish.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertNull(fenix());
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mcduToolBarFollowsTheFenixUrlAndSwitchesCdu() {
        start(true);
        bridge().openNativeFenix("127.0.0.1");
        ViewGroup container = fenix();
        WebView fenixView = (WebView) tagged(container, "FENIX_WEB_VIEW");
        View toolbar = tagged(container, "FENIX_MCDU_TOOLBAR");
        // The toolbar stays hidden until the container's URL is an mcdu route.
        assertEquals(View.GONE, toolbar.getVisibility());

        // The client's history callback is called directly, as the WebView would call it after an
        // in-page navigation.
        shadowOf(fenixView).getWebViewClient().doUpdateVisitedHistory(fenixView, "http://127.0.0.1:8083/#/mcdu?cdu=1", false);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // Sets the current URL that the switch button reads the CDU number from.
        fenixView.loadUrl("http://127.0.0.1:8083/#/mcdu?cdu=1");
        // From cdu=1 the switch loads cdu=2 with fullscreen=false added, and a loading overlay is
        // put over the view.
        tagged(container, "FENIX_MCDU_SWITCH_BTN").performClick();
        assertEquals("http://127.0.0.1:8083/#/mcdu?cdu=2&fullscreen=false", shadowOf(fenixView).getLastLoadedUrl());
        assertNotNull(tagged(container, "FENIX_MCDU_LOADING_OVERLAY"));
        // A second click while the switch is still pending loads nothing new.
        tagged(container, "FENIX_MCDU_SWITCH_BTN").performClick();
        assertEquals("switch is disarmed while switching", "http://127.0.0.1:8083/#/mcdu?cdu=2&fullscreen=false",
                shadowOf(fenixView).getLastLoadedUrl());

        // Arriving at the new CDU removes the overlay and sets fenixState to 1. Leaving the mcdu
        // route hides the toolbar and sets it back to 0.
        shadowOf(fenixView).getWebViewClient().doUpdateVisitedHistory(fenixView, "http://127.0.0.1:8083/#/mcdu?cdu=2", false);
        assertNull(tagged(container, "FENIX_MCDU_LOADING_OVERLAY"));
        assertEquals(1, activity.fenixState);
        shadowOf(fenixView).getWebViewClient().doUpdateVisitedHistory(fenixView, "http://127.0.0.1:8083/#/efb", false);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(0, activity.fenixState);

        // The home button loads the #/efb route on the same host and port as the container.
        withText(container, "EFB 主页").performClick();
        assertEquals("http://127.0.0.1:8083/#/efb", shadowOf(fenixView).getLastLoadedUrl());
    }

    /**
     * Opens the container and holds a press on the home button past the long-press timeout, with a
     * 10 ms margin. It sends no up event, so the caller decides how the gesture ends.
     */
    private View longPressHome() {
        bridge().openNativeFenix("127.0.0.1");
        View home = tagged(fenix(), "FENIX_HOME_BTN");
        touch(home, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        return home;
    }

    @Test
    public void appListOverlayShowsOverTheContainerAndPicksApps() {
        start(true);
        View home = longPressHome();
        // The up event after a long press does not go home. Overlay mode starts instead: the main
        // page is made invisible and is told through script that it is in overlay mode.
        touch(home, MotionEvent.ACTION_UP);
        assertTrue(activity.fenixOverlayActive);
        assertNotNull("a long press does not go home", fenix());
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        assertTrue(lastJs(activity.webView).contains("__fenixOverlayMode=true"));

        // The paint-ready signal makes the main page visible again after a short delay, which the
        // 50 ms idle covers.
        bridge().onFenixAppListPaintReady();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        // This item ends overlay mode and hides the home button, and the container is still
        // attached directly under the content root.
        bridge().onFenixAppListItemSelected("toggleHomeBtn");
        assertFalse(activity.fenixOverlayActive);
        assertFalse(activity.fenixHomeVisible);
        assertEquals(View.GONE, home.getVisibility());
        assertSame(activity.findViewById(android.R.id.content), fenix().getParent());

        longPressHome();
        // Picking the container's own item keeps it open and ends overlay mode.
        bridge().onFenixAppListItemSelected("fenix");
        assertNotNull(fenix());
        assertFalse(activity.fenixOverlayActive);

        longPressHome();
        // Any other item closes the container and launches that app on the main page. Quote and
        // backslash characters are stripped before the id is put into the script string: ch'ar\ts
        // becomes charts.
        bridge().onFenixAppListItemSelected("ch'ar\\ts");
        assertNull(fenix());
        assertEquals("javascript:if(typeof launchApp==='function')launchApp('charts');", lastJs(activity.webView));
    }

    @Test
    public void overlayModeEndsOnGoHomeCloseOrFailedScript() {
        start(true);
        longPressHome();
        // Going home from the list ends overlay mode and closes the container.
        bridge().onFenixGoHomeFromList();
        assertFalse(activity.fenixOverlayActive);
        assertNull(fenix());

        longPressHome();
        // Closing the list ends overlay mode but keeps the container.
        bridge().onAppListClosed();
        assertFalse(activity.fenixOverlayActive);
        assertNotNull(fenix());

        longPressHome();
        // A script result of "already" leaves overlay mode on. "missing" ends it, shows the main
        // page again and sends the mode flag as false.
        new ScriptResultCallback(0, activity).onReceiveValue("\"already\"");
        assertTrue(activity.fenixOverlayActive);
        new ScriptResultCallback(0, activity).onReceiveValue("\"missing\"");
        assertFalse(activity.fenixOverlayActive);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(lastJs(activity.webView).contains("__fenixOverlayMode=false"));
    }

    @Test
    public void backOnMainPageGoesBackInHistoryElseFinishes() {
        start(true);
        shadowOf(activity.webView).setCanGoBack(true);
        // With history available, back calls goBack once and the activity stays open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        // Without history, back finishes the activity and the goBack count stays at 1.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void windowStaysImmersiveAndTrimClearsCache() {
        start(true);
        View decor = activity.getWindow().getDecorView();
        // Clearing the flags and then sending a focus gain or a configuration change must restore
        // every immersive flag.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // TRIM_MEMORY_BACKGROUND leaves the WebView cache alone, while TRIM_MEMORY_MODERATE clears
        // it.
        activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        assertFalse(shadowOf(activity.webView).wasClearCacheCalled());
        activity.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
    }
}
