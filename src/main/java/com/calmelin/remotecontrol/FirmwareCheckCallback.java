/*
 * Handles the result of a firmware version lookup for one gateway. It stores the version in the
 * static NewGwVersion and compares it with the gateway's installed level. Unless silent, it tells
 * the user the firmware is current or offers an update through the cancel and confirm listeners.
 * The host's pending mFirmwareUpdate is cleared at the end.
 */
package com.calmelin.remotecontrol;

import app.evvidex.frame.SaveData;
import app.util.FileLogger;

import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;

class FirmwareCheckCallback implements SoftPageLoader.ScoreCallback {

    final AddDeviceActivity host;
    final SaveData gateway;
    final boolean silent;

    FirmwareCheckCallback(AddDeviceActivity activity, SaveData gateway, boolean silent) {
        super();
        this.host = activity;
        this.gateway = gateway;
        this.silent = silent;
    }

    @Override
    public void onScore(int version) {
        FileLogger.logDebug("AddDeviceActivity", "getNewVersion:"+version);
        AddDeviceActivity.NewGwVersion = version;
        MaterialDialog.Builder builder;

        // level is masked to 0..255, so a stored byte of -2 compares as 254. A remote version that
        // is equal or lower means there is no update.
        if (version <= (gateway.level & 0xff)) {
            if (!this.silent) {
                WaitDialog2.getInstance(this.host).dismiss();
                builder = new MaterialDialog.Builder(this.host).setContentRes(R.string.prompt).setTitleRes(R.string.is_new_firmwate).setPositiveButtonRes(R.string.confirm, null);
                builder.show();
            }
        } else if (!this.silent) {
            // The offer dialog is built with the cancel listener on the negative button and the
            // confirm listener on the neutral button. Both listeners reach the host and gateway
            // through this object.
            builder = new MaterialDialog.Builder(this.host).setContentRes(R.string.prompt).setTitleRes(R.string.get_new_firmware).setNegativeButtonRes(R.string.cancel, new FirmwareUpdateCancelListener(this)).setNeutralButtonRes(R.string.confirm, new FirmwareUpdateConfirmListener(this));
            builder.show();
        }

        // Reached on every path, silent ones included, so the pending reference never outlives one
        // result.
        this.host.mFirmwareUpdate = null;
    }

}
