/*
 * Names the two database backends the program can be set to use.
 */
package de.renlezo.injuk;

public enum DatabaseType {
	derby, msAccess;
}
