package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.content.ClipData;

/**
 * Builder below API 31, where the platform has no ContentInfo. clip and source are set directly.
 */
public final class LegacyContentBuilder implements ContentBuilder {
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public final void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public final void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public final ReceivedContent build() {
        return new ReceivedContent(clip, source, linkUri, extras);
    }
}
