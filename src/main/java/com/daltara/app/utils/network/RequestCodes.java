/*
 * Inherits all request codes and mappings from BaseRequestCode.
 */
package com.daltara.app.utils.network;

public class RequestCodes extends BaseRequestCode {
}
