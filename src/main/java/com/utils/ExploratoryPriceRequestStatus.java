/*
 * A plain three-constant enum with no fields or methods.
 */
package com.utils;

/** Where an exploratory group controller's price request stands. */
public enum ExploratoryPriceRequestStatus {
    DEFAULT, REQUEST, REQUEST_SUCCESS
}
