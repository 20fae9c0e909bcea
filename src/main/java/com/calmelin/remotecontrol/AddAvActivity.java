/*
 * Lists the AV entries held by the shared CommHelper as rows of an AddItemAdapter, followed by a
 * placeholder row with id -1 for adding one. A tap opens AddAvCpActivity for that row, and the
 * result returned from it either renames the row or removes it and appends a row for the new
 * entry. A long press leads through a bottom sheet and a confirm dialog to a delete request, whose
 * reply arrives on HandleDelAvResult. Adapter row i and CommHelper.avList entry i describe the
 * same AV, so the code edits both lists together and looks rows up by position in either.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.popover.PopoverController;
import app.comm.AvDeleteListener;
import app.comm.CommHelper;
import app.comm.EvviDexListener;
import app.evvidex.frame.AvCp;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registers itself with the CommHelper singleton as device listener, with INTERFACE_AV_DELETE, in
 * onCreate, onStart and onActivityResult, and detaches in onDestroy; the EvviDex callbacks do
 * nothing.
 */
public class AddAvActivity extends AppCompatActivity
		implements
		View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		AddItemAdapter.OnItemClickListener,
		AddItemAdapter.OnItemLongClickListener,
        AvDeleteListener,
		EvviDexListener,
		PopoverController.OnPopoverItemClickListener{

	private static final String TAG = "AddAvActivity";
    private static final boolean DEBUG = false;

	@BindView(R.id.refresh_layout)
	SwipeRefreshLayout	mRefreshLayout;
	@BindView(R.id.recycler_view)
	RecyclerView         mRecyclerView;
	@BindView(R.id.tool_bar)
	RelativeLayout mToolBar;
	@BindView(R.id.goback)
	Button mBtnGoback;
	@BindView(R.id.title)
	TextView mTxtViewTitle;
	@BindView(R.id.menu)
	Button mBtnMenu;

    /**
     * Adapter row of the delete in flight: DeleteConfirmListener sets it just before calling
     * editAv, and HandleDelAvResult removes that row on success; onCreate starts it at -1.
     */
    int		mAvSelectIndex;
    CommHelper mCommHelper;
	private PopoverController mPopover;
    
	private ArrayList<AvCp> mAvCpList;
	private AddItemAdapter mAvListAdapter;
    /**
     * Holds the same list object as mCommHelper.avList, since it is assigned and not copied, and
     * onActivityResult reassigns it after each change.
     */
    private ArrayList<AvCp> avCpList;
	private final byte STATE_UPDATE_FIRMWARE = 1;
	private final byte STATE_HOST_RENAME = 2;
	private final byte STATE_SCAN_LOCALGWCP = 3;
	/**
	 * Non-null exactly while this activity holds the lock; acquireCpuWakeLock and releaseCpuLock
	 * keep that rule.
	 */
	private PowerManager.WakeLock sCpuWakeLock;

	/**
	 * True while HandleDelAvResult's posted runnable is editing the lists; onDestroy spins until
	 * it is false again.
	 */
	private boolean IsOnUiThread;

	private void acquireCpuWakeLock(Context context) {

		// Returns early while a lock is held, so repeated calls never stack acquisitions.
		if (sCpuWakeLock != null) {
			return;
		}

		Log.d(TAG, "WakeLock." + "acquire");
		sCpuWakeLock = createPartialWakeLock(context);
		// The timeout is in milliseconds: 700000 ms is 700 seconds, about 11.7 minutes, after
		// which the system drops the lock even if releaseCpuLock is never called.
		sCpuWakeLock.acquire(700000L);
	}

	private PowerManager.WakeLock createPartialWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, as well as the CPU while it is held.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"scr_on:scron");
		return wakeLock;
	}


    /**
     * Title and message are string resource ids; the "no" button has no listener and only closes
     * the dialog, so only "yes" runs the given listener.
     */
    final void
	showDeleteDialog(int title, int msg, DialogView.ButtonListener listener)
    {
	    DialogView dialog = new DialogView();
	    dialog.setButton(getResources().getString(R.string.no), null,
			    getResources().getString(R.string.yes), listener);
	    dialog.showDialog(this, getResources().getString(title), getResources().getString(msg));
    }

    private void showOperaDialog(final int position)
	{
		// The placeholder row carries id -1, so a long press on it opens no menu.
		final int av_id = mAvListAdapter.getItem(position).id;
		if (av_id == -1) {
			return;
		}
		// Indexes avList by adapter position, relying on row i matching avList entry i.
		AvCp av = mCommHelper.avList.get(position);
		if (av == null) {
			return;
		}

		// Item order matters: OperaDialogListener treats index 0 as delete.
		ArrayList<String> items = new ArrayList<String>(Arrays.asList(
				getResources().getString(R.string.delete),
				getResources().getString(R.string.cancel)
		));

		ListBottomSheet.show(this, items, new OperaDialogListener(this, position, av_id));
	}

    @Override
    public void HandleDelAvResult(short ret, byte av_id) {
    	Log.d(TAG, "avstep_D_2_    " + mAvSelectIndex);


		// All work is posted with runOnUiThread, so the toasts and list edits happen on the main
		// thread whichever thread delivers the reply.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// onDestroy nulls mCommHelper, so a reply that lands after the activity is torn
				// down is dropped here.
				if (mCommHelper == null) {
					return;
				}

				IsOnUiThread = true;

				// ret -1 reports a timeout and shows two toasts, 0 means success, and any other
				// value shows the plain failure toast.
				switch (ret) {
					case -1:
						Toast.makeText(AddAvActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
						Toast.makeText(AddAvActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
						break;

					case 0:
						Log.d(TAG, "avstep_D_ user_id " + mCommHelper.avList.get(mAvSelectIndex).userId +
								" av_id"+  (int) mCommHelper.avList.get(mAvSelectIndex).avId);
						// The adapter row and the CommHelper entry are removed at the same index,
						// so the two lists stay aligned for later position lookups.
						mAvListAdapter.removeItem(mAvSelectIndex);
						mCommHelper.removeAvCp(mAvSelectIndex);
						Log.d(TAG, "avstep_D_2_3  user_id ");
						break;

					default:
						Toast.makeText(AddAvActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
						break;
				}

				IsOnUiThread = false;

			}
		});
    }

	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "av step_S_3_ ");

        // Re-registers this activity with the CommHelper singleton before looking at the result,
        // as onCreate and onStart do.
        mCommHelper = CommHelper.getInstance();
	    mCommHelper.setInterfaceType(CommHelper.INTERFACE_AV_DELETE);
	    mCommHelper.setDeviceListener(this);
		if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "av step_S_3_0 ");
		}
        else {
		    byte av_id;
			boolean isNew;

		    // Only result code 52 changes the list; RESULT_CANCELED and any other code leave it as
		    // it was.
		    switch (resultCode) {

			    case 52:
				    if (data != null) {
					    // A missing AV_ID extra gives -1 and a missing NEW_AV_ID gives false,
					    // which takes the rename branch below if a row matches.
					    av_id = data.getByteExtra("AV_ID", (byte) -1);
					    isNew = data.getBooleanExtra("NEW_AV_ID", false);
					    AvCp av = mCommHelper.findAv(mCommHelper.getStatusLong(), av_id);
					    Log.d(TAG, "av step_S_3_1: " + (int) av_id);
					    if (av != null) {

						    // Walks the rows to find the one whose avList entry has the returned
						    // id, and the break below stops at the first match.
						    for (int i = 0; i < mAvListAdapter.getItemCount(); i++){
							    if (mCommHelper.avList.get(i).avId == av_id){
								    // For a new entry the matched row is removed, then a row for
								    // the AV and a fresh add placeholder with id -1 are appended;
								    // otherwise only row i's title changes.
								    if (isNew){
									    mAvListAdapter.removeItem(i);
									    String deviceImage = String.format("%s_0", "dev41_camera");
									    DeviceInfo deviceInfo = new DeviceInfo(av.avId,
											    deviceImage,
											    CommonUtils.bytesToString(av.name),
											    "",
											    getResources().getColor(R.color.gray),
											    true);
									    mAvListAdapter.addItem(deviceInfo);
									    deviceInfo = new DeviceInfo(-1,
											    "ic_menu_white",
											    getResources().getString(R.string.add_av),
											    "",
											    getResources().getColor(R.color.gray),
											    true);
									    mAvListAdapter.addItem(deviceInfo);
								    }
								    else {
									    mAvListAdapter.setItemTitle(i, CommonUtils.bytesToString(av.name));
								    }
								    avCpList = mCommHelper.avList;
								    break;
							    }
						    }
					    }
				    }
				    break;
			    default:
				    break;
		    }
        }
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// Going back clears a pending REFRESH action and reports RESULT_CANCELED with
			// DATA_RESULT false; onKeyDown repeats these steps for the back key.
			if (mCommHelper.operaAction == OperaAction.OPERAACTION_REFRESH)
				mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
			Intent intent = new Intent();
			intent.putExtra("DATA_RESULT", false);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		default:
			break;
		}
	}

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
	    IsOnUiThread = false;
        setContentView(R.layout.refresh_recycleview_layout);
        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);

	    ButterKnife.bind(this);
		mToolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
	    ViewGroup.LayoutParams param = mToolBar.getLayoutParams();
	    // The toolbar height is the status bar height plus toolbar_hei, e.g. a 24 px status bar
	    // and a 56 px toolbar_hei give 80 px.
	    param.height = ScreenUtils.getStatusBarHeight(this) +
			    (int) getResources().getDimension(R.dimen.toolbar_hei);
	    mToolBar.setLayoutParams(param);
	    mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
	    mBtnGoback.setOnClickListener(this);
		mPopover = new PopoverController(this, this);
		mPopover.setBackgroundColor(getResources().getColor(R.color.popover));
	    mBtnMenu.setBackgroundResource(R.drawable.ic_add_black);
	    // The menu button is GONE here, so its click and long-click handlers below act only if
	    // something makes it visible again.
	    mBtnMenu.setVisibility(View.GONE);
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v)
	        {
		        // A second tap closes an open popover instead of opening another.
		        if (mPopover.isShowing())
			        mPopover.dismissPopover();
				else {
			        Point point;
			        int orientation = getResources().getConfiguration().orientation;
			        Rect rect = ScreenUtils.getViewRect(AddAvActivity.this, v);
			        // In landscape the popover points at the button's left edge, vertically
			        // centred; in portrait it points at its horizontal centre, 45 dp below its
			        // top.
			        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				        point = new Point(rect.left, rect.centerY());
			        }
			        else {
				        point = new Point(rect.centerX(),
						        rect.top + ScreenUtils.dpToPx(45, AddAvActivity.this.getResources()));
			        }
			        ArrayList<String> items = new ArrayList<String>();
			        items.add(getResources().getString(R.string.add_gateway));
			        mPopover.showAtPoint(point,
					        2,
					        items, (ViewGroup) mToolBar.getParent());
				}
	        }
        });
        String build = getResources().getString(R.string.soft_flag);
        // The long press that sets the UPDATE action and starts scanIpRange is wired only when the
        // soft_flag string contains "production" or "beta".
        if (build.contains("production") ||
		        build.contains("beta")) {
	        mBtnMenu.setOnLongClickListener(new View.OnLongClickListener() {
		        @Override
		        public boolean onLongClick(View v)
		        {
			        mCommHelper.operaAction = OperaAction.OPERAACTION_UPDATE;
			        ArrayList<DeviceInfo> deviceInfoArrayList = new ArrayList<>();
			        mCommHelper.scanIpRange(1);
			        return true;
		        }
	        });
        }
        mTxtViewTitle.setText(R.string.av_manage);

	    mCommHelper = CommHelper.getInstance();
	    mCommHelper.setInterfaceType(CommHelper.INTERFACE_AV_DELETE);
	    mCommHelper.setDeviceListener(this);
	    // Asks for the AV list of the current user and gateway; the rows below are built from
	    // avList as it stands right after this call returns.
	    mCommHelper.requestAvList(mCommHelper.getCurrentUser(), mCommHelper.getCurrentGateway());
	    avCpList = mCommHelper.avList;
	    mAvSelectIndex = -1;
	    ArrayList<DeviceInfo> forListArrayList = new ArrayList<DeviceInfo>();
	    short index;
	    // index is a short, recast after each increment; each avList entry becomes one row titled
	    // with its decoded name.
	    for (index = 0; index < avCpList.size(); index = (short) (index + 1)) {
            String description = CommonUtils.bytesToString(avCpList.get(index).name);
			String imageName = String.format("%s_0", "dev40_mcmd");
            Log.d(TAG, "avstep_SA_ " + (int) avCpList.get(index).avId);
            Log.d(TAG, "avstep_SAA_ " + (int) mCommHelper.avList.get(index).avId);
            DeviceInfo deviceInfo = new DeviceInfo(avCpList.get(index).avId,
            imageName,
		            description,
		            "",
		            getResources().getColor(R.color.gray),
		            true);
            forListArrayList.add(deviceInfo);
        }

	    String text = this.getResources().getString(R.string.add_av);
        DeviceInfo deviceInfo = new DeviceInfo(-1,
        "ic_menu_white",
		        text,
		        "",
		        getResources().getColor(R.color.gray),
		        true); //占个位置，add av 是+号
        forListArrayList.add(deviceInfo);

	    // From here adapter row i matches avList entry i, and the last row is the placeholder.
	    mAvListAdapter = new AddItemAdapter(this, false, forListArrayList);
	    mAvListAdapter.setOnItemClickListener(this);
	    mAvListAdapter.setOnItemLongClickListener(this);

	    final LinearLayoutManager layoutManager = new LinearLayoutManager(this,
			    LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mAvListAdapter);
		mRefreshLayout.setColorSchemeColors(Color.GREEN);
		// Pull-to-refresh is switched off, and onRefresh only stops the spinner.
		mRefreshLayout.setEnabled(false);
		mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {

	    while (IsOnUiThread){

	    }

        super.onDestroy();
        // Detaching the listener stops further CommHelper callbacks into this activity, and the
        // null mCommHelper makes any still-queued delete runnable return early.
        if (mCommHelper != null) {
            mCommHelper.setDeviceListener(null);
	        mCommHelper = null;
        }
    }

	@Override
	public void onEvviDexFailed()
	{
	}

	@Override
	public void onEvviDexSuccess(String ip, String bd)
	{
	}

	@Override
	public void onItemClick(View view, int position) {

		Intent intent = new Intent();
		// The placeholder row sends -1 as AV_ID, any other row its AV id; the reply is acted on
		// only when its result code is also 52.
		intent.putExtra("AV_ID", mAvListAdapter.getItem(position).id);
		intent.setClass(AddAvActivity.this, AddAvCpActivity.class);
		startActivityForResult(intent, 52);
	}


	@Override
	public void onItemLongClick(View view, int position)
	{
		showOperaDialog(position);

		Log.d(TAG, "avstep_D_6_1  ");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the refresh spinner shows, back is not handled here and the activity stays
			// open.
			if (mRefreshLayout.isRefreshing()) {
				return false;
			}
			if (mCommHelper.operaAction == OperaAction.OPERAACTION_REFRESH)
				mCommHelper.operaAction = OperaAction.OPERAACTION_NONE;
			Intent intent = new Intent();
			intent.putExtra("DATA_RESULT", false);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh()
	{
		mRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onStart() {
	super.onStart();

	// Re-registers on every start, so this activity is the CommHelper listener again after
	// returning from another screen.
	mCommHelper = CommHelper.getInstance();
	mCommHelper.setInterfaceType(CommHelper.INTERFACE_AV_DELETE);
	mCommHelper.setDeviceListener(this);
	}
  
	@Override
	protected void onStop() {
		super.onStop();
		// Writes out FileLogger's pending output when the activity leaves the screen.
		FileLogger.flush();
	}

	@Override
	public void popViewItemClicked(int index)
	{
		FileLogger.logDebug(TAG, "mylogin3");
		// The clicked index is ignored: any popover item re-requests the AV list for the current
		// user and gateway.
		mCommHelper.requestAvList(mCommHelper.getCurrentUser(), mCommHelper.getCurrentGateway());
		mCommHelper.runDelayed(1500);
	}

	public void releaseCpuLock() {
		// The field is cleared after release, so a later acquireCpuWakeLock call creates and
		// acquires a new lock.
		if (sCpuWakeLock != null) {
			Log.d(TAG, "WakeLock." + "release");
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
