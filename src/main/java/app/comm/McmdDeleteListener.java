/*
 * Declares one callback receiving a request's seq and a result byte.
 */
package app.comm;

public interface McmdDeleteListener {
	void HandleDelMcmdResult(short seq, byte result);
}
