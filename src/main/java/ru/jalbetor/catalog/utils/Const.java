package ru.jalbetor.catalog.utils;

/**
 * Build-wide switches and constants
 */
public interface Const {
    /**
     * Picks the test host for the requests.
     */
    boolean IS_DEV_VERSION = false;
    /**
     * The server host is a setting the user types on the server-settings screen.
     */
    boolean IS_SERVER_SETTINGS_ENABLE = true;
    /**
     * One compare list for all categories (kept under the category id -4).
     */
    boolean GLOBAL_COMPARE = true;
    /**
     * Duration of the panel and list animations, ms.
     */
    int ANIMATION_TIME = 300;
}
