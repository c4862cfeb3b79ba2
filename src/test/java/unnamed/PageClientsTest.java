/*
 * Checks how the main page's WebViewClient and WebChromeClient respond: the loading overlay and
 * progress, the offline page on main-frame errors, certificate errors, the injected style, reload
 * when the network returns, which URLs stay in the app, popup windows, interception of local asset
 * requests, and the native alert, confirm, prompt and file chooser. setUp stores the privacy
 * agreement, starts MainActivity and takes both clients from the shadowed WebView. Dialog outcomes
 * are read through a JsPromptResult whose receiver counts confirms.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.alberix.rurilliumoceannav.MainActivity;
import com.alberix.rurilliumoceannav.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The main WebView's clients; the page's side is played through their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PageClientsTest {
    /**
     * Base of the main site; the start page is main.html under it.
     */
    private static final String EFB = "https://navhost.example/";
    private MainActivity activity;
    private WebView web;
    private WebViewClient client;
    private WebChromeClient chrome;
    /**
     * The result passed to the most recent JavaScript dialog. confirms counts confirm() calls on
     * it and is reset for each new result.
     */
    private JsPromptResult last;
    private int confirms;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agreed", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.myWebView);
        assertNotNull("security page shown (port 27042 in use?)", web);
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
    }

    @Test
    public void overlayFadesOutAt100AndReturnsWhileLoading() {
        View overlay = activity.findViewById(R.id.loadingOverlay);
        // At 100 the overlay starts fading and stays VISIBLE until the fade ends, which a second
        // of idle covers.
        chrome.onProgressChanged(web, 100);
        assertEquals("hidden only when the fade ends", View.VISIBLE, overlay.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
        // Any later progress below 100 shows the overlay again at full alpha and moves the bar.
        chrome.onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(1f, overlay.getAlpha(), 0f);
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void mainFrameErrorsShowOfflinePageSubresourceErrorsDoNot() {
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            public CharSequence getDescription() { return "timeout"; }
        };
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // Errors for subresources, where isForMainFrame is false, leave the page alone, whether
        // they are network errors or HTTP 404.
        client.onReceivedError(web, req(EFB + "a.png", "GET", false), error);
        client.onReceivedHttpError(web, req(EFB + "a.css", "GET", false), notFound);
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
        // A main-frame 404 loads the offline page, and a main-frame network error loads it again
        // as a new load.
        client.onReceivedHttpError(web, req(EFB, "GET", true), notFound);
        Object afterHttp = assertOfflinePage();
        client.onReceivedError(web, req(EFB, "GET", true), error);
        assertNotSame(afterHttp, assertOfflinePage());
    }

    private Object assertOfflinePage() {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The offline page carries a link back to main.html?t= under the base URL.
        assertTrue(page.data.contains("SYSTEM OFFLINE") && page.data.contains("href=\"" + EFB + "main.html?t=\""));
        return page;
    }

    @Test
    public void sslErrorsAreCancelled() {
        boolean[] cancelled = {false};
        // proceed() fails the test. The SslError is null, so the client must cancel without
        // reading it.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
            @Override public void proceed() { fail("proceeded past a bad certificate"); }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void finishedPageGetsTapHighlightStyleOnce() {
        client.onPageFinished(web, EFB);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The test looks for the script's early-return guard and the transparent tap-highlight
        // rule.
        assertTrue(js.contains("if(s)return;") && js.contains("-webkit-tap-highlight-color:transparent"));
    }

    @Test
    public void regainedNetworkReloadsOnlyFromOfflinePage() {
        // Takes the first network callback the activity registered.
        ConnectivityManager.NetworkCallback cb = shadowOf(activity.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().iterator().next();
        web.loadUrl(EFB + "chart.html");
        // On an ordinary page, a regained network changes nothing. When the current URL is
        // about:blank it loads the start page with a fresh t value.
        cb.onAvailable(ShadowNetwork.newInstance(1));
        assertEquals(EFB + "chart.html", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("about:blank");
        cb.onAvailable(ShadowNetwork.newInstance(1));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(EFB + "main.html?t="));
    }

    @Test
    public void efbLocalAndChartSitesStayOtherLinksOpenOutside() {
        // These stay in the WebView: the base host and its subdomains in any letter case, the bare
        // host sim on port 8083, private and loopback IPv4 addresses, and the listed chart and
        // flight sites.
        for (String url : new String[]{"https://navhost.example/x", "https://a.NAVHOST.example/", "http://sim:8083/#/efb",
                "http://192.168.1.5/", "http://10.0.0.2/", "http://172.16.0.1/", "http://127.0.0.1/",
                "https://api.chartfox.org/", "https://navigraph.com/", "https://www.simbrief.com/", "https://fenixsim.com/"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(web, req(url, "GET", true)));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        // xnavhost.example shares the base host's ending without a dot before it. It is therefore
        // not a subdomain and opens outside.
        for (String url : new String[]{"https://example.com/doc", "https://xnavhost.example/"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, req(url, "GET", true)));
            assertOpenedOutside(url);
        }
        // With activity checking on, a URL no app can handle makes startActivity throw. The client
        // still returns true, so it handles that failure itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue("no app for it, no crash", client.shouldOverrideUrlLoading(web, req("foo://bar", "GET", true)));
    }

    @Test
    public void blankTargetWindowIsCaughtAndOpenedOutside() {
        List<Message> delivered = new ArrayList<>();
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper(), delivered::add), 1, transport);
        // A non-dialog window opened by a user gesture: the message is sent to its target handler,
        // which adds it to delivered, carrying a transport that holds the new popup WebView.
        assertTrue(chrome.onCreateWindow(web, false, true, msg));
        ShadowLooper.idleMainLooper();
        assertEquals(1, delivered.size());
        WebView popup = transport.getWebView();
        WebViewClient popupClient = shadowOf(popup).getWebViewClient();
        // The popup's client applies the same rule as the main one: site pages stay, other URLs
        // open in another app.
        assertFalse(popupClient.shouldOverrideUrlLoading(popup, req(EFB + "p", "GET", true)));
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, req("https://example.com/doc", "GET", true)));
        assertOpenedOutside("https://example.com/doc");
    }

    private void assertOpenedOutside(String url) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    @Test
    public void localAssetsAreFetchedWithTheirMimeTypeOthersFallBack() throws Exception {
        // A local HTTP server on a free port answers every path with "body of <path>", and with
        // 404 for paths beginning with /missing.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("body of " + ex.getRequestURI().getPath()).getBytes();
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Each extension maps to its MIME type, a path under /assets/ with no extension falls
            // back to application/octet-stream, and the body passes through unchanged.
            for (String[] c : new String[][]{{"/p.jpg", "image/jpeg"}, {"/p.png", "image/png"}, {"/i.svg", "image/svg+xml"},
                    {"/f.ttf", "font/ttf"}, {"/f.woff2", "font/woff2"}, {"/f.woff", "font/woff"}, {"/s.css", "text/css"},
                    {"/m.js", "application/javascript"}, {"/assets/data", "application/octet-stream"}}) {
                WebResourceResponse r = client.shouldInterceptRequest(web, req(base + c[0], "GET", false));
                assertEquals(c[0], c[1], r.getMimeType());
                assertEquals("body of " + c[0], new String(r.getData().readAllBytes()));
            }
            // localhost is the same server under a host name that is not on the local-network list
            String named = "http://localhost:" + server.getAddress().getPort();
            // Not intercepted, so the WebView loads these itself: /api/ paths, non-GET methods,
            // and responses with error status.
            for (String[] c : new String[][]{{base + "/api/status", "GET"}, {base + "/p.png", "POST"},
                    {base + "/missing.png", "GET"}}) {
                assertNull(c[1] + " " + c[0], client.shouldInterceptRequest(web, req(c[0], c[1], false)));
            }
            // another host's plain-HTTP subresource is refused, its page is not
            assertEquals(403, client.shouldInterceptRequest(web, req(named + "/p.png", "GET", false)).getStatusCode());
            // A main-frame request for the same host is not intercepted.
            assertNull(client.shouldInterceptRequest(web, req(named + "/", "GET", true)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void alertIsDarkSheetConfirmedOnceByOk() {
        // The message arrives with a literal backslash-n, which the sheet shows as a real line
        // break. Title, message and button are the sheet layout's first three children.
        ThemedBottomSheetDialog d = alert("第一行\\n第二行");
        assertEquals("提示|第一行\n第二行|确定", texts(d));
        // Pressing the button confirms exactly once and closes the sheet.
        sheetLayout(d).getChildAt(2).performClick();
        assertEquals("confirm", outcome());
        assertFalse(d.isShowing());
        // These two messages get a different title and button text than an ordinary alert.
        for (String m : new String[]{"账号异地登录", "已在其他设备登录"}) {
            assertEquals("安全警告|" + m + "|重新登录", texts(alert(m)));
        }
    }

    @Test
    public void alertBackOutsideTouchOrSwipeDownConfirmOnceShortDragDoesNot() {
        ThemedBottomSheetDialog d = alert("a");
        // Back confirms and closes the sheet, and so does a tap on the area outside the sheet.
        d.onBackPressed();
        assertEquals("confirm", outcome());
        assertFalse(d.isShowing());
        d = alert("b");
        ((View) d.findViewById(R.id.design_bottom_sheet).getParent()).performClick();
        assertEquals("confirm", outcome());
        assertFalse(d.isShowing());

        d = alert("c");
        View sheet = d.findViewById(R.id.design_bottom_sheet);
        assertTrue("sheet laid out", sheet.getHeight() > 0);
        // A drag of a quarter of the sheet's height leaves the alert unanswered and springs back
        // to its place. A drag of three quarters confirms and closes it: for an 800 px sheet, 200
        // px springs back and 600 px closes.
        drag(sheet, sheet.getHeight() / 4f);
        assertEquals("unanswered", outcome());
        assertEquals("springs back", 0, sheet.getTranslationY(), 0f);
        drag(sheet, sheet.getHeight() * 0.75f);
        assertEquals("confirm", outcome());
        assertFalse(d.isShowing());
    }

    private ThemedBottomSheetDialog alert(String message) {
        // Returning true means the page's alert is handled by the native sheet; idling lets the
        // sheet show.
        assertTrue(chrome.onJsAlert(web, EFB, message, result()));
        ShadowLooper.idleMainLooper();
        ThemedBottomSheetDialog d = (ThemedBottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static ViewGroup sheetLayout(ThemedBottomSheetDialog d) {
        // The sheet's first child is the layout holding title, message and button in that order.
        return (ViewGroup) ((ViewGroup) d.findViewById(R.id.design_bottom_sheet)).getChildAt(0);
    }

    private static String texts(ThemedBottomSheetDialog d) {
        StringJoiner j = new StringJoiner("|");
        for (int i = 0; i < 3; i++) j.add(((TextView) sheetLayout(d).getChildAt(i)).getText());
        return j.toString();
    }

    /**
     * Down at y 100, then move and up at y 100 + dy, at 0, 1 and 2 ms, with x fixed at 10.
     */
    private static void drag(View sheet, float dy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) sheet.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, 100 + (i > 0 ? dy : 0), 0));
    }

    @Test
    public void confirmAndPromptOkConfirmCancelButtonOrDismissCancel() {
        // Ways 0 to 2 use confirm and 3 to 5 use prompt; way % 3 picks OK, the cancel button, or
        // dismissing with cancel(). Way 3 replaces the prompt's default text before OK, so the
        // text read when OK is pressed must be the typed text.
        for (int way = 0; way < 6; way++) {
            if (way < 3) assertTrue(chrome.onJsConfirm(web, EFB, "删除?", result()));
            else assertTrue(chrome.onJsPrompt(web, EFB, "名字", "默认", result()));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (way == 3) {
                EditText edit = (EditText) shadowOf(d).getView();
                assertEquals("默认", edit.getText().toString());
                edit.setText("输入的");
            }
            if (way % 3 == 0) d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            else if (way % 3 == 1) d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            else d.cancel();
            assertEquals("way " + way, way % 3 == 0 ? "confirm" : "cancel", outcome());
            assertFalse(d.isShowing());
            if (way == 3) assertEquals("the typed text, read at OK", "输入的", last.getStringResult());
        }
    }

    /** Robolectric's ShadowJsResult records cancel() without waking the receiver; confirm() wakes it. */
    private JsPromptResult result() {
        // Each dialog needs a fresh result. The receiver lambda counts every confirm() wake-up on
        // it.
        confirms = 0;
        return last = new JsPromptResult(r -> confirms++);
    }

    private String outcome() {
        // Idles first so posted callbacks have run. "confirm" means exactly one confirm and no
        // cancel; any other mix is spelled out, for example two confirms plus a cancel gives
        // "confirmed 2 + cancel", so a double answer fails the comparison.
        ShadowLooper.idleMainLooper();
        boolean cancelled = shadowOf(last).wasCancelled();
        if (confirms == 0) return cancelled ? "cancel" : "unanswered";
        return confirms == 1 && !cancelled ? "confirm" : "confirmed " + confirms + (cancelled ? " + cancel" : "");
    }

    @Test
    public void pickerOpensAndPickedImageGoesBackToPageOnce() {
        List<Uri[]> got = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(web, got::add, null));
        Intent chooser = pickerIntent();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://m/1")));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://m/2")));
        assertEquals("answered once", 1, got.size());
        assertArrayEquals(new Uri[]{Uri.parse("content://m/1")}, got.get(0));
    }

    @Test
    public void secondRequestAnswersPendingWithNullCancelledPickAnswersNull() {
        List<Uri[]> first = new ArrayList<>(), second = new ArrayList<>();
        // A second request while one is pending answers the first with null once. A cancelled pick
        // then answers the second with null, and the first is not called again.
        chrome.onShowFileChooser(web, first::add, null);
        pickerIntent();
        chrome.onShowFileChooser(web, second::add, null);
        assertEquals(Collections.singletonList(null), first);
        shadowOf(activity).receiveResult(pickerIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(null), second);
        assertEquals(1, first.size());
    }

    private Intent pickerIntent() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser must be started for result with request code 1001.
        assertEquals(1001, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent;
    }

    /**
     * A minimal request: user gesture true, no redirect, no headers.
     */
    private static WebResourceRequest req(String url, String method, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
