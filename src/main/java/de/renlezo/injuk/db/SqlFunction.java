/*
 * Lists SQL functions whose names each back end spells in its own dialect.
 */
package de.renlezo.injuk.db;

public enum SqlFunction {
    SUBSTR,
    UPPER
}
