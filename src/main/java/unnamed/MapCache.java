/*
 * Abstract base whose subclasses share one insertion-ordered map of raw-typed entries.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class MapCache {
    public final LinkedHashMap entries = new LinkedHashMap<>();
}
