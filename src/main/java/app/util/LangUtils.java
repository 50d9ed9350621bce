/*
 * Small language helpers: a null-or-empty text check, guarded stack-trace printing, and collection
 * of all interfaces a class implements. getAllInterfaces seeds an ordered set and passes it to the
 * recursive collectInterfaces, which walks each interface's parent interfaces and then the
 * superclass chain.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

class LangUtils {

	static final Object[] EMPTY_ARGS = new Object[0];
	static final Class<?>[] EMPTY_CLASSES = new Class<?>[0];

	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public static void printError(Throwable t) {
		if (t != null) {
			t.printStackTrace();
		}
	}

	public static List<Class<?>> getAllInterfaces(Class<?> cls) {
		if (cls == null) {
			// Null input gives null rather than an empty list.
			return null;
		}
		LinkedHashSet<Class<?>> interfacesFound = new LinkedHashSet<Class<?>>();
		collectInterfaces(cls, interfacesFound);
		return new ArrayList<Class<?>>(interfacesFound);
	}

	private static void collectInterfaces(Class<?> cls, HashSet<Class<?>> interfacesFound) {
		if (cls != null) {
			Class<?> interfaces[] = cls.getInterfaces();
			for (Class<?> element : interfaces) {
				// add returns false for an interface already seen, so shared parent interfaces are
				// visited and listed once.
				if (interfacesFound.add(element)) {
					collectInterfaces(element, interfacesFound);
				}
			}
			collectInterfaces(cls.getSuperclass(), interfacesFound);
		}
	}

}
