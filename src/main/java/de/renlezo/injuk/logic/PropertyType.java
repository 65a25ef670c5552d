package de.renlezo.injuk.logic;

public enum PropertyType {
    /** A boolean is basically a set of 3 values: false, true, unknown
     *
     */
    Boolean,
    /**
     * Values of this type are passed around and stored as Integer.
     */
    Percent
}
