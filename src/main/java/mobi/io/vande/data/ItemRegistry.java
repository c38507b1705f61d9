package mobi.io.vande.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a shared list of {@link Post} objects.
 */
public final class ItemRegistry {
    /**
     * A single static, unsynchronized list; callers using it from several threads must coordinate
     * access themselves.
     */
    public static final List<Post> items = new ArrayList<Post>();
}
