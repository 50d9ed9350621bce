package app.ext;

/**
 * The base of the app's extension classes.
 */
public abstract class ExtBase {
}
