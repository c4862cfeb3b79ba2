package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Answers the store's question: which tint goes with a drawable resource.
 */
public final class DrawableTintHooks {
    /**
     * Null when no tint is known for resId. The app ships no drawable that needs a tint from
     * outside: a platform drawable carries its own tint in its XML, so none is known.
     */
    public ColorStateList getTintListForDrawableRes(Context context, int resId) {
        return null;
    }
}
