/*
 * A one-constant enum, so every value of it equals DEFAULT.
 */
package com.utils;

/** How an exploratory group controller explores its price; the default way is the only one. */
public enum ExploratoryPriceMode {
    DEFAULT
}
