package com.daltara.app.model.json;

/**
 * Answer of the compensation check and claim; the app reads none of its fields.
 */
public class CompensationPrize {
}
