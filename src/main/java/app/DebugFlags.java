/*
 * Holds a single compile-time switch, ENABLED, here set to true.
 */
package app;

public final class DebugFlags {
    public static final boolean ENABLED = true;
}
