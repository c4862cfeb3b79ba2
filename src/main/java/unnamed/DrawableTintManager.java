/*
 * Provides a lazily created, process-wide tint manager whose resource store gets a
 * DrawableTintHooks instance on first creation. It also exposes a static routine that applies a
 * TintState to a drawable as a PorterDuff color filter. Drawable lookups through the instance are
 * serialized on the instance lock.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

public final class DrawableTintManager {
    public static DrawableTintManager instance;

    public static final PorterDuff.Mode defaultTintMode = PorterDuff.Mode.SRC_IN;

    public TintResourceStore resourceStore;

    /**
     * Both static methods synchronize on the class, so concurrent first calls create only one
     * instance.
     */
    public static synchronized DrawableTintManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public static synchronized void createInstance() {
        // Guards direct calls made after the instance already exists.
        if (instance != null) return;

        instance = new DrawableTintManager();
        instance.resourceStore = TintResourceStore.get();

        TintResourceStore store = instance.resourceStore;
        DrawableTintHooks hooks = new DrawableTintHooks();
        synchronized (store) {
            store.hooks = hooks;
        }
    }

    /**
     * Applies the tint only when the drawable mutates to the same instance; otherwise it logs and
     * returns, leaving the drawable as it was.
     */
    public static void applyDrawableTint(Drawable drawable, TintState tint, int[] state) {
        int[] drawableState = drawable.getState();

        if (drawable.mutate() != drawable) {
            Log.d("ResourceManagerInternal", "Mutated drawable is not the same instance as the input.");
            return;
        }

        // Re-apply the state so layered drawables refresh their children
        if ((drawable instanceof LayerDrawable) && drawable.isStateful()) {
            drawable.setState(new int[0]);
            drawable.setState(drawableState);
        }

        // A missing mode falls back to TintResourceStore.defaultMode. For example, hasTintList
        // true with hasTintMode false uses that default mode, and the color comes from
        // getColorForState(state, 0). If the list or resolved mode is null the filter is set to
        // null. With neither flag set, the filter is cleared.
        if (tint.hasTintList || tint.hasTintMode) {
            ColorStateList tintList = tint.hasTintList ? tint.tintList : null;

            PorterDuff.Mode tintMode = tint.hasTintMode ? tint.tintMode : TintResourceStore.defaultMode;

            PorterDuffColorFilter filter = (tintList == null || tintMode == null)
                    ? null
                    : TintResourceStore.createTintFilter(tintList.getColorForState(state, 0), tintMode);

            drawable.setColorFilter(filter);
        } else {
            drawable.clearColorFilter();
        }
    }
    public final synchronized Drawable getDrawable(Context context, int resId) {
        return resourceStore.getDrawable(context, resId);
    }
}
