/*
 * Reflection helpers: primitive and wrapper lookup tables built once at class load, a test for
 * public non-synthetic members, and a method that opens access to public members of
 * package-private classes. makeAccessible relies on isPackagePrivate to decide whether it may call
 * setAccessible.
 */
package app.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

class ReflectionUtils {

	private static final Class<?>[] primitiveTypes = new Class<?>[] { byte.class, short.class, char.class, int.class,
			long.class, float.class, double.class };

	private static final Map<Class<?>, Class<?>> primitiveToWrapper = new HashMap<Class<?>, Class<?>>();
	private static final Map<Class<?>, Class<?>> wrapperToPrimitive = new HashMap<Class<?>, Class<?>>();
	static {
		primitiveToWrapper.put(boolean.class, Boolean.class);
		primitiveToWrapper.put(byte.class, Byte.class);
		primitiveToWrapper.put(char.class, Character.class);
		primitiveToWrapper.put(short.class, Short.class);
		primitiveToWrapper.put(int.class, Integer.class);
		primitiveToWrapper.put(long.class, Long.class);
		primitiveToWrapper.put(double.class, Double.class);
		primitiveToWrapper.put(float.class, Float.class);
		primitiveToWrapper.put(void.class, void.class);

		// void maps to itself, and the loop skips any pair whose key equals its value, so
		// wrapperToPrimitive receives only the eight real wrappers, such as Integer mapped to int.
		for (Class<?> key : primitiveToWrapper.keySet()) {
			Class<?> value = primitiveToWrapper.get(key);
			if (!key.equals(value))
				wrapperToPrimitive.put(value, key);
		}
	}

	static boolean makeAccessible(AccessibleObject object) {
		if (object != null && !object.isAccessible()) {
			Member member = (Member) object;
			// Only a public member whose declaring class has no public, protected or private
			// modifier qualifies, for example a public method of a package-private class.
			if (!object.isAccessible() && Modifier.isPublic(member.getModifiers()) && isPackagePrivate(member.getDeclaringClass().getModifiers()))
				try {
					object.setAccessible(true);
					return true;
				} catch (SecurityException wrap) {
					// access denied, report failure
				}
		}
		// Reached for null, already-accessible objects, members that don't qualify, or a refused
		// setAccessible.
		return false;
	}

	static boolean isPublicMember(Member member) {
		return member != null && Modifier.isPublic(member.getModifiers()) && !member.isSynthetic();
	}

	private static boolean isPackagePrivate(int modifiers) {
		// True when none of the three access bits is set. For example, modifiers 0, or just STATIC
		// and FINAL, give true, while PUBLIC gives false.
		return (modifiers & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) == 0;
	}

}
