package com.utils;

/**
 * Where a placement's bid round stands: no bidders (NOBID), bidding (REQUEST), a winner (RESULT)
 * or none (BID_FIL), the winner loading (LOAD, LOAD_SUC, LOAD_FAIL), shown (SHOW) and closed (CLOSE).
 */
public enum AdsBidStatus {
    DEFAULT, NOBID, REQUEST, RESULT, BID_FIL, LOAD, LOAD_SUC, LOAD_FAIL, SHOW, CLOSE
}
