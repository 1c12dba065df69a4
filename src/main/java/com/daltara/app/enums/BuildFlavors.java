/*
 * Names four build variants, each pairing prod or dev with us or uk.
 */
package com.daltara.app.enums;

public enum BuildFlavors {
    prod_us, dev_us, dev_uk, prod_uk;
}
