package com.calmelin.remotecontrol;

import android.view.View;

import com.calmelin.widget.dialog.DialogView;

class DeleteConfirmListener implements DialogView.ButtonListener
{
	final OperaDialogListener outer;

	DeleteConfirmListener(OperaDialogListener outer) {
		this.outer = outer;
	}

	/**
	 * The row is recorded before sending so HandleDelAvResult can find it. avId is narrowed to
	 * byte, so 200 becomes -56.
	 */
	@Override
	public void onClick(View v)
	{
		outer.activity.mAvSelectIndex = outer.position;
		outer.activity.mCommHelper.editAv((byte) 3,
				outer.activity.mCommHelper.getStatusLong(),
				(byte) outer.avId);
	}
}
