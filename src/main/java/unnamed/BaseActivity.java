package unnamed;

import android.app.Activity;

/**
 * Base of the app's activity: the back key goes through backDispatcher, and drawReportState is
 * what FirstDrawExecutor reads to know whether drawing has been reported.
 */
public class BaseActivity extends Activity {
    public final DrawReportState drawReportState = new DrawReportState();
    public final BackDispatcher backDispatcher = new BackDispatcher();

    public final BackDispatcher getBackDispatcher() {
        return backDispatcher;
    }

    /**
     * The newest enabled callback handles the back key. With none, the Activity default runs.
     */
    @Override
    public void onBackPressed() {
        if (!backDispatcher.dispatch()) {
            super.onBackPressed();
        }
    }
}
