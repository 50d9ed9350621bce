package component;

/**
 * Marks a view contract that the app registers in services.ServiceLocator.
 */
public interface BaseView {
}
