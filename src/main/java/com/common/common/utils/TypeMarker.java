/*
 * Empty generic marker interface that carries only a type parameter T.
 */
package com.common.common.utils;

public interface TypeMarker<T> {
}
