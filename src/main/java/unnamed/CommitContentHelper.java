/*
 * Turns content committed by an input method into a ClipData-backed payload and hands it to the
 * editor's content-receive path. On API 25 and up, when the read-permission flag is set, it first
 * asks for URI permission and adds the content info to a copied extras bundle. It then builds the
 * payload with a builder chosen by API level. The result reports whether the receive call returned
 * null.
 */
package unnamed;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.inputmethod.InputConnection;

public final class CommitContentHelper {
    public final ContentEditText connection;

    public CommitContentHelper(ContentEditText connection) {
        this.connection = connection;
    }

    /**
     * Returns false only when the permission request throws; otherwise the result comes from
     * performReceiveContent.
     */
    public final boolean commitContent(ContentBridge bridge, int inputFlags, Bundle opts) {
        // The flag asks for read permission on the content before it is used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && (inputFlags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((ContentInfoSource) bridge.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }

            Bundle extraBundle;
            if (opts == null) {
                extraBundle = new Bundle();
            } else {
                // Copying the caller's bundle keeps the added extra out of the Bundle that was
                // passed in.
                extraBundle = new Bundle(opts);
            }
            extraBundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", ((ContentInfoSource) bridge.impl).getInfo());
            opts = extraBundle;
        }

        // bridge.impl must be a ContentInfoSource, or this cast throws ClassCastException.
        ContentInfoSource wrapper = (ContentInfoSource) bridge.impl;

        ClipData data = new ClipData(wrapper.getDescription(), new ClipData.Item(wrapper.getContentUri()));
        ContentBuilder builder;
        // API 31 and above builds through ContentBridge, older levels through the legacy builder.
        // Both use the input method source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder = new ContentBridge(data, ContentInfo.SOURCE_INPUT_METHOD);
        } else {
            LegacyContentBuilder legacy = new LegacyContentBuilder();
            builder = legacy;
            legacy.clip = data;
            legacy.source = ContentInfo.SOURCE_INPUT_METHOD;
        }
        builder.setLinkUri(wrapper.getLinkUri());
        builder.setExtras(opts);

        ReceivedContent payload = builder.build();
        // true only when performReceiveContent returns null for the payload.
        return ViewSupport.performReceiveContent(connection, payload) == null;
    }
}
