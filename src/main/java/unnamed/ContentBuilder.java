package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a ReceivedContent. The clip and source are given before these calls.
 */
public interface ContentBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ReceivedContent build();
}
