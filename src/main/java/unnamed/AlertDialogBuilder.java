/*
 * Collects dialog settings in the mutable params field, then create() copies them onto a new
 * CompatAlertDialog made with the stored context.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Fill params, then create() builds the platform alert dialog from them.
 */
public final class AlertDialogBuilder {
    public final Context context;
    public final AlertParams params = new AlertParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public final CompatAlertDialog create() {
        CompatAlertDialog dialog = new CompatAlertDialog(context);
        // The message, the view and each button are applied only when set, so an unset part is
        // left off the dialog.
        if (params.message != null) dialog.setMessage(params.message);
        if (params.view != null) dialog.setView(params.view);
        if (params.positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveButtonText, params.positiveButtonListener);
        }
        if (params.negativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeButtonText, params.negativeButtonListener);
        }
        // Cancelable and the cancel listener are always applied, even at their defaults of true
        // and null.
        dialog.setCancelable(params.cancelable);
        dialog.setOnCancelListener(params.cancelListener);
        return dialog;
    }
}
