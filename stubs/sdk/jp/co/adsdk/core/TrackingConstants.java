/*
 * Stand-in for the conversion SDK's constants.
 */
package jp.co.adsdk.core;

public final class TrackingConstants {
    /** The query keys the report URL sets itself; user params may not override them. */
    public static final String[] RESERVED_KEYS = { "_app", "_xuid", "_xuniq", "_xtid" };

    private TrackingConstants() {
    }
}
