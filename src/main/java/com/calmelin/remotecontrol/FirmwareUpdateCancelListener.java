/*
 * Cancel button for the firmware update offer: it only clears the host's pending firmware update
 * reference and sends nothing.
 */
package com.calmelin.remotecontrol;

import android.content.DialogInterface;

import com.calmelin.widget.dialog.MaterialDialog;

class FirmwareUpdateCancelListener  implements MaterialDialog.ButtonCallback {

    final FirmwareCheckCallback owner;

    FirmwareUpdateCancelListener(FirmwareCheckCallback checkCallback) {
        super();
        this.owner = checkCallback;
    }

    @Override
    public boolean onClick(DialogInterface dialog, int which) {
        this.owner.host.mFirmwareUpdate = null;
        return false;
    }

}
