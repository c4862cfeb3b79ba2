package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.alberix.rurilliumoceannav.MainActivity;

/**
 * The privacy dialog's link titles. Kind 0 opens the privacy policy, kind 1 the disclaimer, both
 * on the EFB host.
 */
public final class LinkClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public LinkClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        String url = kind == 0 ? "https://navhost.example/privacy.html" : "https://navhost.example/disclaimer.html";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("Privacy", "无法打开链接: " + url);
        }
    }
}
