/*
 * Prints a text outline of what MainActivity shows right after startup: the decor view tree, then
 * the latest dialog's tree if it is still showing. Whatever privacy flag is already stored decides
 * which of these appears, and nothing is asserted.
 */
package com.alberix.rurilliumoceannav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start under Robolectric, which stands in for the device: MainActivity is created,
 * started and resumed as Android does, then what its screen shows is printed. Not a test; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during startup, such as showing a dialog, before the tree is read.
        ShadowLooper.idleMainLooper();
        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    /**
     * Skips a view that is not VISIBLE together with its whole subtree. A WebView prints its last
     * loaded URL, or else its loaded HTML with tags turned into spaces and whitespace collapsed,
     * so <h1>A</h1><p>B</p> prints "A B". Any TextView subclass, buttons included, prints its
     * class name and text, and each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            String url = web.getLastLoadedUrl();
            ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
            System.out.println(indent + "[WebView] " + (url != null ? url
                    : data != null ? data.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim() : "(empty)"));
        } else if (view instanceof TextView) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
