package com.calmelin.widget.dialog;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.calmelin.widget.spinner.SpinnerEditText;

class InputDialogShowListener implements DialogInterface.OnShowListener {
    InputDialogShowListener(ByteLimitInputDialog.InputValidator inputValidator,
                            SpinnerEditText inputText) {
        this.validator = inputValidator;
        this.editText = inputText;
    }

    final ByteLimitInputDialog.InputValidator validator;
    final SpinnerEditText editText;

    @Override
    public void onShow(final DialogInterface dialog) {
        // The positive button exists only once the dialog is shown. Setting its own click listener
        // replaces the default handling that would dismiss the dialog on every click.
        Button confirm = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        confirm.setOnClickListener(new ConfirmClickListener(this, dialog));
    }

}
