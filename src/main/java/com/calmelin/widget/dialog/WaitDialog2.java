/*
 * Shows a full-screen wait dialog with an optional message, using one shared instance tied to a
 * context. getInstance returns that instance, replacing it when a different context asks, and
 * releaseOnDestroy forgets it when its activity is destroyed. setMessage fills the inflated layout
 * and shows the dialog if it is not already showing. Both dismiss and setMessage cast the context
 * to Activity.
 */
package com.calmelin.widget.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelin.widget.LayoutIds;
import com.calmelin.widget.StyleIds;
import com.calmelin.widget.ViewIds;

/**
 * 等待窗口
 * */
public class WaitDialog2 {
	private static WaitDialog2 instance = null;
	private View view;
	private Dialog dialog;

	private Context context;
	private boolean translucent;	//背景是否透明

	public WaitDialog2(Context context, int theme) {
		dialog = new Dialog(context, theme);
		this.context = context;
	}
	
	public static WaitDialog2 getInstance(Context context) {
		if (instance == null) {
			instance = new WaitDialog2(context, StyleIds.waitDialogTheme);
			releaseOnDestroy(instance);
		} else {
			// Contexts are compared by identity: a different context dismisses the old dialog and
			// gets a fresh instance, so only one context's dialog is tracked at a time.
			if (instance.context != context) {
				instance.dismiss();
				instance = new WaitDialog2(context, StyleIds.waitDialogTheme);
				releaseOnDestroy(instance);
			}
		}
		
		return instance;
	}

	private static void releaseOnDestroy(final WaitDialog2 dialog2) {
		// Contexts that are not activities, and activities already destroyed, get no callback, so
		// their instance stays in the static field until another context replaces it.
		if (!(dialog2.context instanceof Activity) || ((Activity) dialog2.context).isDestroyed())
			return;
		final Activity activity = (Activity) dialog2.context;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity a) {
				if (a != activity)
					return;
				// Unregisters itself on the first destroy of that activity and clears the static
				// field only if it still points at this instance, leaving a newer one alone.
				activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				if (instance == dialog2)
					instance = null;
			}
			@Override
			public void onActivityCreated(Activity a, Bundle b) {}
			@Override
			public void onActivityStarted(Activity a) {}
			@Override
			public void onActivityResumed(Activity a) {}
			@Override
			public void onActivityPaused(Activity a) {}
			@Override
			public void onActivityStopped(Activity a) {}
			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		});
	}
	
	public void dismiss() {
		// Posts the dismiss to the UI thread so it can be called from any thread; the catch
		// handles failures such as a context that is not an Activity.
		try {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null)
						dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		if (dialog != null)
			dialog.setOnKeyListener(listener);
	}
	
	public void setMessage(int messageId) {
		setMessage(context.getResources().getString(messageId));
	}
	
	/**
	 * 设置显示的内容
	 */
	public void setMessage(String message) {
		if (dialog != null) {
			// The layout is inflated once and reused, so repeated calls update the same views.
			if (view == null)
				view = ((Activity) context).getLayoutInflater().inflate(LayoutIds.waitDialog, null);

			//view背景颜色设置成为半透明
			if (translucent) {
				RelativeLayout wrap = (RelativeLayout)view.findViewById(ViewIds.waitBackground);
				wrap.setBackgroundColor(0x44FFFFFF);
			}
			
			TextView tv = (TextView)view.findViewById(ViewIds.waitMessage);
			if (message == null || message.equals("")) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(message);
				tv.setVisibility(View.VISIBLE);
			}

			//显示弹出框
			if (!dialog.isShowing()) {
				// Content and window size are set only when the dialog is not showing; otherwise
				// only the message text changes.
				dialog.setContentView(view);
				dialog.show();

				//设置等待窗口大小全屏幕
				Window window = dialog.getWindow();
				// Zero decor padding plus MATCH_PARENT width and height make the window cover the
				// whole screen.
				window.getDecorView().setPadding(0, 0, 0, 0);
	    		WindowManager.LayoutParams lp = window.getAttributes();
	    		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    		window.setAttributes(lp);
				
			}
		}
	}
}
