/*
 * Main-window setting keys; UserPreferences stores each under "MainWindow." plus its constant
 * name.
 */
package de.renlezo.injuk.logic;

public enum MainWindowPreference {
    SHOW_TIP_OF_THE_DAY,
    RUNTIME_COUNT,
    ENABLE_PROXY,
    PROXY_HOST,
    PROXY_PORT,
}
