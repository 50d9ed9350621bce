/*
 * Final subclass of ExtBase that adds no members of its own.
 */
package app.ext;

public final class ExtImpl extends ExtBase {
}
