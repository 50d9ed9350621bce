/*
 * Throws IllegalArgumentException with a String.format message when the condition is false.
 */
package app.util;

class Preconditions {

	static void checkArgument(boolean compareResult, String message, Object... args) {
		if (!compareResult) {
			throw new IllegalArgumentException(String.format(message, args));
		}
	}

}
