/*
 * Final class with no members, fields or methods.
 */
package app.ext;

public final class ExtHolder {
}
