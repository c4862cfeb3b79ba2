/*
 * Plain mutable fields that AlertDialogBuilder.create reads at the moment it runs, so reassigning
 * a field afterwards leaves that dialog unchanged.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

/**
 * What an AlertDialogBuilder builds its dialog from.
 */
public final class AlertParams {
    public CharSequence message;
    public View view;
    /**
     * Starts true, so the dialog can be cancelled unless this is cleared.
     */
    public boolean cancelable = true;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public DialogInterface.OnCancelListener cancelListener;
}
