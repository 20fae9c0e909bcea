/*
 * Mutable state holder that starts as empty text, NVSTATE_NORMAL and level -1.
 */
package com.calmelin.communicator.parameters;

public class StateInfo {
	public String text = "";
	public NvStateEnum state = NvStateEnum.NVSTATE_NORMAL;
	public int level = -1;
}
