/*
 * Enumerates three country values: USA, CANADA and UK.
 */
package com.daltara.app.enums;

public enum Country {
    USA, CANADA, UK;
}
