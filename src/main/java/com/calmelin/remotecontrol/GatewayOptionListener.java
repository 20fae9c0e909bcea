/*
 * Handles a pick from the gateway options sheet on the host screen. Any refresh still in progress
 * is stopped first. Then the row is mapped to one of four actions: change admin, configure Wi-Fi,
 * remove the user, or confirm deleting the gateway. The gateway index, user id and list index come
 * from the constructor and are passed on to those actions.
 */
package com.calmelin.remotecontrol;

import android.app.Dialog;

import app.util.FileLogger;

import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.dialog.WaitDialog2;

class GatewayOptionListener implements ListBottomSheet.OnItemSelectedListener
{
    AddHostActivity activity;
    int userId, index;
    short gwIndex;
    GatewayOptionListener(AddHostActivity act, short gw, int user, int i)
    {
        activity = act;
        gwIndex = gw;
        userId = user;
        index = i;
    }

    @Override   public void onItemSelected(Dialog dlg, int position)
    {
        // mRefresh_f equal to 1 marks a running fetch. Its action, fetch index, wait dialog and
        // pull-to-refresh spinner are all reset so that no pending fetch remains when the chosen
        // action starts.
        if(activity.mRefresh_f == 1)
        {
            activity.mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
            activity.mFetchDataIndex = -1;
            activity.mRefresh_f = 0;
            WaitDialog2.getInstance(activity).dismiss();
            activity.mRefreshLayout.setRefreshing(false);
        }
        // a non-zero permission only offers the delete option
        if(activity.mCommHelper.getGwDetailAt(gwIndex).category != 0)
        {
            // The shift maps that single row 0 to case 3, delete; for example position 0 with
            // category 2 becomes 3.
            position += 3;
        }
        // Positions outside 0 to 3 match no case and do nothing.
        switch(position)
        {
            case 0://manager
            {
                // The wait dialog's message is emptied before the admin-change request is sent.
                WaitDialog2.getInstance(activity).setMessage("");
                FileLogger.logDebug("AddHostActivity", "CircleProgressbar_6:");
                activity.mCommHelper.sendChangeAdmin(userId);
            }
            break;
            case 1:
            {
                // The scan flag and config action are set before the Wi-Fi dialog appears, so they
                // are already in place while it is shown.
                activity.mScanGw = 1;
                activity.mCommHelper.operaAction = OperaAction.OPERAACTION_CONFIG;
                activity.showWifiConnectDialog(activity, R.string.config_wifi);
            }
            break;
            case 2:
            {
                WaitDialog2.getInstance(activity).setMessage("");
                FileLogger.logDebug("AddHostActivity", "CircleProgressbar_7:");
                // The gateway index is stored on the activity before the remove request is sent
                // for this user.
                activity.mGwSelectIndex = gwIndex;
                activity.mCommHelper.sendRemoveUser(userId);
            }
            break;
            case 3:
            {
                // Deleting goes through a confirmation dialog, whose listener receives this object
                // carrying gwIndex, userId and index.
                activity.showDeleteDialog(R.string.alert, R.string.delete_gateway_alert, new DeleteConfirmListener(this));
            }
            break;
        }
    }
}
