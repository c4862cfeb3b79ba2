package unnamed;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.inputmethod.InputContentInfo;

/**
 * Two uses, told apart by impl: a ContentInfoSource for content an input method commits, or a
 * platform ContentInfo.Builder (API 31 and above) when building the payload.
 */
public final class ContentBridge implements ContentBuilder {
    public final Object impl;

    public ContentBridge(InputContentInfo info) {
        this.impl = new ContentInfoSource(info);
    }

    public ContentBridge(ClipData clip, int source) {
        this.impl = new ContentInfo.Builder(clip, source);
    }

    @Override
    public final void setLinkUri(Uri linkUri) {
        ((ContentInfo.Builder) impl).setLinkUri(linkUri);
    }

    @Override
    public final void setExtras(Bundle extras) {
        ((ContentInfo.Builder) impl).setExtras(extras);
    }

    @Override
    public final ReceivedContent build() {
        return new ReceivedContent(((ContentInfo.Builder) impl).build());
    }
}
