/*
 * Five action kinds, from OPERAACTION_NONE through OPERAACTION_CONFIG.
 */
package com.calmelin.communicator.parameters;

public enum OperaAction {
	OPERAACTION_NONE,OPERAACTION_LOGIN,OPERAACTION_REFRESH,OPERAACTION_UPDATE,OPERAACTION_CONFIG;
}
