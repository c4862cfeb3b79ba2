/*
 * Shows the soft keyboard implicitly for an EditText held only weakly.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class KeyboardShowTask extends KeyboardTask {
    public final WeakReference editTextRef;

    public KeyboardShowTask(EditText target) {
        // The weak reference lets the EditText be collected. get() may then return null, which is
        // passed unchanged to SoftInputHelper.show.
        this.editTextRef = new WeakReference(target);
    }

    @Override
    public final void showKeyboard() {
        SoftInputHelper.show((EditText) this.editTextRef.get(), InputMethodManager.SHOW_IMPLICIT);
    }
}
