package app.evvidex.task;

import java.util.List;

/**
 * One Wi-Fi smart-config session: sends the network's name and password to the gateways in set-up
 * mode on the LAN and collects their answers.
 */
public interface EvviDexExecutor {
    /** Blocks until expectCount gateways answered, the time is up or interrupt() is called. */
    List<EvviDexResult> executeForResults(int expectCount);

    void interrupt();
}
