/*
 * Declares five device operation callbacks whose signatures match the same-named methods of
 * AppEventListener, so one implementing class satisfies both interfaces.
 */
package app.comm;

import com.calmelin.communicator.parameters.AlarmRecord;

import java.util.ArrayList;

public interface DeviceOperationListener {
	void HandleLockOperation(short seq, byte result);

	void HandleNvDataDn(short seq, int devId, ArrayList<AlarmRecord> values);

	void HandleChOperate(short seq, int devId, ArrayList<AlarmRecord> values);

	void HandleMcmdState(byte moduleId, long devAb, ArrayList<AlarmRecord> values);

	void HandleNvDataUp(ArrayList<AlarmRecord> values);
}
