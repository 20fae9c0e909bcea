/*
 * Full-screen camera page that returns a scanned QR code, or a code typed into a dialog, to the
 * activity that started it. Decoded results arrive from CaptureActivity through dealDecode. This
 * class supplies the preview surface and gives the scanner overlay the inherited cameraManager on
 * each resume. The scan path and the typed path both put the text in the QR_CODE extra with result
 * code RESULT_CANCELED and finish, while the toolbar back button returns RESULT_FIRST_USER with no
 * extra.
 */
package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.ScreenUtils;

import com.google.zxing.client.AutoScannerView;
import com.google.zxing.client.CaptureActivity;

/**
 * 扫描二维码页面
 */
public class ScanQRActivity extends CaptureActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = "ScanQRActivity";

    @BindView(R.id.preview_view)
    SurfaceView mSurfaceView;
    @BindView(R.id.autoscanner_view)
    AutoScannerView mAutoScannerView;

    private Unbinder mUnbinder;

    @Override
    public void dealDecode(com.google.zxing.Result rawResult, Bitmap barcode, float scaleFactor) {
        Log.i(TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " " + scaleFactor);
        playBeepSoundAndVibrate(true, false);
        Intent intent = new Intent();
        intent.putExtra("QR_CODE", rawResult.getText());
        // The decoded text comes back under RESULT_CANCELED (0), the same code showInputDialog
        // uses, so callers recognize a code by the QR_CODE extra rather than by RESULT_OK.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Before ButterKnife.bind runs in onCreate the field is still null, so the view is looked
        // up directly; after unbind it is null again and the same fallback applies.
        return mSurfaceView == null ? (SurfaceView) findViewById(R.id.preview_view) : mSurfaceView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏透明
        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);
        setContentView(R.layout.activity_scanqr);
        mUnbinder = ButterKnife.bind(this);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.tool_bar);
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        // Height is the status-bar height plus the toolbar_hei dimension, both in pixels, with the
        // dimension truncated to int; for example 63 + 144.0 gives 207.
        int height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        params.height = height;
        relativeLayout.setLayoutParams(params);

        Button back = (Button) findViewById(R.id.goback);
        back.setOnClickListener(new Button.OnClickListener() {         // 给返回按钮添加监听器
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // RESULT_FIRST_USER (1) marks a plain back press, which callers can tell apart
                // from the code used for a returned QR text.
                setResult(RESULT_FIRST_USER, intent);                  // 返回数据
                finish();
            }
        });

        Button menu = (Button) findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so the overlay gets whatever cameraManager the superclass
        // holds at that point.
        mAutoScannerView.setCameraManager(cameraManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the ButterKnife-bound fields; after this, getSurfaceView falls back to
        // findViewById.
        mUnbinder.unbind();
    }

    /**
     * Opens a full-screen dialog that reuses the toolbar layout for typing a share code by hand;
     * its confirm button ends this activity with the typed text.
     */
    private void showInputDialog() {
        // 共享码输入对话框
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sharecode_input_layout, null);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.tool_bar);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        int height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        params.height = height;
        relativeLayout.setLayoutParams(params);
        Button Goback = (Button) view.findViewById(R.id.goback);
        Goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        Goback.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.input_code);                  // 设置 title
        Button menu = (Button) view.findViewById(R.id.menu);
        menu.setVisibility(View.INVISIBLE);

        final EditText editInput = (EditText) view.findViewById(R.id.edit_input);
        Button button = (Button) view.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();                     // 消失对话框

                Intent intent = new Intent();
                // The text is passed on exactly as typed, so an empty field yields an empty
                // QR_CODE string.
                intent.putExtra("QR_CODE", editInput.getText().toString());
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();

        // With the decor padding removed and both sizes set to MATCH_PARENT, the dialog covers the
        // whole screen like a page.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }




    /**
     * Permission results are dropped here and super is not called, so this callback takes no
     * action on a grant or a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
