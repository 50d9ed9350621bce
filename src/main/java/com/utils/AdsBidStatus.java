/*
 * A plain enum with no fields or methods, so code tells its states apart only by constant
 * identity.
 */
package com.utils;

/**
 * Where a placement's bid round stands: none yet (DEFAULT) or nothing to bid (NOBID), bidding
 * (REQUEST), a winner chosen (RESULT), the winner loading (LOAD) and loaded (LOAD_SUC) or not
 * (LOAD_FAIL), no bid at all (BID_FIL), the winner on show (SHOW) and closed (CLOSE).
 */
public enum AdsBidStatus {
    DEFAULT, NOBID, REQUEST, RESULT, LOAD, LOAD_SUC, LOAD_FAIL, BID_FIL, SHOW, CLOSE
}
