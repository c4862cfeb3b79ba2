package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SoftInputHelper {
    /**
     * Focuses the field and asks the input method to show the soft keyboard for it. flags are the
     * showSoftInput flags. A null field, one already collected, does nothing.
     */
    public static void show(EditText field, int flags) {
        if (field == null) {
            return;
        }
        // The input method shows the keyboard only for the focused view.
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, flags);
    }
}
