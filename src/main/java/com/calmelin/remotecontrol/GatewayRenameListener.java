/*
 * Checks the text entered in the gateway rename dialog. When the text is non-empty, it writes the
 * encoded name into a copy of the gateway record, kept in mTmpGwCp under operation state 2, and
 * sends that copy as an edit request. Empty input is rejected with a toast.
 */
package com.calmelin.remotecontrol;

import android.widget.Toast;

import app.util.CommonUtils;
import app.util.FileLogger;

import com.calmelin.widget.dialog.ByteLimitInputDialog;
import com.calmelin.widget.dialog.WaitDialog2;

class GatewayRenameListener implements ByteLimitInputDialog.InputValidator {

    final SettingItemHandler owner;

    GatewayRenameListener(SettingItemHandler handler) {
        super();
        this.owner = handler;
    }

    @Override
    public boolean validate(String input) {
        boolean ret = false;
        if (input != null && !input.equals("")) {
            // An out-of-range gwIndex sends nothing, yet non-empty input still returns true.
            if (this.owner.gwIndex < this.owner.host.mCommHelper.gwList.size()) {
                this.owner.host.mCurOperaState = 2;
                byte[] bytes = CommonUtils.stringToBytes(input);

                this.owner.host.mTmpGwCp = this.owner.host.mCommHelper.gwList.get(this.owner.gwIndex).copy();

                // the gateway name is a fixed 20-byte field, padded with zeros
                for (int i = 0; i < 20; ++i) {
                    // Example: a 3-byte encoding fills name[0..2] and zeroes name[3..19]. Bytes
                    // past the twentieth are dropped, because the loop stops at 20.
                    if (i < bytes.length) {
                        this.owner.host.mTmpGwCp.name[i] = bytes[i];
                    } else {
                        this.owner.host.mTmpGwCp.name[i] = (byte) 0;
                    }
                }

                if (AddDeviceActivity.DEBUG) {
                    FileLogger.logDebug("AddDeviceActivity", "send rename:" + CommonUtils.bytesToString(this.owner.host.mTmpGwCp.name));
                }

                this.owner.host.mCommHelper.sendEditGw((byte) 8, this.owner.host.mTmpGwCp);
                // An empty wait message stays up while the edit request is outstanding.
                WaitDialog2.getInstance(this.owner.host).setMessage("");
            }

            ret = true;
        } else {
            // Null or empty input leaves the result false, so the dialog is told the input was
            // rejected.
            Toast.makeText(this.owner.host, R.string.empty_alert, Toast.LENGTH_SHORT).show();
        }

        return ret;
    }
}
