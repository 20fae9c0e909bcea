package com.calmelin.remotecontrol;

import android.view.View;

import com.calmelin.widget.dialog.DialogView;

class DeleteConfirmListener implements DialogView.DialogButtonListener
{
    GatewayOptionListener listener;
    DeleteConfirmListener(GatewayOptionListener l)
    {   listener = l;
    }

    @Override
    public void onClick(View view)
    {
        // Runs only on confirmation; the selected index is set before the command is sent.
        listener.activity.mGwSelectIndex = listener.index;
        listener.activity.mCommHelper.sendEditUserCmd((byte)9, listener.activity.mCommHelper.getStatusLong(), listener.userId);
    }
}
