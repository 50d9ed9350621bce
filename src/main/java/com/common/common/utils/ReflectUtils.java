/*
 * Wraps a class or an object for reflective field reads and writes. The static factories wrap a
 * Class, and then the target is that Class itself; Field.get and Field.set ignore the target for
 * static fields. getFieldValue returns a new wrapper around a field's value, so calls can be
 * chained. Field lookup tries public fields, including inherited ones, then declared fields up the
 * superclass chain. It makes non-public fields accessible and tries to remove the final modifier.
 * Reflection failures are rethrown as the unchecked ReflectException.
 */
package com.common.common.utils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * 内部使用的反射工具，用于读写类或对象的字段
 */
public final class ReflectUtils {

    /**
     * 被反射的Class类型
     */
    private final Class<?> type;
    /**
     * 被包装的对象
     */
    private final Object target;

    private ReflectUtils(Class<?> type) {
        this(type, type);
    }

    /**
     * 得到Class
     *
     * @param name name
     * @return Class
     */
    public static ReflectUtils of(Class<?> name) throws ReflectException {
        return new ReflectUtils(name);
    }

    /**
     * 得到Class
     *
     * @param name name
     * @return Class
     */
    public static ReflectUtils on(String name) throws ReflectException {
        // A ClassNotFoundException from Class.forName is wrapped in ReflectException.
        return of(classForName(name));
    }


    /**
     * @param name 获取类的域名字
     * @return 获取的域
     * @throws ReflectException 如果本类及父类中都不存在此域
     */
    private Field findField(String name) {
        // getField finds public fields declared in the type or inherited by it. On failure,
        // getDeclaredField is tried on each class up the chain. When the superclass becomes null,
        // the exception from the first getField failure is thrown, wrapped.
        Class<?> type = getType();

        // Try getField()
        try {
            return makeAccessible(type.getField(name));
        }

        // Try getDeclaredField()
        catch (NoSuchFieldException e) {
            while (true) {
                try {
                    return makeAccessible(type.getDeclaredField(name));
                } catch (NoSuchFieldException ex) {
                    type = type.getSuperclass();

                    if (type == null) {
                        throw new ReflectException(e);
                    }
                }
            }
        }
    }

    /**
     * 得到该field
     *
     * @param name name
     * @return name
     */
    private Field getAccessibleField(String name) throws IllegalAccessException {
        Field field = findField(name);

        if (field != null) {
            //字段可能是final 修饰的
            int modifiers = field.getModifiers();
            // For a final field, the code clears the FINAL bit in Field's own private "modifiers"
            // value so a later set can succeed. If the runtime has no such member, it falls back
            // to setAccessible. An IllegalAccessException from setInt propagates.
            if ((modifiers & Modifier.FINAL) == Modifier.FINAL) {
                try {
                    Field modifierField = Field.class.getDeclaredField("modifiers");
                    //获取该属性
                    modifierField.setAccessible(true);
                    //使改属性 不是final修饰 （final修饰而且被赋值了的变量属性是改不了的）
                    modifierField.setInt(field, modifiers & ~Modifier.FINAL);
                } catch (NoSuchFieldException e) {
                    //如果没有 该属性 说明是可以直接访问 field 获取了
                    field.setAccessible(true);
                }
            }
        }
        return field;
    }

    private static Class<?> classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    private <T extends AccessibleObject> T makeAccessible(T accessible) {
        if (accessible == null) {
            return null;
        }

        // 公开类中的公开成员直接返回，不修改访问标记
        if (accessible instanceof Member) {
            Member member = (Member) accessible;
            // A public member of a public class is returned untouched, with no change to its
            // access flag.
            if (Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                return accessible;
            }
        }

        if (!accessible.isAccessible()) {
            accessible.setAccessible(true);
        }

        return accessible;
    }

    /**
     * 如果是ReflectUtils则取出其包装的对象
     */
    private Object unwrap(Object object) {
        // Lets setField take a wrapper returned by getFieldValue and store the object inside it
        // rather than the wrapper.
        return object instanceof ReflectUtils ? ((ReflectUtils) object).get() : object;
    }

    private Class<?> getType() {
        return type;
    }


    /**
     * set a field by name
     *
     * @param name  name
     * @param value value
     * @return ReflectUtils
     */
    public ReflectUtils setField(String name, Object value) {
        try {
            // Any failure, including a missing field or a value of the wrong type, comes out as
            // ReflectException.
            Field field = getAccessibleField(name);

            if (field != null) {
                field.set(target, unwrap(value));
            }

            return this;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    // ---------------------------------------------------------------------
    // Object API
    // ---------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        // Equality and the hash come only from the wrapped target, not the type. A wrapper around
        // a null field value throws NullPointerException from equals, hashCode and toString.
        return obj instanceof ReflectUtils && target.equals(((ReflectUtils) obj).get());
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }

    @Override
    public String toString() {
        return target.toString();
    }


    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.target = object;
    }


    /**
     * wrap an field
     *
     * @param name name
     * @return ReflectUtils
     */
    public ReflectUtils getFieldValue(String name) {
        try {
            Field field = getAccessibleField(name);
            if (null == field) {
                throw new ReflectException("field 为空...>" + name);
            }
            // The new wrapper's type is the field's declared type, not the value's runtime class,
            // so later lookups search the declared type's hierarchy.
            return new ReflectUtils(field.getType(), field.get(target));
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }


    public static class ReflectException extends RuntimeException {

        private static final long serialVersionUID = 858774075258496016L;

        public ReflectException(String message) {
            super(message);
        }

        public ReflectException(String message, Throwable cause) {
            super(message, cause);
        }

        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
