package com.calmelin.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.calmelin.widget.LayoutIds;
import com.calmelin.widget.StringIds;
import com.calmelin.widget.ViewIds;
import com.calmelin.widget.spinner.SpinnerEditText;

import java.util.ArrayList;

public class ByteLimitInputDialog {

    public interface InputValidator {
        boolean validate(String input);
    }

    public static void showByteLimitDialog(
            Context context,
            String title,
            String inputText,
            final int maxBytes,
            ArrayList<String> completionList,
            InputValidator inputValidator) {

        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.inputDialog, null);
        TextInputLayout textInputLayout = dialogView.findViewById(ViewIds.textInputLayout);
        textInputLayout.setVisibility(View.GONE);
        SpinnerEditText spinnerEditText = dialogView.findViewById(ViewIds.spinnerEditText);
        spinnerEditText.setVisibility(View.VISIBLE);
        spinnerEditText.setList(completionList);
        spinnerEditText.setAlwaysShowAllItemList(true);
        spinnerEditText.setText(inputText);
        final SpinnerEditText inputText2 = spinnerEditText;
        spinnerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String raw = s.toString();
                // A non-positive maxBytes falls back to 1024. getBytes() uses the platform default
                // charset, so under UTF-8 a three-byte character counts as 3 toward the limit.
                int max = maxBytes > 0 ? maxBytes : 1024;
                // Drop trailing characters until the encoded text fits the byte limit
                if (raw.getBytes().length > max) {
                    // Trimming starts one character short and keeps shortening from the end until
                    // the prefix fits. For example, max 4 and "abcde" stop at end 4, so delete(4,
                    // 5) leaves "abcd".
                    int end = raw.length() - 1;
                    int len = raw.substring(0, end).getBytes().length;
                    while (len > max) {
                        end--;
                        len = raw.substring(0, end).getBytes().length;
                    }
                    // Deleting from the Editable calls afterTextChanged again, but the shortened
                    // text already fits, so that pass changes nothing.
                    s.delete(end, raw.length());
                }
            }
        });

        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(StringIds.confirm, null)
                .setNegativeButton(StringIds.cancel, null)
                .setCancelable(false)
                .create();
        // The confirm button is wired only after the dialog is shown, so its click handler decides
        // whether the dialog closes.
        dialog.setOnShowListener(new InputDialogShowListener(inputValidator, inputText2));
        dialog.show();
    }
}
