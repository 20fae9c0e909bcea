/*
 * Declares one callback receiving a request's seq and a result byte.
 */
package app.comm;

public interface AvDeleteListener {
    void HandleDelAvResult(short seq, byte result);
}
