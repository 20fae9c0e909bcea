package com.calmelin.remotecontrol.videoclient.hik;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.calmelin.remotecontrol.R;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.RestfulUtils;

/**
 * Asks for the verification code of the cloud's security check, sends it with the access token
 * and reports 0 when the cloud accepts it, else the cloud's code.
 */
public class SecureValidateDialog {

    public interface SecureValidateListener {
        void onSecureValidate(int code);
    }

    public static void show(final Activity activity, final SecureValidateListener listener) {
        activity.runOnUiThread(() -> {
            final EditText code = new EditText(activity);
            code.setInputType(InputType.TYPE_CLASS_NUMBER);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.secure_validate_title)
                    .setMessage(R.string.secure_validate_message)
                    .setView(code)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, (d, w) -> validate(activity, listener, code.getText().toString()))
                    .show();
        });
    }

    private static void validate(final Activity activity, final SecureValidateListener listener, final String code) {
        new Thread(() -> {
            int result = 0;
            try {
                RestfulUtils.getInstance().post(new BaseInfo() {
                    @HttpParam(name = "accessToken")
                    private String mToken = EZOpenSDK.getInstance().getEZAccessToken();

                    @HttpParam(name = "code")
                    private String mCode = code;
                }, "/api/lapp/secure/validate", new ApiResponse() {
                    @Override
                    public Object parse(String json) {
                        return json;
                    }
                });
            } catch (BaseException e) {
                result = e.getErrorCode();
            }
            final int outcome = result;
            activity.runOnUiThread(() -> listener.onSecureValidate(outcome));
        }).start();
    }
}
