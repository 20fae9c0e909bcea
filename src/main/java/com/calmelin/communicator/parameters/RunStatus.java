/*
 * Seven task states, from RUNSTATUS_UNDEF through login, fetching and control.
 */
package com.calmelin.communicator.parameters;

//执行任务
public enum RunStatus {
	RUNSTATUS_UNDEF, RUNSTATUS_LOGIN, RUNSTATUS_RELOGIN, RUNSTATUS_FETCH, RUNSTATUS_FETCH_STATUS, RUNSTATUS_GETWIP, RUNSTATUS_CONTROL;
}
