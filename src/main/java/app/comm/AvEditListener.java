/*
 * Same shape as AvDeleteListener: one callback taking seq and a result byte.
 */
package app.comm;

public interface AvEditListener {
    void HandleEditAvResult(short seq, byte result);
}
