package unnamed;

import android.app.Activity;

/**
 * The launch screen install on Android 12+, where the platform shows the launch screen itself.
 */
public final class LaunchHelperApi31 extends LaunchHelper {
    public LaunchHelperApi31(Activity activity) {
        super(31, activity);
    }
}
