package unnamed;

import android.app.Activity;
import android.util.TypedValue;

import com.alberix.rurilliumoceannav.R;

/**
 * Installs the launch screen: before super.onCreate, the activity leaves its launch theme for the
 * theme that the launch theme names in postSplashScreenTheme.
 */
public class LaunchHelper {
    public final int kind;
    public final Activity activity;

    public LaunchHelper(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void install() {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.postSplashScreenTheme, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId);
        }
    }
}
