package unnamed;

import android.content.Context;
import android.widget.EditText;

/**
 * The field that committed content is handed to. The platform performReceiveContent gives it to
 * the listener set with setOnReceiveContentListener, which consumes it.
 */
public final class ContentEditText extends EditText {
    public ContentEditText(Context context) {
        super(context);
    }
}
