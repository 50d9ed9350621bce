package services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's registry of services by type: UserApp registers what the game and the other parts
 * look up (the login provider, the login view).
 */
public final class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The service registered for the type, or null. */
    public <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
