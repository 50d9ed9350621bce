/*
 * Holds one ConcurrentHashMap for the whole process. getAttributes returns that live map, so
 * callers read and add attributes directly, and the map rejects null keys and values.
 */
package attribute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user attributes sent with each online config request.
 */
public final class UserAttributeStore {

    private static final Map<String, Object> ATTRIBUTES = new ConcurrentHashMap<>();

    private UserAttributeStore() {
    }

    public static Map<String, Object> getAttributes() {
        return ATTRIBUTES;
    }
}
