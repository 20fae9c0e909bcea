/*
 * Drives the account dialogs from one shared singleton: a full-screen login dialog with a locally
 * drawn captcha, a register dialog, a password-reset dialog and an optional fingerprint shortcut
 * that fills the stored password into the login form and clicks its confirm button. Each dialog
 * checks its input, then hands it to the CommHelper session through sendLogin, sendRegister,
 * sendSetDeviceCredentials or setGwName and calls WaitDialog2. The register and reset dialogs
 * share one CountdownTask and the countdown field, so a 60-second code timer started in one keeps
 * counting on whichever code button is shown next. startFingerprint must run before
 * startFingerprintVerify, because only it creates the fingerprint manager. showLoginDialog fills
 * the login fields that the fingerprint success path and the back-key handler read.
 */
package com.calmelin.remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.communicator.parameters.RunStatus;
import com.calmelin.widget.dialog.WaitDialog2;

import app.expression.DebugFlags;
import app.comm.CommHelper;
import app.ui.ScreenUtils;
import app.common.util.CaptchaHelper;
import app.util.CommonUtils;
import app.util.StorageUtils;
import app.connection.ConnectionManager;
import app.lib.fingerprint.identify.core.callback.AuthCallbacks;

/**
 * 用户登录助手
 */
public class LoginHelper {
    private static LoginHelper mInstance;
    /**
     * Session used for every outgoing request. It is filled lazily from CommHelper.getInstance()
     * by showLoginDialog and startFingerprint, and fetched again before login and register sends.
     * The reset dialog's buttons and the register code button use it without fetching it, so one
     * of those two methods must have run first.
     */
    private CommHelper mSession;
    /**
     * Fingerprint reader wrapper, built once in startFingerprint and null until then;
     * startFingerprintVerify calls it without a null test.
     */
    private ConnectionManager fingerprintManager;
    private final boolean debugLog = DebugFlags.DEBUG;
    private final String TAG = "LoginHelper";
    /**
     * Root of the login dialog currently shown. The dismiss listener compares its captured view
     * against this field to decide whether the dismissed dialog is still the current one.
     */
    private View mLoginView;
    /**
     * Input fields and buttons of the current login dialog. showLoginDialog sets them and its
     * dismiss listener clears them to null; the fingerprint success path and the back-key handler
     * test them for null before use.
     */
    private TextInputEditText mInputAccountEdit;
    private TextInputEditText mInputPasswordEdit;
    private TextInputEditText mInputVerifyEdit;
    private Button mConfirmButton, mVerifyButton;
    /**
     * Non-null while the fingerprint dialog is open. startFingerprintVerify reuses an open one
     * instead of inflating a second, and each closing path sets it back to null.
     */
    private Dialog mFingerprintDialog;
    private View mFingerprintView;

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from building two
     * instances.
     */
    public static LoginHelper getInstance() {
        if (mInstance == null) {
            synchronized (LoginHelper.class) {
                if (mInstance == null) {
                    mInstance = new LoginHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 申请重置密码
     */
    public Dialog forgetDialog;
    /**
     * Public handles to the reset dialog's password and code layouts, replaced each time
     * showForgetPasswordDialog runs.
     */
    public TextInputLayout passwordLayout;
    public TextInputLayout verifyLayout;
    /**
     * Code button of the latest reset dialog, exposed publicly; a countdown still running is
     * rebound to it.
     */
    public Button forgetCodeButton;
    /**
     * The one code countdown shared by the reset and register dialogs. A new one starts only when
     * none exists or the last one has cancelled itself in onPostExecute, so pressing a code button
     * mid-countdown never starts a second timer.
     */
    private CountdownTask mAsyncTimerTask;
    /**
     * Written by the background thread once a second, from 60 down to 1. It stays at 1 after the
     * last tick, so the countdown > 1 tests in the dialogs treat a finished or finishing timer as
     * idle and do not rebind it.
     */
    public int countdown;//sms valid seconds
    /**
     * Guard for the reset dialog's next button. showForgetPasswordDialog resets it to false and
     * this class never sets it true; it is public, so submitting depends on other code setting it.
     */
    public boolean codeSent;

    /**
     * Builds a full-screen reset dialog prefilled with the given account text. Its code button
     * validates the account, starts the shared timer if idle and asks the session for a code; its
     * next button checks the code-sent flag, the password and a six-character code before sending
     * new credentials. Nothing here closes the dialog after a send.
     */
    public void showForgetPasswordDialog(final Activity activity, Editable account) {
        if (activity == null) return;
        codeSent = false;
        forgetDialog = new Dialog(activity, R.style.CustomDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.forgetpass_layout, null);
        RelativeLayout toolbar = layout.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Adds the status bar height to the toolbar_hei dimension, so with a 56 px dimension and a
        // 24 px status bar the toolbar becomes 80 px tall across the full-screen dialog.
        params.height = (int) activity.getResources().getDimension(R.dimen.toolbar_hei)
                + ScreenUtils.getStatusBarHeight(activity);
        toolbar.setLayoutParams(params);
        Button goback = layout.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetDialog.dismiss();
            }
        });
        TextView title = layout.findViewById(R.id.title);
        title.setText(R.string.password_recover);
        Button StartGroup = layout.findViewById(R.id.menu);
        StartGroup.setVisibility(View.GONE);
        // This local shadows the login dialog's field of the same name, so the reset dialog reads
        // and writes only its own account box and the login form stays as it was.
        final TextInputEditText mInputAccountEdit = layout.findViewById(R.id.edit_account);
        mInputAccountEdit.setText(account);
        // The hint is phone-only exactly when the running package equals the gf_package_name
        // string, matching the phone-only check in the button handlers below.
        mInputAccountEdit.setHint(activity.getResources().getString(R.string.gf_package_name).equals
                (activity.getPackageName()) ? R.string.input_phonenum_hint : R.string.input_phonenum_or_email_hint);
        passwordLayout = layout.findViewById(R.id.editlayout_password);
        final TextInputEditText inputPasswordEdit = layout.findViewById(R.id.edit_password);
        verifyLayout = layout.findViewById(R.id.editlayout_verify);
        final TextInputEditText inputVerifyEdit = layout.findViewById(R.id.edit_verify);
        Button registerButton = layout.findViewById(R.id.button_get_code);
        forgetCodeButton = registerButton;
        // a countdown still running from an earlier dialog keeps updating the new button
        if (countdown > 1 && mAsyncTimerTask != null) {
            // Only the text target moves; the new button is not made unclickable, so the
            // isCancelled test in the click handler is what stops a second timer.
            mAsyncTimerTask.button = registerButton;
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = mInputAccountEdit.getText().toString();
                boolean gf = activity.getResources().getString(R.string.gf_package_name).equals(activity.getPackageName());
                // gf builds accept a phone number only; every other package accepts an email or a
                // phone number.
                boolean usernameValid = gf ? CommonUtils.isPhoneNumber(account) :
                        CommonUtils.isEmail(account) || CommonUtils.isPhoneNumber(account);
                if (usernameValid) {
                    // A finished task has called cancel(true), so isCancelled() marks it as
                    // replaceable. A running task is left alone, and in this dialog the code
                    // request below is still sent.
                    if (mAsyncTimerTask == null || mAsyncTimerTask.isCancelled()) {
                        mAsyncTimerTask = new CountdownTask((Button) v);
                        mAsyncTimerTask.execute(60);
                    }
                    // The byte sent with the account depends on which package resource string
                    // matches the running package, with 2 when neither the qm nor the hx string
                    // matches.
                    byte accountType = 2;
                    if (activity.getResources().getString(R.string.qm_package_name).equals(activity.getPackageName())) {
                        accountType = (byte) 18;
                    } else {
                        if (activity.getResources().getString(R.string.hx_package_name).equals(activity.getPackageName())) {
                            accountType = 34;
                        }
                    }
                    // Requests a code for the account; mSession must already be set by
                    // showLoginDialog or startFingerprint.
                    mSession.setGwName(accountType, account);
                    WaitDialog2.getInstance(activity).setMessage("");
                } else {
                    Toast.makeText(activity, R.string.username_invalid, Toast.LENGTH_LONG).show();
                }
            }
        });
        Button loginButton = layout.findViewById(R.id.button_next);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = mInputAccountEdit.getText().toString();
                boolean gf = activity.getResources().getString(R.string.gf_package_name).equals(activity.getPackageName());
                boolean usernameValid = gf ? CommonUtils.isPhoneNumber(account) :
                        CommonUtils.isEmail(account) || CommonUtils.isPhoneNumber(account);
                if (usernameValid) {
                    // Checks run in order: code requested, password non-empty, code non-empty,
                    // code exactly six characters. The first failure shows its toast and returns,
                    // so nothing is sent.
                    if (!codeSent) {
                        Toast.makeText(activity, R.string.get_code_first, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String password = inputPasswordEdit.getText().toString();
                    if (password.equals("")) {
                        Toast.makeText(activity, R.string.device_password_is_null, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String verify = inputVerifyEdit.getText().toString();
                    if (verify.equals("")) {
                        Toast.makeText(activity, R.string.check_input_hint, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A five- or seven-character code gets the SMS failure message here and never
                    // reaches the session.
                    if (verify.length() != 6) {
                        Toast.makeText(activity, R.string.verify_sms_code_fail, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Account, new password and code go to the session in one request.
                    mSession.sendSetDeviceCredentials(account, password, verify);
                    WaitDialog2.getInstance(activity).setMessage("");
                } else {
                    Toast.makeText(activity, R.string.username_invalid, Toast.LENGTH_LONG).show();
                }

            }
        });
        forgetDialog.setContentView(layout);
        forgetDialog.show();
        Window dialogWindow = forgetDialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        // Zero decor padding plus MATCH_PARENT width and height make the dialog cover the whole
        // screen; the attributes are read and written back after show().
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);

    }

    /**
     * 登录对话
     */
    public boolean exitPending;

    /**
     * Builds and shows a full-screen login dialog and stores its views in the fields, so the
     * fingerprint flow and the back key can reach them. It resets the exit flag and the shared
     * countdown, draws a fresh captcha, prefills the account, and for the first two attempts the
     * captcha too, from the session, then wires the confirm, register, forget, dismiss and
     * back-key handlers.
     */
    @SuppressLint("NewApi")
    public void showLoginDialog(final Activity activity) {
        if (activity == null) {
            if (debugLog) Log.d(TAG, "showLoginDialog:activity is null");
            return;
        }
        // A view left from an earlier dialog is dropped. When that older dialog is later
        // dismissed, its listener sees a different mLoginView and leaves the new dialog's fields
        // alone.
        if (mLoginView != null) {
            if (debugLog) Log.d(TAG, "showLoginDialog:View is not null");
            mLoginView = null;
        }
        if (mSession == null) mSession = CommHelper.getInstance();
        exitPending = false;
        // Resets the shared countdown read by the reset and register dialogs; a running
        // CountdownTask writes it again on its next tick.
        countdown = 0;
        final Dialog loginDialog = new Dialog(activity, R.style.CustomDialog);
        mLoginView = activity.getLayoutInflater().inflate(R.layout.login_layout, null);
        // Draws the 120 x 40 dp captcha image set as the verify button's background. The confirm
        // handler compares the typed text with CaptchaHelper's getCode().
        Bitmap bm = CaptchaHelper.getInstance().createBitmap(ScreenUtils.dpToPx(120, activity.getResources()),
                ScreenUtils.dpToPx(40, activity.getResources()), 0xFFFFFF);
        mInputAccountEdit = mLoginView.findViewById(R.id.edit_account);
        mInputAccountEdit.setHint(activity.getResources().getString(R.string.gf_package_name).equals(activity.getPackageName()) ? R.string.input_phonenum_hint : R.string.input_phonenum_or_email_hint);
        mInputPasswordEdit = mLoginView.findViewById(R.id.edit_pass);
        mInputVerifyEdit = mLoginView.findViewById(R.id.edit_vefify);
        mVerifyButton = mLoginView.findViewById(R.id.button_verify);
        mVerifyButton.setBackground(new BitmapDrawable(activity.getResources(), bm));
        mVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bm = CaptchaHelper.getInstance().createBitmap(ScreenUtils.dpToPx(120, activity.getResources()),
                        ScreenUtils.dpToPx(40, activity.getResources()), 0xFFFFFF);
                //更新一个验证码
                mVerifyButton.setBackground(new BitmapDrawable(activity.getResources(), bm));
            }
        });
        // When the session holds a user name, it and the session token fill the account and
        // password boxes. The name is then blanked, so the next login dialog falls back to the
        // session's status text.
        if (mSession.userName != null && mSession.userName != "") {
            mInputAccountEdit.setText(mSession.userName);
            mInputPasswordEdit.setText(mSession.token);
            mSession.userName = "";
        } else {
            String filledContact = mSession.getStatusText();
            if (filledContact != null && !filledContact.equals(""))
                mInputAccountEdit.setText(filledContact);
        }
        // For a session's first two login sends the captcha box is filled with the current code;
        // after connectAttempts reaches 2, later dialogs leave it for the user to type.
        if (mSession.connectAttempts < 2)
            mInputVerifyEdit.setText(CaptchaHelper.getInstance().getCode());
        mConfirmButton = mLoginView.findViewById(R.id.button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captcha comparison ignores case. Only when it matches and the account passes
                // the package's rule does the handler mark the session as logging in, count the
                // attempt, send the credentials as bytes and close the dialog. Either way a new
                // captcha is drawn at the end, so a failed try needs the new code.
                String getCode = CaptchaHelper.getInstance().getCode().toLowerCase();
                if (mInputVerifyEdit != null && mInputVerifyEdit.getText().toString().toLowerCase().equals(getCode)) {
                    String account = mInputAccountEdit.getText().toString();
                    String password = mInputPasswordEdit.getText().toString();
                    boolean gf = activity.getResources().getString(R.string.gf_package_name).equals(activity.getPackageName());
                    boolean usernameValid = gf ? CommonUtils.isPhoneNumber(account) :
                            CommonUtils.isEmail(account) || CommonUtils.isPhoneNumber(account);
                    if (usernameValid) {
                        // Fetches the session again right before the send instead of relying on
                        // the field.
                        mSession = CommHelper.getInstance();
                        mSession.runStatus = RunStatus.RUNSTATUS_LOGIN;
                        mSession.operaAction = OperaAction.OPERAACTION_LOGIN;
                        // Counted per send; once it reaches 2, later login dialogs no longer
                        // prefill the captcha.
                        mSession.connectAttempts++;
                        mSession.sendLogin(CommonUtils.stringToBytes(account),
                                CommonUtils.stringToBytes(password));
                        // Dismissing triggers the dismiss listener, which nulls the login fields
                        // while this dialog is still the current one.
                        loginDialog.dismiss();
                        WaitDialog2.getInstance(activity).setMessage("");
                        if (debugLog) Log.d(TAG, "user login on dialog");
                    } else {
                        Toast.makeText(activity, R.string.username_invalid, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mInputVerifyEdit == null) {
                        if (debugLog) Log.d(TAG, "InputVerifyEdit is null:");
                    } else if (debugLog)
                        Log.d(TAG, "InputVerifyEdit is: " + mInputVerifyEdit.getText().toString() + ",getCode:" + getCode);
                    Toast.makeText(activity, R.string.verifycode_error, Toast.LENGTH_SHORT).show();
                }
                // Runs after success and failure alike, replacing the image the user just
                // answered.
                Bitmap bm = CaptchaHelper.getInstance().createBitmap(ScreenUtils.dpToPx(120, activity.getResources()),
                        ScreenUtils.dpToPx(40, activity.getResources()), 0xFFFFFF);
                mVerifyButton.setBackground(new BitmapDrawable(activity.getResources(), bm));
            }
        });
        final TextView registerText = mLoginView.findViewById(R.id.txt_register);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterDialog(activity);
            }
        });
        TextView forgetText = mLoginView.findViewById(R.id.txt_forget);
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reset dialog prefilled with whatever is typed in the login account
                // box.
                showForgetPasswordDialog(activity, mInputAccountEdit.getText());
            }
        });
        // Captures this dialog's view so the dismiss listener can tell whether a newer login
        // dialog has already replaced the fields.
        final View loginView = mLoginView;
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A reply can show the next dialog before this dismissal is handled: its fields stay.
                if (mLoginView != loginView) return;
                if (debugLog) Log.d(TAG, "DialogKey, clear data");
                mInputAccountEdit = null;
                mInputPasswordEdit = null;
                mInputVerifyEdit = null;
                mConfirmButton = null;
                mLoginView = null;
            }
        });
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on key-down only. With fingerprint login enabled, back is consumed and
                // nothing else happens. Otherwise, if the account box holds the session's
                // status-text account and the status code is 1, false lets the dialog handle back
                // itself. Any other case needs two presses within 1500 ms to call System.exit(0).
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (debugLog) Log.d(TAG, "DialogKey, curState:" + mSession.getStatusCode());
                    // The null test covers a back press after the dismiss listener has cleared the
                    // field; the account compare is then skipped and sameAccount is false.
                    boolean sameAccount = mInputAccountEdit != null &&
                            mSession.getStatusText().equals(mInputAccountEdit.getText().toString());
                    if (!isFingerLoginEnabled(activity)) {
                        if ((sameAccount && mSession.getStatusCode() == 1)) {
                            return false;
                        } else {
                            // a second back press within 1.5 s exits the app
                            if (!exitPending) {
                                // The flag is cleared by a Handler post 1500 ms later on the
                                // looper of the thread running this listener, so a second press
                                // within that window exits.
                                exitPending = true;
                                Toast.makeText(activity, R.string.retry_will_close,
                                        Toast.LENGTH_SHORT).show();
                                (new Handler()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitPending = false;
                                    }
                                }, 1500);
                            } else System.exit(0);
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        loginDialog.setContentView(mLoginView);
        loginDialog.show();
        Window dialogWindow = loginDialog.getWindow();
        // The window background is removed and the soft keyboard state is kept unchanged. The
        // attributes copy gets the same input mode before it is written back with full-screen
        // size.
        dialogWindow.setBackgroundDrawable(null);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * 注册对话框
     */
    public Dialog registerDialog;
    /**
     * Code button of the latest register dialog; a countdown still running is rebound to it below.
     */
    public Button registerCodeButton;

    /**
     * Builds a full-screen register dialog. Its code button starts the shared 60-second timer and
     * requests a code with a package-dependent byte; its confirm button accepts an email or phone
     * account and sends account, password and code as typed.
     */
    public void showRegisterDialog(final Activity activity) {
        if (activity == null) return;
        registerDialog = new Dialog(activity, R.style.CustomDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.register_layout, null);

        RelativeLayout toolbar = layout.findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = (int) activity.getResources().getDimension(R.dimen.toolbar_hei)
                + ScreenUtils.getStatusBarHeight(activity);
        toolbar.setLayoutParams(params);
        Button goback = layout.findViewById(R.id.goback);
        goback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDialog.dismiss();
            }
        });
        TextView title = layout.findViewById(R.id.title);
        title.setText(R.string.register);
        Button StartGroup = layout.findViewById(R.id.menu);
        StartGroup.setVisibility(View.GONE);

        final TextInputEditText accountView = layout.findViewById(R.id.edit_account);
        accountView.setHint(activity.getResources().getString(R.string.gf_package_name)
                .equals(activity.getPackageName()) ? R.string.input_phonenum_hint : R.string.input_phonenum_or_email_hint);
        final TextInputEditText passwordView = layout.findViewById(R.id.edit_pass);
        final TextInputEditText verifyView = layout.findViewById(R.id.edit_vefify);
        registerCodeButton = layout.findViewById(R.id.button_verify);
        if (countdown > 1 && mAsyncTimerTask != null) {
            mAsyncTimerTask.button = registerCodeButton;
        }
        registerCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountView.getText().toString();
                boolean gf = activity.getResources().getString(R.string.gf_package_name).equals(activity.getPackageName());
                boolean usernameValid = gf ? CommonUtils.isPhoneNumber(account) :
                        CommonUtils.isEmail(account) || CommonUtils.isPhoneNumber(account);
                if (usernameValid) {
                    // Here the code request sits inside the timer test, so a click while a
                    // countdown runs sends nothing, unlike the reset dialog, which still sends its
                    // request.
                    if (mAsyncTimerTask == null || mAsyncTimerTask.isCancelled()) {
                        mAsyncTimerTask = new CountdownTask((Button) v);
                        mAsyncTimerTask.execute(60);
                        if (activity.getResources().getString(R.string.qm_package_name).equals(activity.getPackageName())) {
                            mSession.setGwName((byte) 17, account);
                        } else {
                            mSession.setGwName((byte) 1, account);
                        }
                        WaitDialog2.getInstance(activity).setMessage("");
                    }
                } else {
                    Toast.makeText(activity, R.string.invalid_phone_or_email, Toast.LENGTH_LONG).show();
                }
            }
        });
        Button registerButton = layout.findViewById(R.id.button_confirm);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountView.getText().toString();
                String password = passwordView.getText().toString();
                String verify = verifyView.getText().toString();
                if (CommonUtils.isEmail(account) || CommonUtils.isPhoneNumber(account)) {
                    // The session is fetched afresh before sending, so this send does not depend
                    // on mSession having been set earlier.
                    mSession = CommHelper.getInstance();
                    mSession.sendRegister(account, password, verify);
                    WaitDialog2.getInstance(activity).setMessage("");
                } else {
                    Toast.makeText(activity, R.string.invalid_phone_or_email, Toast.LENGTH_LONG).show();
                }
            }
        });
        registerDialog.setContentView(layout);
        registerDialog.show();
        Window dialogWindow = registerDialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * 启动指纹处理
     */

    public void startFingerprintVerify(final Activity activity) {
        // Proceeds only when the preference is on and an activity is given. If a login form is
        // open, its account box must hold the session's status-text account. The reader must
        // report working hardware and a registered fingerprint before any dialog is shown.
        if (!isFingerLoginEnabled(activity)) return;
        if (activity == null) {
            if (debugLog) Log.d(TAG, "activity is null");
            return;
        } else if (mInputAccountEdit != null) {
            if (!mSession.getStatusText().equals(mInputAccountEdit.getText().toString())) {
                if (debugLog) Log.d(TAG, "startVerifyFingerprint user Login");
                return;
            }
        }
        if (debugLog) Log.d(TAG, "startVerifyFingerprint");
        // fingerprintManager is created only by startFingerprint, so that method must have
        // returned true before this point.
        if (!fingerprintManager.isHardwareEnable()) {
            if (debugLog) Log.d(TAG, "Fingerprint is not supported");
            return;
        } else if (!fingerprintManager.isRegisteredFingerprint()) {
            if (debugLog) Log.d(TAG, "Fingerprint is not supported");
            return;
        }
        // An open fingerprint dialog is reused and only a new identify run is started on it.
        if (mFingerprintDialog == null) {
            mFingerprintView = activity.getLayoutInflater().inflate(R.layout.fingerprint_layout, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setView(mFingerprintView);
            // With touch-outside and back cancelling turned off, the cancel button and the
            // callbacks below are the only code here that closes this dialog.
            mFingerprintDialog = alertDialog.show();
            mFingerprintDialog.setCanceledOnTouchOutside(false);
            mFingerprintDialog.setCancelable(false);
            Button cancelButton = mFingerprintView.findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every close path calls cancelIdentify before dismissing the dialog.
                    fingerprintManager.cancelIdentify();
                    mFingerprintDialog.dismiss();
                    mFingerprintDialog = null;
                    mFingerprintView = null;
                }
            });
        }
        // Each callback updates the icon and text only while mFingerprintView is set. The delayed
        // closers return early when another path has already closed the dialog and nulled the
        // field.
        fingerprintManager.startIdentify(5, new AuthCallbacks.AuthListener() {
            @Override
            public void onSuccess() {
                if (mFingerprintView != null) {
                    ImageView imageView = mFingerprintView.findViewById(R.id.image_fingerprint);
                    imageView.setBackgroundResource(R.drawable.ic_check_circle_green);
                    TextView textView = mFingerprintView.findViewById(R.id.txt_check_fingerprint);
                    textView.setText(R.string.verify_sucess);
                }
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFingerprintDialog == null) return;
                        fingerprintManager.cancelIdentify();
                        mFingerprintDialog.dismiss();
                        mFingerprintDialog = null;
                        mFingerprintView = null;
                        // fill in the stored password and captcha, then log in
                        if (mInputVerifyEdit != null && mInputPasswordEdit != null && mConfirmButton != null) {
                            // The stored password comes from the session as bytes and is turned
                            // back into text with CommonUtils.bytesToString, the counterpart of
                            // the stringToBytes call used when sending a login.
                            mInputPasswordEdit.setText(CommonUtils.bytesToString(mSession.getPasswordBytes()));
                            mInputVerifyEdit.setText(CaptchaHelper.getInstance().getCode());
                            // performClick runs the confirm handler, which checks the captcha just
                            // filled in and the account, then sends the login. This happens only
                            // while a login dialog is open, since its dismiss listener nulls these
                            // fields.
                            mConfirmButton.performClick();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onNotMatch(int count) {
                if (mFingerprintView != null) {
                    ImageView imageView = mFingerprintView.findViewById(R.id.image_fingerprint);
                    imageView.setBackgroundResource(R.drawable.ic_warning_yellow);
                    TextView textView = mFingerprintView.findViewById(R.id.txt_check_fingerprint);
                    if (activity != null)
                        textView.setText(activity.getResources().getString(R.string.finger_not_match, count));
                    else
                        textView.setText(R.string.verify_failed);
                }
                // count appears in the finger_not_match text. At 0 or below, identifying stops and
                // the dialog closes at once, without the 1 s delay of the other failure paths.
                if (count <= 0) {
                    fingerprintManager.cancelIdentify();
                    mFingerprintDialog.dismiss();
                    mFingerprintDialog = null;
                }
            }

            @Override
            public void onFailed(boolean unregistered) {
                if (mFingerprintView != null) {
                    ImageView imageView = mFingerprintView.findViewById(R.id.image_fingerprint);
                    imageView.setBackgroundResource(R.drawable.ic_warning_yellow);
                    TextView textView = mFingerprintView.findViewById(R.id.txt_check_fingerprint);
                    textView.setText(R.string.verify_failed);
                }
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFingerprintDialog == null) return;
                        fingerprintManager.cancelIdentify();
                        mFingerprintDialog.dismiss();
                        mFingerprintDialog = null;
                    }
                }, 1000);
            }

            @Override
            public void onStartFailed() {
                if (mFingerprintView != null) {
                    ImageView imageView = mFingerprintView.findViewById(R.id.image_fingerprint);
                    imageView.setBackgroundResource(R.drawable.ic_warning_yellow);
                    TextView textView = mFingerprintView.findViewById(R.id.txt_check_fingerprint);
                    textView.setText(R.string.finger_start_failed);
                }
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFingerprintDialog == null) return;
                        fingerprintManager.cancelIdentify();
                        mFingerprintDialog.dismiss();
                        mFingerprintDialog = null;
                    }
                }, 1000);
            }
        });
    }

    /**
     * 启动指纹功能（如果启用）
     */
    public boolean startFingerprint(final Context context) {
        // Returns false and does nothing when fingerprint login is off. The manager is created
        // only once, on the application context, which outlives any single activity.
        // init runs on every call.
        if (!isFingerLoginEnabled(context)) return false;
        // Also prepares the session, which startFingerprintVerify reads to compare the account
        // text.
        if (mSession == null) mSession = CommHelper.getInstance();
        if (fingerprintManager == null) {
            fingerprintManager = new ConnectionManager(context.getApplicationContext());
            fingerprintManager.setEnabled(true);
            // Reader errors are only logged, and only when debugLog is set.
            fingerprintManager.setExceptionListener(new AuthCallbacks.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (debugLog) Log.d(TAG, "FingerprintException:" + throwable.getLocalizedMessage());
                }
            });
        }
        fingerprintManager.init();
        return true;
    }

    /**
     * 异步操作专用类
     */
    class CountdownTask extends AsyncTask<Integer, Integer, Void> {
        /**
         * Target of the text updates. The dialogs reassign it, so a timer started in one dialog
         * keeps counting on a newer dialog's button.
         */
        public Button button;

        /**
         * Locks the starting button until onPostExecute unlocks whichever button is current by
         * then.
         */
        public CountdownTask(Button button) {
            this.button = button;
            button.setClickable(false);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // For each count given (the dialogs pass one, 60) it publishes count, count-1, down to
            // 1, one per second, so 60 takes about 60 s and leaves countdown at 1. An exception
            // during sleep is printed and the loop goes on.
            for (Integer count : params) {
                for (int i = 0; i < count; i++) {
                    countdown = count - i;
                    publishProgress(countdown);
                    if (LoginHelper.this.debugLog)
                        Log.d(TAG, "mAsyncTimerCount: " + countdown);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Re-enables and relabels the current button. cancel(true) then marks the finished
            // task as cancelled, which is what lets a code button start a new one.
            button.setClickable(true);
            button.setText(R.string.get_code_again);
            cancel(true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Shows each value as seconds, so 42 becomes the text "42s".
            for (int val : values)
                button.setText(val + "s");
        }
    }

    /**
     * Reads the FingerLogin preference. Its default is true only when the app's package equals the
     * gf_package_name string, so gf builds start with fingerprint login on and others start with
     * it off.
     */
    public boolean isFingerLoginEnabled(Context context) {
        Boolean defaultVal;
        if (context.getApplicationContext().getPackageName().equals(context.getApplicationContext().getResources().
                getString(R.string.gf_package_name))) {
            defaultVal = true;
        } else {
            defaultVal = false;
        }
        Object finger = StorageUtils.getPreference(defaultVal, "FingerLogin", Boolean.class, context);
        return (boolean) finger;
    }

    /**
     * Writes the same FingerLogin key that isFingerLoginEnabled reads.
     */
    public void saveFingerLoginEnabled(Context context, boolean enabled) {
        StorageUtils.putPreference(enabled, "FingerLogin", context);
    }

    /**
     * Set through setFingerLoginOn and read by isFingerLoginReady.
     */
    private boolean mLoginFingerStarted = false;

    public void setFingerLoginOn(boolean on) {
        mLoginFingerStarted = on;
    }

    /**
     * Ready needs a non-empty session status text and the flag set through setFingerLoginOn; a
     * null or empty text gives false whatever the flag holds.
     */
    public boolean isFingerLoginReady(Context context) {
        String statusText = CommHelper.getInstance().getStatusText();
        if (TextUtils.isEmpty(statusText)) return false;
        return mLoginFingerStarted;
    }
}
