package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * The one shared store of drawable resources and their tints. Readers hold its lock, the same
 * lock DrawableTintManager takes to install the hooks.
 */
public final class TintResourceStore {
    public static TintResourceStore instance;

    public static final PorterDuff.Mode defaultMode = PorterDuff.Mode.SRC_IN;

    public DrawableTintHooks hooks;

    public static synchronized TintResourceStore get() {
        if (instance == null) {
            instance = new TintResourceStore();
        }
        return instance;
    }

    /**
     * The tint the hooks give resId, or null without hooks or without a tint.
     */
    public final synchronized ColorStateList getTintList(Context context, int resId) {
        return (hooks != null)
                ? hooks.getTintListForDrawableRes(context, resId)
                : null;
    }

    /**
     * The drawable, tinted when a tint is known. It is mutated first so the shared constant
     * state keeps no tint.
     */
    public final synchronized Drawable getDrawable(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        ColorStateList tint = getTintList(context, resId);
        if (drawable != null && tint != null) {
            drawable = drawable.mutate();
            drawable.setTintList(tint);
        }
        return drawable;
    }

    public static PorterDuffColorFilter createTintFilter(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}
