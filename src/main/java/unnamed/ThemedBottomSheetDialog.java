package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alberix.rurilliumoceannav.R;

/**
 * A dialog whose content sits in a sheet (id design_bottom_sheet) at the bottom of the window. A
 * touch outside the sheet cancels when cancelable and canceledOnTouchOutside both allow it.
 * Dragging the sheet down past half its height hides it, which is reported to sheetCallback as
 * state 5; a shorter drag springs back.
 */
public final class ThemedBottomSheetDialog extends Dialog {
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean edgeToEdgeEnabled;
    public SheetCallback sheetCallback;

    public ThemedBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The object that window features are requested on, before setContentView.
     */
    public final Dialog getDelegate() {
        return this;
    }

    @Override
    public final void setContentView(View view) {
        FrameLayout container = new FrameLayout(getContext());
        container.setOnClickListener(v -> {
            if (cancelable && canceledOnTouchOutside && isShowing()) cancel();
        });

        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setId(R.id.design_bottom_sheet);
        sheet.addView(view);
        final float[] downY = {0f};
        sheet.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY[0] = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    v.setTranslationY(Math.max(0f, event.getRawY() - downY[0]));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (sheetCallback != null) sheetCallback.onViewReleased(v);
                    if (v.getTranslationY() > v.getHeight() / 2f) {
                        if (sheetCallback != null) sheetCallback.onStateChanged(v, 5);
                    } else {
                        v.setTranslationY(0f);
                    }
                    return true;
            }
            return false;
        });
        container.addView(sheet, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        super.setContentView(container);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false); // outside touches are the container's, handled above
        if (edgeToEdgeEnabled && getWindow() != null) getWindow().setDecorFitsSystemWindows(false);
    }
}
