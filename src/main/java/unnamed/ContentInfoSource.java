package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Wraps the platform InputContentInfo an input method commits (API 25 and above).
 */
public final class ContentInfoSource {
    public final InputContentInfo info;

    public ContentInfoSource(InputContentInfo info) {
        this.info = info;
    }

    public final InputContentInfo getInfo() {
        return info;
    }

    /**
     * Takes the read permission the input method granted on the content URI. Throws when it
     * cannot.
     */
    public final void requestPermission() {
        info.requestPermission();
    }

    public final ClipDescription getDescription() {
        return info.getDescription();
    }

    public final Uri getContentUri() {
        return info.getContentUri();
    }

    public final Uri getLinkUri() {
        return info.getLinkUri();
    }
}
