/*
 * Shows a retained, non-cancelable alert fragment with a title, a message and one or two buttons,
 * shared through one static instance. Callers get the instance from getDialogView, set texts and
 * listeners with setTitle, setContent and setButton, then call showDialog. onCreateView reads
 * those fields when the view is built, so they must be set before the view is created. The isShow
 * flag stops a second show while it is set, and button clicks and dismissDialog clear it.
 * onDestroy drops the texts and listeners, so a reused instance needs them set again.
 */
package com.calmelin.widget.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelin.widget.LayoutIds;
import com.calmelin.widget.ViewIds;

/**
 *<p>Description:
 * 提示框
 *</p> 
 */
public class DialogView extends DialogFragment {
    /**
     * The single shared instance, created lazily by getDialogView and used by dismissDialog; it
     * stays referenced after the fragment is destroyed.
     */
    private static DialogView mDialogView;
    
    private Activity mActivity;
    private View mView;
    
    private String mTitle;
    private String mContent;
    private ButtonListener mEnsureListener, mCancelListener;
    private String mBtnEnsure, mBtnCancel;
    private int mTitleSize, mContentSize;
    private boolean DEBUG = true;
    private String TAG = "DialogView";
    private boolean isShow = false;
    
    public interface ButtonListener {
        void onClick(View v);
    }

    /** The name some callers give ButtonListener. */
    public interface DialogButtonListener extends ButtonListener {
    }
    
    /**
     * Does nothing when no instance has been created yet; otherwise it clears isShow before
     * dismissing so the next showDialog can show the dialog again.
     */
    public static void dismissDialog() {
        if (null != mDialogView) {
            mDialogView.isShow = false;    
            mDialogView.dismiss();
        }
    }
    
    public static DialogView getDialogView() {
        if (mDialogView == null)
            mDialogView = new DialogView();
        return mDialogView;
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
        // Keeps the fragment object, with its fields, across configuration changes instead of
        // recreating it.
        setRetainInstance(true);
        int theme; 
        // Only API levels above 21 get the Material theme; API 21 itself falls to the Holo dialog
        // theme.
        if(Build.VERSION.SDK_INT > 21){
            theme = android.R.style.Theme_Material_Light_Dialog;
        }else{
        	theme = android.R.style.Theme_Holo_Light_Dialog;
        }
        setStyle(STYLE_NO_TITLE, theme);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "onCreateView");
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        mView = inflater.inflate(LayoutIds.dialogView, container, false);
        
        TextView mTitleView = (TextView)mView.findViewById(ViewIds.dialogTitle);
        if (mTitle != null) {
            mTitleView.setText(mTitle);  
        }
        if (mTitleSize != 0) {
            mTitleView.setTextSize(mTitleSize); 
        }
        
        TextView mContentView = (TextView)mView.findViewById(ViewIds.dialogContent);
        if (mContent != null) {
            mContentView.setText(mContent);
        }
        if (mContentSize != 0) {
            mContentView.setTextSize(mContentSize); 
        }
        
