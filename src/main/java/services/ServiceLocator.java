/*
 * Keeps one process-wide map from each type to the services registered under it. register appends
 * to the type's list after dropping any entry of the same runtime class, get returns the list's
 * last entry, and getAll copies the list in order and casts each entry; a type with nothing
 * registered gives an empty list and a null get.
 */
package services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's registry of services by type: UserApp registers what the game and the other parts
 * look up (the login provider, the login view, the login view providers). A type may have
 * several services, one per class: registering a class again replaces its earlier service.
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<Class<?>, List<Object>> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, T service) {
        List<Object> list = services.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>());
        // Matching is by exact runtime class, so a subclass does not replace its parent's entry.
        // For example, registering A, then B, then a new A leaves [B, A], and get returns the new
        // A.
        list.removeIf(old -> old.getClass() == service.getClass());
        list.add(service);
    }

    /** The service registered last for the type, or null. */
    public <T> T get(Class<T> type) {
        List<T> all = getAll(type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Every service registered for the type, in the order registered. */
    public <T> List<T> getAll(Class<T> type) {
        List<T> all = new ArrayList<>();
        for (Object service : services.getOrDefault(type, List.of())) {
            all.add(type.cast(service));
        }
        return all;
    }
}
