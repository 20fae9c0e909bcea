/*
 * Seven display states; StateInfo starts at NVSTATE_NORMAL.
 */
package com.calmelin.communicator.parameters;

public enum NvStateEnum {
	NVSTATE_NORMAL, NVSTATE_HIGHLIGHT, NVSTATE_ALARM, NVSTATE_WARN, NVSTATE_OFFLINE, NVSTATE_INVALID, NVSTATE_4TH;
}
