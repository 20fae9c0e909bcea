package com.calmelin.sysutils;

/**
 * HandleWeakSignal is called from onReceive; HandleSwitchNetwork comes from the monitor's handler.
 */
public interface NetworkListener {
    void HandleWeakSignal();
    void HandleSwitchNetwork();
}
