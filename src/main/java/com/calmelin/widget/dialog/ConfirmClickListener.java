package com.calmelin.widget.dialog;

import android.content.DialogInterface;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    private final InputDialogShowListener listener;
    private final DialogInterface dialog;

    ConfirmClickListener(InputDialogShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With no validator, confirm does nothing and the dialog stays open. Otherwise the dialog
        // closes only when validate returns true.
        if (this.listener.validator != null) {
            String inputString = this.listener.editText.getText().toString();
            if (listener.validator.validate(inputString)) {
                dialog.dismiss();
            }
        }
    }

}
