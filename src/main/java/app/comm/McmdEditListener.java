/*
 * Same shape as McmdDeleteListener: one seq-and-result callback, differing only in name.
 */
package app.comm;

public interface McmdEditListener {
	void HandleEditMcmdResult(short seq, byte result);
}
