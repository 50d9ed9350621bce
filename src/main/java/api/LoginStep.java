package api;

/**
 * A step of a login that a LoginCallback may be attached to.
 */
public interface LoginStep {
}
