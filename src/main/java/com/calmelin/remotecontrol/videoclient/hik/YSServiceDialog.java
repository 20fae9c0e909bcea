package com.calmelin.remotecontrol.videoclient.hik;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.calmelin.remotecontrol.R;
import com.videogo.exception.BaseException;
import com.videogo.openapi.annotation.HttpParam;
import com.videogo.openapi.bean.BaseInfo;
import com.videogo.openapi.model.ApiResponse;
import com.videogo.util.RestfulUtils;

/**
 * Asks the user to open the camera cloud service for a phone number, opens it at the cloud and
 * reports the outcome: code 0 when opened, else the cloud's code and message. The bundle holds the
 * phone number under "phone".
 */
public class YSServiceDialog {

    public interface YSServiceListener {
        void onOpenYSService(int code, String message, Bundle bundle);
    }

    public static void show(final Activity activity, final YSServiceListener listener, String account) {
        activity.runOnUiThread(() -> {
            final EditText phone = new EditText(activity);
            phone.setInputType(InputType.TYPE_CLASS_PHONE);
            phone.setText(account);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.ys_service_title)
                    .setMessage(R.string.ys_service_message)
                    .setView(phone)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ys_service_open, (d, w) -> open(activity, listener, phone.getText().toString()))
                    .show();
        });
    }

    private static void open(final Activity activity, final YSServiceListener listener, final String phone) {
        new Thread(() -> {
            int code = 0;
            String message = "";
            try {
                RestfulUtils.getInstance().post(new BaseInfo() {
                    @HttpParam(name = "appKey")
                    private String mAppKey = YsAppConfig.appKey;

                    @HttpParam(name = "phone")
                    private String mPhone = phone;
                }, "/api/lapp/service/open", new ApiResponse() {
                    @Override
                    public Object parse(String json) {
                        return json;
                    }
                });
            } catch (BaseException e) {
                code = e.getErrorCode();
                message = e.getMessage();
            }
            final Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            final int result = code;
            final String text = message;
            activity.runOnUiThread(() -> listener.onOpenYSService(result, text, bundle));
        }).start();
    }
}