        // When exactly one button text is set, the single-button row is shown and takes that text.
        // The listener is chosen separately and prefers the cancel listener whenever it is
        // non-null, even if only the ensure text was given. When both texts are null, neither
        // branch runs and both rows keep the layout's own visibility.
        if ((mBtnEnsure != null && mBtnCancel == null) || (mBtnEnsure == null && mBtnCancel != null)) {
            LinearLayout mLinearEnsure = (LinearLayout)mView.findViewById(ViewIds.singleButtonLayout);
            mLinearEnsure.setVisibility(View.VISIBLE);
            LinearLayout mLinearCancel = (LinearLayout)mView.findViewById(ViewIds.doubleButtonLayout);
            mLinearCancel.setVisibility(View.INVISIBLE);
            
            String text = mBtnCancel != null ? mBtnCancel : mBtnEnsure;
            final ButtonListener listener = mCancelListener != null ? mCancelListener : mEnsureListener;
            Button mBtn = (Button)mView.findViewById(ViewIds.singleButton);
            mBtn.setText(text != null ? text : "");
            
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);    
                    }
                    // Each handler runs the listener before dismissing, so a listener cannot keep
                    // the dialog open.
                    dismiss();
                    isShow = false;
                }
            });
        } else if (mBtnEnsure != null && mBtnCancel != null) {
            // When both texts are set, the two-button row is shown, with the ensure text and
            // listener on the ensure button and the cancel ones on the cancel button.
            LinearLayout mLinearEnsure = (LinearLayout)mView.findViewById(ViewIds.singleButtonLayout);
            mLinearEnsure.setVisibility(View.INVISIBLE);
            LinearLayout mLinearCancel = (LinearLayout)mView.findViewById(ViewIds.doubleButtonLayout);
            mLinearCancel.setVisibility(View.VISIBLE);
            
            Button mBtnUpload = (Button)mView.findViewById(ViewIds.ensureButton);
            mBtnUpload.setText(mBtnEnsure);
            mBtnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so a listener replaced through setButton
                    // before the click is the one called.
                    if (mEnsureListener != null) {
                        mEnsureListener.onClick(v); 
                    }
                    dismiss();
                    isShow = false;
                }
            });
            Button mBtnCancel_ = (Button)mView.findViewById(ViewIds.cancelButton);
            mBtnCancel_.setText(mBtnCancel);
            mBtnCancel_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onClick(v); 
                    }
                    dismiss();
                    isShow = false;
                } 
            });
        }
        // Back presses and outside touches do not close the dialog; only the buttons or
        // dismissDialog do.
        this.setCancelable(false);
        
        return mView; 
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.d(TAG, "onDestroy");
        // The static instance survives this, so anything shown through it afterwards must be
        // configured again.
        mTitle = null; mContent = null;
        mEnsureListener = null; mCancelListener = null;
        mBtnEnsure = null; mBtnCancel = null; 
        mView = null;
    }
    
    @Override
    public void onDestroyView() {
        // With a retained instance, the dialog's dismiss message is cleared before the view goes
        // away, so tearing down the view on a configuration change does not dismiss the retained
        // dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
        if (DEBUG) Log.d(TAG, "onDestroyView");
        mView = null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) Log.d(TAG, "onStop");
    }
    
    /**
     * 
     * @param btnEnsure 确定按钮的文字
     * @param ensureListener 确定按钮监听接口
     * @param btnCancel 取消按钮的文字
     * @param cancelListener 取消按钮监听接口
     */
    public void setButton(String btnEnsure, ButtonListener ensureListener, String btnCancel, ButtonListener cancelListener) {
        // Only stores the values, which take effect the next time onCreateView builds the view;
        // passing null for a text leaves that button out.
        mBtnEnsure = btnEnsure;
        mEnsureListener = ensureListener;
        mBtnCancel = btnCancel;
        mCancelListener = cancelListener;
    }
    
    /**
     * 为DialogView设置Content内容
     * @param str 内容
     * @param num 文字大小, 为0使用默认文字大小
     */
    public void setContent(String str, int num) {
        mContent = str;
        mContentSize = num;
    }
    
    /**
     * 为DialogView设置标题
     * @param str 标题
     * @param num 文字大小, 为0使用默认文字大小
     */
    public void setTitle(String str, int num) {
        mTitle = str;
        mTitleSize = num;
    }
    
    public void showDialog(Activity activity) {
        this.mActivity = activity;
        if (!isShow) {
            // Adds the fragment under a fixed tag through the activity's framework fragment
            // manager; when isShow is already true, the call only updates mActivity.
            show(activity.getFragmentManager(), "Dialog_Alert_Fragment");
            this.isShow = true;
        }
    }
    
    public void showDialog(Activity activity, String title, String content) {
        this.mActivity = activity;
        // Title and content are stored before the isShow check, so they change even when no new
        // show happens; sizes and buttons keep their earlier values.
        this.mTitle = title;
        this.mContent = content;
        if (!isShow) {
            show(activity.getFragmentManager(), "Dialog_Alert_Fragment");
            this.isShow = true;    
        }
    }
}
