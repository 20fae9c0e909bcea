/*
 * Shows a web page under a toolbar with two text buttons and reports the user's choice to the
 * caller as the result code. The caller passes the page address, the title and both button labels
 * as extras. The right button returns -1, equal to RESULT_OK, and the left button or the back key
 * returns 0, equal to RESULT_CANCELED; each copies that value into the CONFIRM_ID extra.
 * WelcomeActivity uses this page to ask for agreement to its privacy terms.
 */
package com.calmelin.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.ui.ScreenUtils;

public class WebViewConfirmActivity extends Activity implements View.OnClickListener{
    private static final boolean DEBUG = false;
    private static final String TAG = "WebViewConfirmActivity";

    @BindView(R.id.goback)
    Button mBtnGoback;
    @BindView(R.id.menu)
    Button mBtnMenu;
    @BindView(R.id.title)
    TextView mTxtViewTitle;
    @BindView(R.id.tool_bar)
    RelativeLayout mToolBar;

    private Handler mHandler;
    private WebView mWebView;

    @Override
    public void onClick(View v) {
        Log.d(TAG, "mcmdstep_S_0_ ");
        Intent intent = new Intent();
        int confirmId = 0;
        // Clicks from any view other than the two toolbar buttons return early, leaving the
        // activity open with no result set.
        switch (v.getId()){
            case R.id.goback:                                         // 返回
                confirmId = 0;                                       // 选择左边
                break;
            case R.id.menu:
                confirmId = -1;                                       // 选择右边
                break;
            default:
                return;
        }
        intent.putExtra("CONFIRM_ID", confirmId);
        setResult(confirmId, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        // Any of these extras may be absent and then read as null; the null cases for the two
        // labels are handled below.
        String url = intent.getStringExtra("URL_STR");
        String tittle = intent.getStringExtra("TITTLE_STR");
        String right_str = intent.getStringExtra("MENU_STR");
        String left_str = intent.getStringExtra("GOBACK_STR");

        //设置状态栏透明
        ScreenUtils.setFullScreen(this, false);
        setContentView(R.layout.show_content_layout);

        ButterKnife.bind(this);

        mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = mToolBar.getLayoutParams();
        int height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        params.height = height;
        mToolBar.setLayoutParams(params);

        // With no left label the button keeps the chevron icon; with a label it becomes a
        // transparent, wrap-sized text button at 20 sp.
        if (left_str == null) {
            mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
        } else {
            mBtnGoback.setText(left_str);
            mBtnGoback.setTextSize(20);
            mBtnGoback.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams params2 = mBtnGoback.getLayoutParams();
            params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtnGoback.setLayoutParams(params2);
        }
        mBtnGoback.setOnClickListener(this);                                         // 给返回按钮添加监听器

        mBtnMenu = (Button)findViewById(R.id.menu);
        mBtnMenu.setText(right_str);
        mBtnMenu.setTextColor(getResources().getColor(R.color.green));
        mBtnMenu.setBackgroundColor(Color.TRANSPARENT);
        mBtnMenu.setTextSize(20);
        mBtnMenu.setOnClickListener(this);
        ViewGroup.LayoutParams params1 = mBtnMenu.getLayoutParams();
        params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mBtnMenu.setLayoutParams(params1);
        // A missing right label hides the button with GONE, so the page can then be closed by the
        // left button or by back.
        if (right_str == null) {
            mBtnMenu.setVisibility(View.GONE);
        }

        mTxtViewTitle.setText(tittle);

        mWebView = (WebView) findViewById(R.id.webview_content);
        loadLocalHtml(mWebView, url);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Enables JavaScript, exposes a JsBridge bound to this activity to page scripts under the name
     * android, and sets a plain WebViewClient so links open inside this WebView instead of an
     * outside browser.
     */
    private void loadLocalHtml(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and answered like the left button, with result 0; other keys go to the
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("CONFIRM_ID", 0);
            setResult(0, intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        // The WebView is destroyed and dropped before super.onDestroy; the null check skips this
        // when the view was never created or is already gone.
        if(mWebView != null){
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
