/*
 * Holds the DEBUG switch, fixed to true, that gates ExpressionParser's Log.d output.
 */
package app.expression;

public final class DebugFlags {
    public static final boolean DEBUG;

    static {
        boolean debug = true;
        DEBUG = debug;
    }
}
