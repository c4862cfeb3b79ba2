package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The platform alert dialog, made by AlertDialogBuilder.
 */
public final class CompatAlertDialog extends AlertDialog {
    public CompatAlertDialog(Context context) {
        super(context);
    }
}
