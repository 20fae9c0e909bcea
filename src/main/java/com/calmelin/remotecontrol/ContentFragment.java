/*
 * Fragment hosted by MainActivity that inflates the content_fragment layout into a RelativeLayout
 * and otherwise only logs its lifecycle steps. Its page binding, background and rotation hooks
 * have empty bodies, so callers can invoke them without any effect.
 */
package com.calmelin.remotecontrol;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmelin.remotecontrol.theme.ThemeManager;

public class ContentFragment extends Fragment {
    private final String TAG = "ContentFragment";
    /**
     * Always true, so every lifecycle method writes a log line under TAG.
     */
    private final boolean DEBUG = true;
    private ThemeManager mThemeManager;
    private RelativeLayout mParentViewGroup;

    /**
     * Set by a cast in onCreate, so the host activity must be a MainActivity or onCreate throws
     * ClassCastException.
     */
    private MainActivity mCtrlActivity;

    private boolean isBindView = false;

    public void bindViewToPage(int fillstyle, int line, int skinstyle) {
    }

    public void setBackground(Drawable bg, int Screen_Free, int operation_position) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreate");
        mCtrlActivity = (MainActivity) getActivity();
        mThemeManager = ThemeManager.getInstance(mCtrlActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (DEBUG) Log.d(TAG, "onCreateView");

        // Inflated with attach set to false because the fragment manager adds the returned view;
        // the layout root must be a RelativeLayout or the cast fails.
        mParentViewGroup = (RelativeLayout) inflater.inflate(R.layout.content_fragment, container, false);

        return mParentViewGroup;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) Log.d(TAG, "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.d(TAG, "onDestroy");
    }

    public void UpdateRotateOrientation(int rotateOrientation) {
    }

}
