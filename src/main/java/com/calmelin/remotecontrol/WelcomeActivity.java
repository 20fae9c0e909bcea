/*
 * Splash screen that shows a cached advertisement image with a skip control and a short countdown,
 * then opens MainActivity with the login details it was started with. Before the countdown runs it
 * reads a stored agree_bit. When no agreement is on file it opens WebViewConfirmActivity with the
 * privacy page; agreeing stores the bit and starts the countdown, and declining finishes the
 * splash. A Handler driven by message 0 ticks once per second, and startCount lets the update
 * dialog from checkUpdate pause and resume it. fetchAdvertise saves the first listed ad image to
 * the cached path for the next start.
 */
package com.calmelin.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdItem;
import app.ads.AdLoader;
import app.ui.ScreenUtils;
import app.update.DownloadApkTask;
import app.update.UpdateChecker;
import app.util.FileLogger;
import app.util.StorageUtils;

import com.calmelin.widget.dialog.DialogView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class WelcomeActivity extends Activity {
    private static final boolean DEBUG = false;
    private static final String TAG = "WelcomeActivity";
    private static final long HOUR = 60 * 60 * 1000;

    /**
     * Seconds left on the countdown; starting at 1, the first tick one second later reaches 0 and
     * opens MainActivity.
     */
    private byte mTimerCount = 1;
    private boolean isNotFirst;
    /**
     * While this is false, handler ticks do nothing and schedule no further tick, which pauses the
     * countdown.
     */
    private boolean startCount = true;

    private Handler mHandler;
    private TextView mTxtSecond;
    LinearLayout mLayoutSkip;
    private WebView mWebView;
    private ImageView mImageViewAd;

    private String mIntent_UserName;
    private String mIntent_PassWord;
    private int mIntent_UserType;
    private AdLoader mAdLoader;


    private void checkUpdate() {
        // Reads the last check time, which is 0 when none is stored, so the first launch always
        // checks.
        long lastCheckTime = (Long) StorageUtils.getPreference(0L, "PRE_CHECK_TIME", Long.class, this);
        int checkHours = 24;
        // Builds whose soft_flag string lacks release check every 4 hours instead of every 24: 24
        // - 20 = 4, so the interval is 4 * 3,600,000 = 14,400,000 ms.
        if (!getResources().getString(R.string.soft_flag).contains("release")) {
            checkHours -= 20;
        }
        long interval = HOUR * checkHours;

        if ((System.currentTimeMillis() - lastCheckTime) > interval) {
            // The time is stored before the check starts, so a check that fails still waits out
            // the full interval.
            StorageUtils.putPreference(System.currentTimeMillis(), "PRE_CHECK_TIME", this);

            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.setListener(new UpdateChecker.UpdateListener() {
                @Override
                public void onStatus(byte code, String s) {
                }

                @Override
                public void onUpdateAvailable(UpdateChecker.VersionInfo versionInfo) {
                    // Pauses the countdown while the update dialog is shown.
                    startCount = false;
                    // Turns literal backslash-n and backslash-r sequences in the description into
                    // real line breaks.
                    final String description = versionInfo.description.replace("\\n", "\n")
                            .replace("\\r", "\r");
                    final String downloadUrl = versionInfo.downloadUrl;
                    DialogView dialogView = DialogView.getDialogView();
                    dialogView.setButton(getString(R.string.confirm), new DialogView.ButtonListener() {
                        @Override
                        public void onClick(View view) {
                            new DownloadApkTask(WelcomeActivity.this, downloadUrl).execute();
                        }
                    }, getString(R.string.cancel), new DialogView.ButtonListener() {
                        @Override
                        public void onClick(View view) {
                            startCount = true;
                            // Cancel resumes with an immediate tick instead of waiting a second.
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                    dialogView.showDialog(WelcomeActivity.this, getString(R.string.new_version_available), description);
                }
            });
            updateChecker.check();
        }
    }

    private void loadLocalHtml(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);
    }

    /**
     * Forwards the login extras under new keys and finishes this activity so back does not return
     * to the splash.
     */
    private void startMainActivity() {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtra("mIntent_UserName", mIntent_UserName);
        intent.putExtra("mIntent_PassWord", mIntent_PassWord);
        intent.putExtra("mIntent_UserType", mIntent_UserType);

        WelcomeActivity.this.startActivity(intent);
        WelcomeActivity.this.finish();
    }

    /**
     * Agreement flags persisted in the PrivacyUser store; any set bit in the low byte counts as
     * agreed, and 0x1 is set when the privacy page returns RESULT_OK.
     */
    private int agree_bit;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FileLogger.logDebug(TAG, "onActivityResult");

        switch (requestCode) {
            case 41:
                // RESULT_OK (-1) comes from the agree button of WebViewConfirmActivity, and
                // RESULT_CANCELED (0) from its left button or the back key; other codes are
                // ignored and the splash keeps waiting.
                if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                    FileLogger.logDebug(TAG, "WebViewConfirmActivity ----------:  ok  " + resultCode);
                    if (resultCode == RESULT_OK) {
                        agree_bit |= 0x1;
                    }
                    // The privacy page is launched only when the stored low byte is 0, so a
                    // decline leaves it 0 and finishes the splash.
                    if ((agree_bit & 0xFF) == 0) {                 // 未同意使用条款与隐私政策
                        finish();
                    } else {
                        StorageUtils.putPreferenceToFile(agree_bit, "agree_bit", "PrivacyUser", this);
                        // Once agreement is saved, the countdown starts with its first tick in one
                        // second.
                        mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //传递过来的数据包
        mIntent_UserName = getIntent().getStringExtra("usersMobile");
        mIntent_PassWord = getIntent().getStringExtra("macToken");
        String type = getIntent().getStringExtra("usersType");
        // A missing or empty usersType leaves the type at 0; any other text must be a decimal int,
        // or parseInt throws.
        if (type != null && !type.isEmpty())
            mIntent_UserType = Integer.parseInt(type);

        //设置状态栏透明
        ScreenUtils.setFullScreen(this, false);

        setContentView(R.layout.activity_welcome);

        mWebView = (WebView) findViewById(R.id.webview_welcome);
        mImageViewAd = (ImageView) findViewById(R.id.imageview_advertise);
        mLayoutSkip = (LinearLayout)findViewById(R.id.layout_skip);
        mLayoutSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTimerCount = 0;
                // Skip sets the count to 0 and sends one tick now in place of the pending one; the
                // decrement takes it to -1, which is not above 0, so MainActivity opens at once
                // unless startCount is false.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }
        });
        mTxtSecond = (TextView) findViewById(R.id.txt_second);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (startCount) {
                    mTimerCount--;
                    if (mTimerCount > 0) {
                        mTxtSecond.setText((int) mTimerCount + "s");
                        mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                    } else {
                        mTxtSecond.setText("0s");
                        startMainActivity();
                    }
                }
                return true;
            }
        });

        isNotFirst = true;
        Boolean isFirst = (Boolean) true;
        if (!isFirst) {
            loadLocalHtml(mWebView, "file:///android_asset/guide/index.html");
            mWebView.setVisibility(View.VISIBLE);
            mImageViewAd.setVisibility(View.GONE);
            mLayoutSkip.setVisibility(View.GONE);
        } else {
            String path = StorageUtils.getRootDir(this) + "/advertise/advertise.png";
            // 广告图加载失败时使用默认图片
            boolean adLoaded = false;
            // Uses the image saved by fetchAdvertise on an earlier start, falling back to
            // login_flash when the file is absent, loading throws, or createFromPath returns null
            // for an undecodable file.
            if (StorageUtils.fileExists(path)) {
                try {
                    Drawable dr = Drawable.createFromPath(path);
                    mImageViewAd.setImageDrawable(dr);
                    adLoaded = dr != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!adLoaded) {
                mImageViewAd.setImageResource(R.drawable.login_flash);
            }
            mTxtSecond.setText((int) mTimerCount + "s");
            // The download replaces the file for the next start; the image shown now was already
            // loaded above.
            fetchAdvertise(path);

            mWebView.setVisibility(View.GONE);
            mImageViewAd.setVisibility(View.VISIBLE);
            mLayoutSkip.setVisibility(View.VISIBLE);
        }

        agree_bit = (int) StorageUtils.getPreferenceFromFile(0, "agree_bit", "PrivacyUser", Integer.class, this);
        // With no agreement on file the countdown is not started here; onActivityResult for
        // request 41 either starts it or finishes the splash.
        if ((agree_bit & 0xFF) == 0) {
            Intent intent = new Intent();
            intent.putExtra("URL_STR", getResources().getString(R.string.privacy_check_url));
            intent.putExtra("MENU_STR", getString(R.string.agree));
            intent.putExtra("GOBACK_STR", getString(R.string.not_use_temporarily));
            intent.setClass(WelcomeActivity.this, WebViewConfirmActivity.class);
            WelcomeActivity.this.startActivityForResult(intent, 41);
        } else {
            mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
        }
        // Runs in both cases; if an update is found, it pauses the countdown.
        checkUpdate();
    }

    /**
     * When the ad list has a newer version, its first image is stored at path for the next start.
     */
    private void fetchAdvertise(final String path) {
        mAdLoader = new AdLoader(this, new AdLoader.Listener() {
            @Override
            public void onResult(boolean success) {
                List<AdItem> ads = mAdLoader.readCachedAds();
                // Nothing is downloaded when the fetch failed or the cached list is empty.
                if (!success || ads.isEmpty()) {
                    return;
                }
                try (InputStream in = new URL(ads.get(0).image).openStream()) {
                    // Creates the advertise directory before copying, then overwrites any older
                    // image at path.
                    new File(path).getParentFile().mkdirs();
                    Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mAdLoader.fetchAds(getString(R.string.advertise_url));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
