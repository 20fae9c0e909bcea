/*
 * Carries the long-pressed row and its AV id from the bottom sheet to the delete confirmation
 * dialog.
 */
package com.calmelin.remotecontrol;

import android.app.Dialog;

import com.calmelin.widget.dialog.ListBottomSheet;

class OperaDialogListener
		implements ListBottomSheet.OnItemSelectedListener
{
	final AddAvActivity	activity;
	final int			position;
	final int			avId;

	OperaDialogListener(AddAvActivity activity, int position, int avId) {
		this.activity = activity;
		this.position = position;
		this.avId = avId;
	}

	@Override
	public void
	onItemSelected(Dialog dialog, int selected)
	{
		// Index 0 is Delete in the list built by showOperaDialog; Cancel or any other index does
		// nothing.
		if (selected == 0) {
			activity.showDeleteDialog(R.string.alert, R.string.delete_check_alert,
					new DeleteConfirmListener(this));
		}
	}
}
