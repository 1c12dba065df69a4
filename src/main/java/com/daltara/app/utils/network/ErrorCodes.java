/*
 * Numeric error codes compared against values from the network layer. They are grouped by their
 * leading three digits: 400xx for request and validation errors, 401xx for authentication, 409xx
 * for account, prize, spin, barcode and invite conflicts, 410xx for an old app version, and 500xx
 * for unknown errors.
 */
package com.daltara.app.utils.network;

public class ErrorCodes {
    public static final int VALIDATION_ERROR = 40001;
    public static final int REQUEST_ERROR = 40000;

    public static final int AUTHENTICATION_ERROR = 40100;

    public static final int USER_EXIST_ERROR=40900;
    public static final int USER_DO_NOT_EXIST_ERROR=40901;
    public static final int INSUFFICIENT_COINS_ERROR=40902;
    public static final int  NO_WINNER_ERROR=40903;
    public static final int LOW_SCORE_ERROR=40904;
    public static final int REACHED_LIMIT_ERROR=40905;
    public static final int DUPLICATE_SNAPSHOT_ERROR=40907;
    public static final int DUPLICATE_CLAIM_ERROR=40908;
    public static final int NO_SPINS_ERROR = 40909;
    public static final int BARCODE_ALREADY_EXISTS = 40913;
    public static final int INVALID_INVITE_CODE_ERROR = 40911;

    public static final int OLD_VERSION_ERROR = 41000;

    public static final int UNKNOWN_ERROR = 50000;


}
