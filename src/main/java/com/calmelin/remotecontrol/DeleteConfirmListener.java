/*
 * Sends the confirmed delete as one command through the activity's shared CommHelper, taking the
 * AV or the gateway-user path depending on which constructor built the listener.
 */
package com.calmelin.remotecontrol;

import android.view.View;

import com.calmelin.widget.dialog.DialogView;

/**
 * Confirms a delete: a camera entry (made by OperaDialogListener) or a gateway's user (made by
 * GatewayOptionListener).
 */
class DeleteConfirmListener implements DialogView.DialogButtonListener
{
	/**
	 * Null when built for a gateway user; listener is set then instead and is checked first in
	 * onClick.
	 */
	final OperaDialogListener outer;
	GatewayOptionListener listener;

	DeleteConfirmListener(OperaDialogListener outer) {
		this.outer = outer;
	}

	DeleteConfirmListener(GatewayOptionListener l)
	{   listener = l;
		outer = null;
	}

	@Override
	public void onClick(View v)
	{
		// The gateway path is taken whenever listener is set; it stores the row index in
		// mGwSelectIndex before sending, as the AV path does with mAvSelectIndex.
		if (listener != null)
		{
			listener.activity.mGwSelectIndex = listener.index;
			listener.activity.mCommHelper.sendEditUserCmd((byte)9, listener.activity.mCommHelper.getStatusLong(), listener.userId);
			return;
		}
		// The index is stored before editAv so HandleDelAvResult removes the right row when the
		// reply comes; avId is narrowed to a byte for the command.
		outer.activity.mAvSelectIndex = outer.position;
		outer.activity.mCommHelper.editAv((byte) 3,
				outer.activity.mCommHelper.getStatusLong(),
				(byte) outer.avId);
	}
}
