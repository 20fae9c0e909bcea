/*
 * Confirm button for the firmware update offer. It keeps a copy of the gateway in mTmpGwCp and
 * marks operation state 1. It then shows the waiting message and asks the comm helper to fetch the
 * update for the gateway identified by its flags value.
 */
package com.calmelin.remotecontrol;

import android.content.DialogInterface;

import com.calmelin.widget.dialog.MaterialDialog;
import com.calmelin.widget.dialog.WaitDialog2;

class FirmwareUpdateConfirmListener  implements MaterialDialog.ButtonCallback {

    final FirmwareCheckCallback owner;

    FirmwareUpdateConfirmListener(FirmwareCheckCallback checkCallback) {
        super();
        this.owner = checkCallback;
    }

    @Override
    public boolean onClick(DialogInterface dialog, int which) {
        // The copy is taken before the request, so the host holds the gateway as it was at
        // confirmation.
        this.owner.host.mTmpGwCp = this.owner.gateway.copy();
        this.owner.host.mCurOperaState = 1;
        WaitDialog2.getInstance(this.owner.host).setMessage(R.string.waiting_update);
        this.owner.host.mCommHelper.requestFetchMcmd(this.owner.gateway.flags);
        this.owner.host.mFirmwareUpdate = null;
        return false;
    }

}
