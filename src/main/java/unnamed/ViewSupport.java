package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContentInfo;
import android.view.View;

public final class ViewSupport {
    /**
     * Records where the view's attribute values came from, for the layout inspector. The
     * platform has this from API 29; below that nothing is saved.
     */
    public static void saveAttributeData(View view, Context context, int[] styleable,
            AttributeSet attrs, TypedArray t, int defStyleAttr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.saveAttributeDataForStyleable(context, styleable, attrs, t, defStyleAttr, 0);
        }
    }

    /**
     * Returns the part the view did not consume, or null when it consumed all of it. Below API 31
     * the platform has no receiver, so the whole payload comes back.
     */
    public static ReceivedContent performReceiveContent(View view, ReceivedContent payload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContentInfo remaining = view.performReceiveContent(payload.info);
            return (remaining == null)
                    ? null
                    : new ReceivedContent(remaining);
        }
        return payload;
    }
}
