/*
 * Replaces the WebView's JavaScript alert, confirm and prompt boxes with native dialogs, and
 * answers each JsResult from the dialog's buttons or cancellation so the page's script can go on.
 * It also gives target=_blank window requests a throwaway WebView, drives the activity's loading
 * overlay and progress bar from page progress, and sends file-chooser requests to an image picker.
 * The pending file callback, the overlay and the progress bar all live on the held MainActivity,
 * so state shared with the rest of the app is kept there.
 */
package unnamed;

import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alberix.rurilliumoceannav.MainActivity;
import com.alberix.rurilliumoceannav.R;

public final class MainChromeClient extends android.webkit.WebChromeClient {
    /**
     * Source of the theme, overlay, progress bar and rounded-drawable helper; every callback here
     * reads or writes it.
     */
    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    // 原生底部弹窗 (Bottom Sheet Dialog) 替代网页 alert
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        android.util.Log.d("JsAlert", "收到alert: " + message);
        // 检测弹窗主题情景
        final boolean isReloginAlert = message.contains("异地登录") || message.contains("其他设备登录");

        TypedValue typedValue = new TypedValue();
        // Uses the theme's bottomSheetDialogTheme resource when that attribute resolves, otherwise
        // falls back to the light design bottom sheet style.
        int styleId = activity.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, typedValue, true)
                ? typedValue.resourceId
                : R.style.Theme_Design_Light_BottomSheetDialog;

        ThemedBottomSheetDialog dialog = new ThemedBottomSheetDialog(activity, styleId);
        // 可取消、可点击外部关闭、无标题栏
        dialog.cancelable = true;
        dialog.canceledOnTouchOutside = true;
        dialog.sheetCallback = new SheetStateCallback(dialog);
        // The feature has to be requested before setContentView.
        dialog.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reads enableEdgeToEdge from the dialog's own theme, defaulting to false when the
        // attribute is absent, and recycles the TypedArray straight after reading.
        android.content.res.TypedArray edgeToEdge = dialog.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.enableEdgeToEdge});
        dialog.edgeToEdgeEnabled = edgeToEdge.getBoolean(0, false);
        edgeToEdge.recycle();

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(60, 50, 60, 60);
        layout.setBackgroundColor(Color.parseColor("#1C1C1E"));

        TextView title = new TextView(activity);
        title.setText(isReloginAlert ? "安全警告" : "提示");
        title.setTextColor(Color.WHITE);
        title.setTextSize(17);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        title.setPadding(0, 0, 0, 20);
        layout.addView(title);

        TextView msg = new TextView(activity);
        // Turns literal backslash-n pairs in the message text into real line breaks so such
        // messages still wrap.
        msg.setText(message.replace("\\n", "\n"));
        msg.setTextColor(Color.parseColor("#AEAEB2"));
        msg.setTextSize(14);
        msg.setLineSpacing(8, 1f);
        msg.setPadding(0, 0, 0, 40);
        layout.addView(msg);

        Button btnOk = new Button(activity);
        btnOk.setText(isReloginAlert ? "重新登录" : "确定");
        btnOk.setTextColor(Color.WHITE);
        btnOk.setTextSize(15);
        btnOk.setAllCaps(false);
        btnOk.setBackgroundColor(Color.parseColor("#0A84FF"));
        btnOk.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        btnOk.setPadding(0, 36, 0, 36);
        // 蓝色 + 24dp 圆角背景
        btnOk.setBackground(activity.createRoundedDrawable("#0A84FF", 24));
        // Confirming is what releases the page's blocked alert call; dismissing alone would leave
        // the script waiting.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            result.confirm();
        });
        layout.addView(btnOk);

        dialog.setContentView(layout);
        // Back press or an outside tap cancels rather than clicks, so confirming here as well
        // means each way of closing resolves the alert.
        dialog.setOnCancelListener(dialogInterface -> result.confirm());

        if (dialog.getWindow() != null) {
            // Colors the sheet container itself, looked up after setContentView, so the area
            // around the layout matches its dark background.
            dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundColor(Color.parseColor("#1C1C1E"));
        }

        dialog.show();
        // Returning true tells WebView this client shows the dialog and will answer result itself.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        AlertParams params = dialog.params;
        params.message = message;
        params.positiveButtonText = "确定";
        // Only the positive button yields confirm; the negative button and any cancellation both
        // cancel, so the page sees false unless OK is pressed.
        params.positiveButtonListener = (dialogInterface, which) -> {
            result.confirm();
        };
        params.negativeButtonText = "取消";
        params.negativeButtonListener = (dialogInterface, which) -> {
            result.cancel();
        };
        params.cancelListener = (dialogInterface) -> {
            result.cancel();
        };
        dialog.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The input is prefilled with the page's default value, and its text is read only when OK
        // is pressed; cancel paths return no value.
        EditText editText = new EditText(activity);
        editText.setText(defaultValue);
        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        AlertParams params = dialog.params;
        params.message = message;
        params.view = editText;
        params.positiveButtonText = "确定";
        params.positiveButtonListener = (dialogInterface, which) -> {
            result.confirm(editText.getText().toString());
        };
        params.negativeButtonText = "取消";
        params.negativeButtonListener = (dialogInterface, which) -> {
            result.cancel();
        };
        params.cancelListener = (dialogInterface) -> {
            result.cancel();
        };
        dialog.create().show();
        return true;
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // 建立一个临时隐形的 WebView 接住 target=_blank 弹窗
        WebView dummyWebView = new WebView(activity);
        dummyWebView.setWebViewClient(new PopupViewClient(1, this));

        // The new WebView goes back through the WebViewTransport carried in resultMsg, and
        // sendToTarget delivers it so WebView loads the popup into it; it is never added to a
        // layout.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(dummyWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        android.view.View overlay = activity.loadingOverlay;
        // At 100 the overlay fades over 400 ms with FadeOutAction as the end action; the progress
        // bar is not updated on this path.
        if (newProgress == 100) {
            overlay.animate().alpha(0f).setDuration(400)
                    .withEndAction(new FadeOutAction(6, this));
        } else {
            // A fade still running from the last load is cancelled, so its end action cannot hide
            // the overlay during this one.
            overlay.animate().cancel();
            // 仅当蒙层隐藏或淡出中时才显示，避免重复操作
            if (overlay.getVisibility() == View.GONE || overlay.getAlpha() < 1f) {
                // Alpha is reset to 1 because a finished or cancelled fade leaves it below 1.
                activity.loadingOverlay.setVisibility(View.VISIBLE);
                activity.loadingOverlay.setAlpha(1f);
            }
            // Progress below 100 always reaches the bar, whether or not the overlay was reshown.
            activity.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier chooser is answered with null first, since
        // WebView expects each callback to get a value.
        if (activity.fileChooserCallback != null) activity.fileChooserCallback.onReceiveValue(null);
        
        activity.fileChooserCallback = filePathCallback;

        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
        intent.addCategory(android.content.Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // The picker's result arrives under request code 1001; until the activity answers
        // fileChooserCallback, the page's chooser stays open.
        activity.startActivityForResult(android.content.Intent.createChooser(intent, "选择壁纸图片"), 1001);
        return true;
    }
}
