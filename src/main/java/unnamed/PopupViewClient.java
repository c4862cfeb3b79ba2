/*
 * WebViewClient whose behaviour depends on mode. In mode 0, host must be the main activity, and
 * any other mode expects a MainChromeClient, since host is cast to those types. Mode 0 proxies
 * local-network static assets and refuses other plain-HTTP subresources. It keeps a fixed set of
 * domains inside the WebView and opens other links in external apps. It shows an offline page on
 * main-frame errors, cancels TLS errors and injects a style after each page load. Other modes
 * defer to the base class except for navigation, where only one domain stays in the WebView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alberix.rurilliumoceannav.MainActivity;

import java.util.Locale;

public final class PopupViewClient extends WebViewClient {
    public final int mode;
    public final Object host;

    public PopupViewClient(int mode, Object host) {
        super();
        this.mode = mode;
        this.host = host;
    }

    /**
     * Case-insensitive match of the host itself or any subdomain; domain must already be lower
     * case. For example, "api.x.org" matches "x.org" but "notx.org" does not, because a dot must
     * come before the domain. A null host never matches.
     */
    private static boolean hostMatches(String host, String domain) {
        if (host == null) return false;
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Pure string-prefix test on the host text, with no address parsing. A null host is not local.
     */
    private static boolean isLocalAddress(String host) {
        return host != null && (host.startsWith("192.168.") || host.startsWith("10.")
                || host.startsWith("172.") || host.equals("127.0.0.1"));
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView, android.webkit.WebResourceRequest request) {
        // WebView calls this off the UI thread, so the blocking connection below does not stall
        // the UI.
        if (this.mode == 0) {
            String url = request.getUrl().toString();

            // Local-network assets are fetched directly over plain HTTP
            String reqHost = request.getUrl().getHost();
            if (request.getMethod().equalsIgnoreCase("GET") && url.startsWith("http://")
                    && reqHost != null && (reqHost.startsWith("192.168.") || reqHost.startsWith("10.") || reqHost.equals("127.0.0.1"))) {

                // The extensions are found anywhere in the URL, including the query string. A URL
                // matched only by "/assets/" is served as application/octet-stream.
                if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png") || url.contains(".svg") ||
                        url.contains(".ttf") || url.contains(".woff") || url.contains(".css") || url.contains(".js") || url.contains("/assets/")) {

                    try {
                        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                        connection.setRequestMethod("GET");
                        // Connect and read each give up after 4 s. A timeout lands in the catch
                        // block.
                        connection.setConnectTimeout(4000);
                        connection.setReadTimeout(4000);

                        String mimeType = "application/octet-stream";
                        if (url.contains(".jpg") || url.contains(".jpeg")) mimeType = "image/jpeg";
                        else if (url.contains(".png")) mimeType = "image/png";
                        else if (url.contains(".svg")) mimeType = "image/svg+xml";
                        else if (url.contains(".ttf")) mimeType = "font/ttf";
                        else if (url.contains(".woff2")) mimeType = "font/woff2";
                        else if (url.contains(".woff")) mimeType = "font/woff";
                        else if (url.contains(".css")) mimeType = "text/css";
                        else if (url.contains(".js")) mimeType = "application/javascript";

                        // An HTTP error status makes getInputStream throw. The catch then logs and
                        // falls through, so the request goes on to the default handling below.
                        java.io.InputStream inputStream = connection.getInputStream();
                        return new android.webkit.WebResourceResponse(mimeType, "UTF-8", inputStream);
                    } catch (Exception e) {
                        android.util.Log.e("WebViewNetwork", "Java 代理本地资源失败: " + url, e);
                    }
                }
            }
            // Mixed content is allowed for the local network's sim pages alone: any other
            // plain-HTTP subresource is refused, as a network attacker could alter it.
            if (!request.isForMainFrame() && url.startsWith("http://")
                    && !isLocalAddress(reqHost) && request.getUrl().getPort() != 8083) {
                return new WebResourceResponse("text/plain", "UTF-8", 403, "Forbidden", null,
                        new java.io.ByteArrayInputStream(new byte[0]));
            }
            // Returning the base result lets WebView load the request itself.
            return super.shouldInterceptRequest(webView, request);
        }
        return super.shouldInterceptRequest(webView, request);
    }

    /**
     * false keeps the load inside the WebView. true means it was handed to an external app, or
     * that no app could open it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0: {
                String url = request.getUrl().toString();
                String urlHost = request.getUrl().getHost();
                if (hostMatches(urlHost, "navhost.example") ||
                        request.getUrl().getPort() == 8083 ||
                        isLocalAddress(urlHost) ||
                        hostMatches(urlHost, "chartfox.org") ||
                        hostMatches(urlHost, "navigraph.com") ||
                        hostMatches(urlHost, "simbrief.com") ||
                        hostMatches(urlHost, "fenixsim.com")) {
                    return false;
                } else {
                    // A link that no app can open is logged, and true is still returned.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets the intent start a separate task for the external app.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((MainActivity) host).startActivity(intent);
                    } catch (Exception e) {
                        Log.e("WebView", "无法打开链接: " + url);
                    }
                    return true;
                }
            }

            default: {
                // In non-zero modes the intent is started from the chrome client's activity.
                Context context = ((MainChromeClient) host).activity;
                String url = request.getUrl().toString();
                if (hostMatches(request.getUrl().getHost(), "navhost.example")) {
                    return false;
                } else {
                    // Whether or not the URL mentions that domain, the same external launch runs.
                    // So every URL whose host is not navhost.example leaves the WebView.
                    if (!url.contains("chartfox.org") && !url.contains("api.chartfox.org")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("WebView", "无法打开链接: " + url);
                        }
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("WebView", "无法打开链接: " + url);
                        }
                    }

                    return true;
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 0: {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page. A failed image or script leaves the
                // current page as it is.
                if (request.isForMainFrame()) {
                    String defaultHtml = "<html><body style='background-color:#000000; color:#ffffff; display:flex; flex-direction:column; justify-content:center; align-items:center; height:100vh; margin:0; font-family:sans-serif;'>"
                            + "<div style='font-size:48px; color:#FF3B30; margin-bottom:10px;'>⚠</div>"
                            + "<h2 style='letter-spacing:2px; margin:0;'>SYSTEM OFFLINE</h2>"
                            + "<p style='color:#8e8e93; font-size:14px; margin-top:10px;'>请求超时</p>"
                            + "<button onclick='window.location.href=\"https://navhost.example/main.html?t=\" + new Date().getTime()' "
                            + "style='margin-top:30px; padding:12px 30px; background:linear-gradient(135deg, #0a84ff, #0056b3); color:#fff; border:none; border-radius:12px; font-size:16px; font-weight:600; cursor:pointer;'>"
                            + "重新连接</button>"
                            + "</body></html>";
                    // A null base URL loads the offline page without an origin of its own.
                    view.loadDataWithBaseURL(null, defaultHtml, "text/html", "UTF-8", null);
                }
                return;
            }

            default: {
                super.onReceivedError(view, request, error);
                return;
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        switch (mode) {
            case 0: {
                super.onReceivedHttpError(view, request, errorResponse);
                // Same offline page, here for a main-frame response with an HTTP error status.
                if (request.isForMainFrame()) {
                    String defaultHtml = "<html><body style='background-color:#000000; color:#ffffff; display:flex; flex-direction:column; justify-content:center; align-items:center; height:100vh; margin:0; font-family:sans-serif;'>"
                            + "<div style='font-size:48px; color:#FF3B30; margin-bottom:10px;'>⚠</div>"
                            + "<h2 style='letter-spacing:2px; margin:0;'>SYSTEM OFFLINE</h2>"
                            + "<p style='color:#8e8e93; font-size:14px; margin-top:10px;'>请求超时</p>"
                            + "<button onclick='window.location.href=\"https://navhost.example/main.html?t=\" + new Date().getTime()' "
                            + "style='margin-top:30px; padding:12px 30px; background:linear-gradient(135deg, #0a84ff, #0056b3); color:#fff; border:none; border-radius:12px; font-size:16px; font-weight:600; cursor:pointer;'>"
                            + "重新连接</button>"
                            + "</body></html>";
                    view.loadDataWithBaseURL(null, defaultHtml, "text/html", "UTF-8", null);
                }
                return;
            }

            default: {
                super.onReceivedHttpError(view, request, errorResponse);
                return;
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 0:{
                // Cancelling stops the load for any certificate error. No error is ever accepted
                // in this mode.
                handler.cancel();
                return;
            }

            default: {
                // The base implementation also cancels the load.
                super.onReceivedSslError(view, handler, error);
                return;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                super.onPageFinished(view, url);
                // Injects a style once that hides tap highlights and focus outlines
                String js = "(function(){" +
                        "var s=document.getElementById('noTapHighlight');" +
                        "if(s)return;" +
                        "s=document.createElement('style');" +
                        "s.id='noTapHighlight';" +
                        "s.textContent='*{-webkit-tap-highlight-color:transparent!important;outline:none!important;}" +
                        "*:focus{outline:none!important;}" +
                        "a,button,input,textarea,select,input:focus,textarea:focus,button:focus{" +
                        "-webkit-tap-highlight-color:transparent!important;" +
                        "outline:none!important;" +
                        "}" +
                        "::-moz-focus-inner{border:0!important;}';" +
                        "document.head.appendChild(s);" +
                        "})()";
                // Runs after every finished page. The element-id check in the script stops a
                // second style element being added to the same document.
                view.evaluateJavascript(js, null);
                return;
            }

            default: {
                super.onPageFinished(view, url);
                return;
            }
        }
    }
}
