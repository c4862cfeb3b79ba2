/*
 * Keeps a view's background tint in step with its background drawable. Tints come from three
 * places: XML attributes read once by loadFromAttributes, a tint list looked up for whichever
 * background resource is set, and tint values set by the setters. Each setter changes one
 * TintState and then calls applySupportBackgroundTint. That method picks one TintState and hands
 * it to DrawableTintManager.applyDrawableTint with the view's current drawable state. A background
 * resource id of -1 means no resource-derived tint.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public final class BackgroundTintHelper {
    public final View view;
    public final DrawableTintManager resourceManager;
    /**
     * -1 means no background resource is known. reset() and the constructor leave it at this
     * value.
     */
    public int backgroundResId = -1;
    /**
     * Scratch state that applySupportBackgroundTint refills from the view's own tint on every
     * call. It is only consulted while backgroundTint is non-null.
     */
    public TintState internalBackgroundTint;
    /**
     * Tint list looked up for the current background resource, or passed to
     * setSupportBackgroundTintList. Null means no such tint.
     */
    public TintState backgroundTint;
    /**
     * State written by setInternalTintList and setSupportBackgroundTintMode. Both getters read it,
     * and when present it wins over backgroundTint in applySupportBackgroundTint.
     */
    public TintState tintInfo;

    public BackgroundTintHelper(View view) {
        this.view = view;
        this.resourceManager = DrawableTintManager.getInstance();
    }

    /**
     * Styled attribute index 0 is the background resource, 1 the view's tint list and 2 its tint
     * mode. Each is applied only when present, so an absent attribute leaves the current value
     * untouched.
     */
    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = view.getContext();
        int[] attributeArray = Styleables.viewBackgroundHelper;
        StyledAttributes attributes = StyledAttributes.obtain(context, attrs, attributeArray, defStyleAttr);
        TypedArray typedArray = attributes.array;

        ViewSupport.saveAttributeData(
                view, view.getContext(), attributeArray,
                attrs, typedArray, defStyleAttr);

        try {
            if (typedArray.hasValue(0)) {
                backgroundResId = typedArray.getResourceId(0, -1);
                ColorStateList tint;
                // The lookup goes through the shared singleton's store, so it is done while
                // holding the manager's lock, as in onSetBackgroundResource.
                synchronized (resourceManager) {
                    tint = resourceManager.resourceStore.getTintList(view.getContext(), backgroundResId);
                }
                if (tint != null) {
                    setSupportBackgroundTintList(tint);
                }
            }
            if (typedArray.hasValue(1)) {
                ViewTintSupport.setBackgroundTintList(view, attributes.getColorStateList(1));
            }
            if (typedArray.hasValue(2)) {
                // getInt falls back to -1 when unset, and parseTintMode is given null as its
                // default mode.
                ViewTintSupport.setBackgroundTintMode(view,
                        DrawableSupport.parseTintMode(
                                typedArray.getInt(2, -1),
                                null
                        )
                );
            }
        } finally {
            // Recycling in finally returns the attribute array even if one of the setters throws.
            attributes.recycle();
        }
    }
    /**
     * Forgets the background resource and its derived tint, then re-applies so the drawable drops
     * the old tint. tintInfo is left as it is.
     */
    public final void reset() {
        backgroundResId = -1;
        setSupportBackgroundTintList(null);
        applySupportBackgroundTint();
    }

    public final void onSetBackgroundResource(int resId) {
        backgroundResId = resId;
        ColorStateList tint;
        // With no manager the tint is null, which clears backgroundTint instead of keeping the
        // previous resource's tint.
        if (resourceManager != null) {
            Context context = view.getContext();
            synchronized (resourceManager) {
                tint = resourceManager.resourceStore.getTintList(context, resId);
            }
        } else {
            tint = null;
        }
        setSupportBackgroundTintList(tint);
        applySupportBackgroundTint();
    }

    /**
     * A non-null list reuses or creates backgroundTint and marks it as having a list. Null
     * discards the whole state, including any mode it held.
     */
    public final void setSupportBackgroundTintList(ColorStateList tint) {
        if (tint != null) {
            if (backgroundTint == null) {
                backgroundTint = new TintState();
            }
            backgroundTint.tintList = tint;
            backgroundTint.hasTintList = true;
        } else {
            backgroundTint = null;
        }
        applySupportBackgroundTint();
    }

    /**
     * Reads tintInfo, not backgroundTint, so a tint that came only from a background resource is
     * reported as null.
     */
    public final ColorStateList getSupportBackgroundTintList() {
        return (tintInfo != null)
                ? tintInfo.tintList
                : null;
    }

    /**
     * Creates tintInfo lazily. Setting null still sets hasTintList, which makes applyDrawableTint
     * install a null filter rather than clear it.
     */
    public final void setInternalTintList(ColorStateList tint) {
        if (tintInfo == null) {
            tintInfo = new TintState();
        }
        tintInfo.tintList = tint;
        tintInfo.hasTintList = true;
        applySupportBackgroundTint();
    }

    public final void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (tintInfo == null) {
            tintInfo = new TintState();
        }
        tintInfo.tintMode = tintMode;
        tintInfo.hasTintMode = true;

        applySupportBackgroundTint();
    }

    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        return (tintInfo != null)
                ? tintInfo.tintMode
                : null;
    }

    /**
     * Does nothing without a background drawable. If backgroundTint exists and the view reports
     * its own tint list or mode, that tint is applied and the method returns early. Otherwise
     * tintInfo is used, then backgroundTint. For example, with backgroundTint set, the view
     * reporting no tint and tintInfo null, the resource tint is applied.
     */
    public final void applySupportBackgroundTint() {
        Drawable background = view.getBackground();

        if (background != null) {
            boolean shouldUseViewTint = backgroundTint != null;
            if (shouldUseViewTint) {
                if (internalBackgroundTint == null) {
                    internalBackgroundTint = new TintState();
                }
                // Prefer the tint set directly on the view, if any
                // Reset on every call so a tint removed from the view since the last apply does
                // not linger.
                internalBackgroundTint.tintList = null;
                internalBackgroundTint.hasTintList = false;
                internalBackgroundTint.tintMode = null;
                internalBackgroundTint.hasTintMode = false;
                ColorStateList tintList = ViewTintSupport.getBackgroundTintList(view);
                if (tintList != null) {
                    internalBackgroundTint.hasTintList = true;
                    internalBackgroundTint.tintList = tintList;
                }

                PorterDuff.Mode mode = ViewTintSupport.getBackgroundTintMode(view);
                if (mode != null) {
                    internalBackgroundTint.hasTintMode = true;
                    internalBackgroundTint.tintMode = mode;
                }

                if (internalBackgroundTint.hasTintList || internalBackgroundTint.hasTintMode) {
                    DrawableTintManager.applyDrawableTint(background, internalBackgroundTint, view.getDrawableState());
                    return;
                }
            }

            // Reached when backgroundTint is null or the view supplied no tint of its own. When
            // both states are absent, the drawable's filter is left untouched.
            if (tintInfo != null) {
                DrawableTintManager.applyDrawableTint(background, tintInfo, view.getDrawableState());
            } else if (backgroundTint != null) {
                DrawableTintManager.applyDrawableTint(background, backgroundTint, view.getDrawableState());
            }
        }
    }
}
