/*
 * Shows the macro command list held by the shared CommHelper and lets the user open, edit and
 * delete entries. onCreate queries the list and builds one adapter row per record, followed by an
 * add placeholder with id -1, so adapter position i matches mcmdList index i. Clicks start
 * AddMcmdCpActivity, and its result renames a row or rebuilds the list tail. Long clicks lead
 * through a bottom sheet and a confirm dialog to editMcmd; the reply arrives in
 * HandleDelMcmdResult, which removes the row at mMcmdSelectIndex. onCreate, onStart and
 * onActivityResult each register this activity as CommHelper's fifth listener under the MCMD
 * interface type.
 */
package com.calmelin.remotecontrol;

import android.app.Dialog;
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

import app.expression.DebugFlags;
import app.comm.CommHelper;
import app.comm.McmdDeleteListener;
import app.evvidex.frame.Record;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calmelin.communicator.parameters.DeviceInfo;
import com.calmelin.communicator.parameters.OperaAction;
import com.calmelin.widget.dialog.DialogView;
import com.calmelin.widget.dialog.ListBottomSheet;
import com.calmelin.widget.popover.PopoverController;

import java.util.ArrayList;
import java.util.Arrays;

public class AddMcmdActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AddItemAdapter.OnItemClickListener, AddItemAdapter.OnItemLongClickListener, McmdDeleteListener, PopoverController.OnPopoverItemClickListener {

    private static final String TAG = "AddMcmdActivity" ;
	static final boolean DEBUG= DebugFlags.DEBUG;
    private final byte STATE_UPDATE_FIRMWARE = 1;
    private final byte STATE_HOST_RENAME = 2;
    private final byte STATE_SCAN_LOCALGWCP = 3;
	 /**
	  * True only while the UI-thread runnable posted by HandleDelMcmdResult is running; onDestroy
	  * spins until it is false again.
	  */
	 private boolean IsOnUiThread;
	 private PopoverController mPopover = null;
	@BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;
	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
 	private AddItemAdapter mMcmdListAdapter;
     CommHelper mCommHelper;
     /**
      * Row index of the command whose delete is pending. It is -1 from onCreate until
      * DeleteConfirmListener sets it, and HandleDelMcmdResult reads it when the reply arrives.
      */
     int mMcmdSelectIndex;
 	/**
 	 * Holds the same list object as mCommHelper.mcmdList; it is assigned again after each matching
 	 * editor result.
 	 */
 	private ArrayList<Record> mcmdCpList= null;
	 /**
	  * Record looked up for the id returned by the editor; onActivityResult stops early when it is
	  * null.
	  */
	 private Record mMcmdCp;
  @BindView(R.id.tool_bar) RelativeLayout mToolBar;	
	@BindView(R.id.goback) Button mBtnGoback;
	@BindView(R.id.menu) Button mBtnMenu;
	@BindView(R.id.title) TextView mTxtViewTitle;
     /**
      * Non-null only between acquireCpuWakeLock and releaseCpuLock; null means no lock is held.
      */
     private PowerManager.WakeLock sCpuWakeLock; 
      
     /**
      * Returns early while a lock is held, so repeated calls never take a second lock. The lock
      * ends by itself after 700000 ms, that is 700 seconds, if releaseCpuLock is not called first.
      */
     private void  acquireCpuWakeLock(Context context) {
         if (sCpuWakeLock != null) {
             return;
         }
         Log.d(TAG, "WakeLock.acquire");
         sCpuWakeLock = createPartialWakeLock(context);
         sCpuWakeLock.acquire(700000);
     }
 	 /**
 	  * Builds a screen-dim wake lock from the system PowerManager; the caller must acquire it.
 	  */
 	 private PowerManager.WakeLock createPartialWakeLock(Context context) {
 	     PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
 	     PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "scr_on:scron");
 	     return wakeLock;
 	 }
 	 	     
     /**
      * Shows a yes/no dialog from the given string resources. The null listener goes with the no
      * label, so only yes runs the supplied listener.
      */
     final void showDeleteDialog(int titleId, int msgId,DialogView.ButtonListener listener){
 		 
 		 	String cancel= this.getResources().getString(R.string.no);
 			String done= this.getResources().getString(R.string.yes);
 		 
 		 	DialogView dialog = new DialogView();
 		 	dialog.setButton(cancel, null, done,listener);
 		 	
 		 	String title=this.getResources().getString(titleId);
 		 	String msg=this.getResources().getString(msgId);
 		 	dialog.showDialog(this,title, msg);
 		 	
 		}
 
 	 
		/**
		 * Offers delete only for real rows the current user owns. It returns silently for a
		 * position outside mcmdList, for id -1, for a stamp different from getStatusLong() and for
		 * a null record. Example: with three records, position 3 is the placeholder and the first
		 * check rejects it.
		 */
		private void showOperaDialog(int position){
			if(position<0 || position>=mCommHelper.mcmdList.size()){
				return ;
			}
			int mcmd_id= mMcmdListAdapter.getItem(position).id;
			if(mcmd_id== -1){
				return;
			}
			/*判断设备用户ID是否与用户身份ID匹配*/
			if (mcmdCpList.get(position).stamp!= mCommHelper.getStatusLong()){
				return;
			}
					
			Record mcmdPara=mCommHelper.mcmdList.get(position);
			if(mcmdPara==null){
				return;
			}
			// Index 0 is delete and index 1 is cancel; OperaDialogListener depends on this order.
			ArrayList<String>  oplist= new ArrayList<>(Arrays.asList(this.getResources().getString(R.string.delete), this.getResources().getString(R.string.cancel)));
			ListBottomSheet.show(this, oplist, new OperaDialogListener(this, position,mcmd_id,mcmdPara));

		 }
                   
     
     /**
      * Receives the delete reply and posts its handling to the UI thread, since Android views and
      * toasts must be used there. The runnable returns early once onDestroy has cleared
      * mCommHelper.
      */
     @Override
	 public void HandleDelMcmdResult(final short reason, final byte userId) {
 		Log.d(TAG, "mcmdstep_D_2_0    "+mMcmdSelectIndex);

		this.runOnUiThread(new Runnable() {
 			
			@Override
			public void run() {
				if (mCommHelper == null) {
					return;
				}
				IsOnUiThread=true;
 				switch(reason){
				// A timeout (-1) has no break, so it shows the timeout toast and then the failure
				// toast; any other nonzero reason shows only the failure toast.
				case -1:
					Toast.makeText(AddMcmdActivity.this, R.string.cmd_timeout, Toast.LENGTH_SHORT).show();
				default:
 					Toast.makeText(AddMcmdActivity.this, R.string.del_failed, Toast.LENGTH_SHORT).show();
					break;
				// Success removes the same index from the adapter and from CommHelper, which keeps
				// row i and mcmdList entry i aligned. The log line reads the entry before it is
				// removed.
				case 0:
	                 Log.d(TAG,"mcmdstep_D_"    +" user_id "+mCommHelper.mcmdList.get(mMcmdSelectIndex).stamp+" mcmd_id"+(int)mCommHelper.mcmdList.get(mMcmdSelectIndex).mode);
					 mMcmdListAdapter.removeItem(mMcmdSelectIndex); 
					 mCommHelper.removeMcmd(mMcmdSelectIndex);
	                 Log.d(TAG,"mcmdstep_D_2_3"   +"  user_id ");
					break;
				}
				IsOnUiThread=false;
			}
		});

	}
     

	 /**
	  * Handles the editor's reply, which it recognises by resultCode 32, not by requestCode. It
	  * reads MCMD_ID (default -1) and NEW_MCMD_ID and looks the record up with the user's status
	  * value. It then acts on the first row whose record has that mode and the user's stamp.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 Log.d(TAG,"mcmdstep_S_3_ "    );

		 mCommHelper = CommHelper.getInstance();
         mCommHelper.setInterfaceType(CommHelper.INTERFACE_MCMD);
         mCommHelper.setFifthListener(this);


         if (resultCode == RESULT_CANCELED) {
			 Log.d(TAG,"mcmdstep_S_3_0 "    );
		 }
		 else if (resultCode== 32) {
			if(data==null){
				   return ;
			}
		   int cpId=data.getByteExtra("MCMD_ID", (byte) -1);
		   boolean isAdd= data.getBooleanExtra("NEW_MCMD_ID", false);
		   mMcmdCp=mCommHelper.findMcmd(mCommHelper.getStatusLong(),(byte)cpId);
		   if(mMcmdCp==null)
		   {
			   return;
		   }
		   for(int i=0;i<mMcmdListAdapter.getItemCount();i++){
			    /*判断设备用户ID是否与用户身份ID匹配*/
			   	if((mCommHelper.mcmdList.get(i).mode==cpId) &&(mCommHelper.mcmdList.get(i).stamp==mCommHelper.getStatusLong())){

			   		// For a new command, the matched row is removed, and a row for the record and
			   		// a new add placeholder with id -1 are added through addItem.
			   		if(isAdd){
					   mMcmdListAdapter.removeItem(i);
					   String album=String.format("%s_0", "dev40_mcmd");
					   DeviceInfo deviceInfo = new DeviceInfo(mMcmdCp.mode, album,
					   CommonUtils.bytesToString(mMcmdCp.label), "", getResources().getColor(R.color.gray), true);
		   			   mMcmdListAdapter.addItem(deviceInfo);  
		   			
					   DeviceInfo deviceNullInfo = new DeviceInfo(-1, "ic_menu_white",
					   getResources().getString(R.string.add_mcmd), "", getResources().getColor(R.color.gray), true);
					   mMcmdListAdapter.addItem(deviceNullInfo);
			   		}
					else{
	                   // An existing command only has its row title replaced with the decoded
	                   // label.
	                   mMcmdListAdapter.setItemTitle(i,CommonUtils.bytesToString(mMcmdCp.label));
			   		}
					// Takes the list reference again and stops at the first match.
					this.mcmdCpList= mCommHelper.mcmdList;
					break;
				}
		   }

		 }
	 }

	@Override
	public void onClick(View v) {
		if (DEBUG)
			Log.d(TAG, "onclick:" + v.getId());
		switch (v.getId()) {
		case R.id.goback:{
			// Clears a pending refresh action, then finishes with RESULT_CANCELED and DATA_RESULT
			// false, the same result the back key gives.
			if( mCommHelper.operaAction==OperaAction.OPERAACTION_REFRESH){
				  mCommHelper.operaAction=OperaAction.OPERAACTION_NONE;
			}	
    		Intent backIntent = new Intent();
    		backIntent.putExtra("DATA_RESULT", false);
    		AddMcmdActivity.this.setResult(RESULT_CANCELED, backIntent);
    		finish();
			}
			break;
		default: 
			break;
		 
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (DEBUG)
			Log.d(TAG, "McmdActivity_1");
 		IsOnUiThread=false; 
		setContentView(R.layout.refresh_recycleview_layout);
		ScreenUtils.setFullScreen(this, true);
		ScreenUtils.setStatusBarColor(this, R.color.translucent);
		ButterKnife.bind(this);

		 
		 
		 mToolBar.setBackgroundColor(this.getResources().getColor(R.color.toolbar));	
        ViewGroup.LayoutParams lp=mToolBar.getLayoutParams();
 		lp.height = ScreenUtils.getStatusBarHeight(this)+(int)this.getResources().getDimension(R.dimen.toolbar_hei); //加上要增加的状态栏的高度 

		mToolBar.setLayoutParams(lp);

		mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);
		mBtnGoback.setOnClickListener(this);

		mPopover = new PopoverController(this, this);
		mPopover.setBackgroundColor( this.getResources().getColor(R.color.popover));
		
		mBtnMenu.setBackgroundResource(R.drawable.ic_add_black);		
		// The menu button is hidden, though its click and long-click listeners are still installed
		// below.
		mBtnMenu.setVisibility(View.GONE);
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopover.isShowing()) {
					mPopover.dismissPopover();
				} else {
					int orientation=getResources().getConfiguration().orientation;
					Rect rect = ScreenUtils.getViewRect(AddMcmdActivity.this,v);
					Point point;
					
					// Anchors the popover at the button's left edge, centred vertically, in
					// landscape. In portrait it sits at the button's horizontal centre, 45 dp
					// below its top.
					if(orientation==Configuration.ORIENTATION_LANDSCAPE){
						point= new Point(rect.left, rect.centerY());
					}
					else{	
						point= new Point(rect.centerX(),rect.top + ScreenUtils.dpToPx(45, getResources()));
					}
				    ArrayList<String> menu = new ArrayList<>();
				    menu.add(AddMcmdActivity.this.getResources().getString(R.string.add_gateway));
					mPopover.showAtPoint(point, 2,menu,
							(ViewGroup) mToolBar.getParent());
				}
			}
		});
  		if (DEBUG)
			Log.d(TAG, "McmdActivity_2");


		// Production and beta builds: a long press on the menu button starts the firmware update action
		String flag =  AddMcmdActivity.this.getResources().getString(R.string.soft_flag);
		if(flag.contains("production") ||flag.contains("beta") ){
		mBtnMenu.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mCommHelper.operaAction = OperaAction.OPERAACTION_UPDATE;
				ArrayList<String> hintList = new ArrayList<String>();
		        mCommHelper.scanIpRange(1);
				return true;
			}
		});
		}

 		
 		mTxtViewTitle.setText(R.string.mcmd_manage);
 		
 		if (DEBUG)
			Log.d(TAG, "McmdActivity_3");

  		mCommHelper = CommHelper.getInstance();
		mCommHelper.setInterfaceType(CommHelper.INTERFACE_MCMD);
		mCommHelper.setFifthListener(this);		
		// Queries the list and then takes the reference to mcmdList; the rows below are built from
		// whatever the list holds at this point.
		mCommHelper.queryMcmdList(mCommHelper.getStatusBytes(), mCommHelper.getStatusExtra());		
		mcmdCpList=  mCommHelper.mcmdList;
		 mMcmdSelectIndex = -1;
		  if (DEBUG)
				Log.d(TAG, "McmdActivity_4");
		// Init Settings UI and Adapter
		final ArrayList<DeviceInfo> contact = new ArrayList<DeviceInfo>();
		
		// Builds the rows in list order, so adapter position i maps to mcmdList index i. A record
		// whose stamp differs from the user's status value gets false as the last DeviceInfo
		// argument.
		for(short i=0;i<mcmdCpList.size();i++)
		{
			String dest= CommonUtils.bytesToString(mcmdCpList.get(i).label);
			// A null decoded label becomes an empty title.
			if (dest == null) {
				dest = "";
			}
			
			String album=String.format("%s_0", "dev40_mcmd");			
			Log.d(TAG,"mcmdstep_SA_"+" "+mcmdCpList.get(i).mode+"    name_size: "+mcmdCpList.get(i).label.length);	
           /*判断设备用户ID是否与用户身份ID匹配*/
           boolean isselect = (mcmdCpList.get(i).stamp== mCommHelper.getStatusLong());
			DeviceInfo deviceInfo = new DeviceInfo(mcmdCpList.get(i).mode, album,
					dest, "", getResources().getColor(R.color.gray), isselect);
			contact.add(deviceInfo);  
		}
		if (DEBUG)
			Log.d(TAG, "McmdActivity_5");

		// The add placeholder is always last and has id -1; the click handlers use that id to tell
		// it apart from real commands.
		DeviceInfo deviceNullInfo = new DeviceInfo(-1, "ic_menu_white",
				getResources().getString(R.string.add_mcmd), "", getResources().getColor(R.color.gray), true);
		contact.add( deviceNullInfo);
 		mMcmdListAdapter = new AddItemAdapter(this,false, contact);
		mMcmdListAdapter.setOnItemClickListener(AddMcmdActivity.this);
		mMcmdListAdapter.setOnItemLongClickListener(AddMcmdActivity.this);
		
 		if (DEBUG)
			Log.d(TAG, "McmdActivity_6");

		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(mMcmdListAdapter);
		mRefreshLayout.setColorSchemeColors(Color.GREEN);
		// Pull-to-refresh is disabled, and onRefresh only stops the spinner.
		mRefreshLayout.setEnabled(false);
		mRefreshLayout.setOnRefreshListener(this);
		
		
		
	}

	/**
	 * Busy-waits until any running delete-result runnable has finished, then detaches from
	 * CommHelper. Clearing mCommHelper makes runnables posted later return early.
	 */
	@Override
	public void onDestroy() {
		while(IsOnUiThread==true);
 		super.onDestroy();
        if(mCommHelper!=null){
            mCommHelper.setFifthListener(null);
            mCommHelper=null;
         }
	}

	/**
	 * The placeholder row and any position outside mcmdList skip the ownership check and open the
	 * editor with the row's id, which is -1 for the placeholder. A real row whose stamp differs
	 * from getStatusLong() only shows a toast. onActivityResult handles the editor's reply.
	 */
	@Override
	public void onItemClick(View view, int position) {
		if (DEBUG)
			Log.d(TAG, "Click mMcmdListAdapter " + position +" mcmd_id "+ mMcmdListAdapter.getItem(position).id );

		if (mMcmdListAdapter.getItem(position).id ==-1 || position>=mCommHelper.mcmdList.size()){

		   }else
		   if(mCommHelper.mcmdList.get(position).stamp!=mCommHelper.getStatusLong()){
		   Toast.makeText(this, R.string.no_admin_for_mcmd, Toast.LENGTH_SHORT).show();
		   return;
		}
		

			// Open the macro command editor
			Intent intent = new Intent();
            intent.putExtra("MCMD_ID", mMcmdListAdapter.getItem(position).id);

            intent.setClass(this,AddMcmdCpActivity.class);
    		startActivityForResult(intent, 32);
 
	}
	@Override
	public void onItemLongClick(View view, int position) {

		showOperaDialog(position);
		Log.d(TAG,"mcmdstep_D_6_1  "    );


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (DEBUG)
			Log.d(TAG, "onKeyDown, KeyCode:" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back is ignored while the refresh spinner is showing.
			if(mRefreshLayout.isRefreshing()==true){//保护setting processing
                 return false;
			}
			if( mCommHelper.operaAction==OperaAction.OPERAACTION_REFRESH){
				  mCommHelper.operaAction=OperaAction.OPERAACTION_NONE;
			}
    		Intent backIntent = new Intent();
    		backIntent.putExtra("DATA_RESULT", false);
    		AddMcmdActivity.this.setResult(RESULT_CANCELED, backIntent);
            finish();
			return true;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		
    	mRefreshLayout.setRefreshing(false);
	}



	/**
	 * Each start applies the MCMD interface type and this listener again on the shared CommHelper
	 * instance.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mCommHelper = CommHelper.getInstance();
		mCommHelper.setInterfaceType(CommHelper.INTERFACE_MCMD);
		mCommHelper.setFifthListener(this);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
  	   // Flushes the file log each time the activity stops.
  	   FileLogger.flush();
	}

 	  
	/**
	 * fromIdx is ignored because the popover built in onCreate has one entry. The handler queries
	 * the list again with the current status values.
	 */
	@Override
	public void popViewItemClicked(int fromIdx) {	
		   FileLogger.logDebug(TAG,"mylogin3");				
		   mCommHelper.queryMcmdList(mCommHelper.getStatusBytes(), mCommHelper.getStatusExtra());
		   mCommHelper.runDelayed(1500);
	}


	 /**
	  * Releases and clears the lock so acquireCpuWakeLock can take a new one; it does nothing when
	  * no lock is held.
	  */
	 public void releaseCpuLock() { 
	     if (sCpuWakeLock != null) {
	         Log.d(TAG, "WakeLock.release");
	         sCpuWakeLock.release();
	         sCpuWakeLock = null;
	     }
	 } 

 
    /**
     * Runs on the yes button of the delete dialog. It stores the row index first, because
     * HandleDelMcmdResult removes whatever index mMcmdSelectIndex holds when the reply arrives. It
     * then calls editMcmd with code 9, the user's status value, the command id narrowed to a byte,
     * and the record's height.
     */
    private class DeleteConfirmListener  implements DialogView.ButtonListener{

    	 final OperaDialogListener dialogListener;

    	DeleteConfirmListener(OperaDialogListener dialogListener){
    		this.dialogListener=dialogListener;
    	}
    		
 
		@Override
		public void onClick(View v) {
			dialogListener.activity.mMcmdSelectIndex=dialogListener.position;
	        mCommHelper.editMcmd((byte) 9, mCommHelper.getStatusLong(), (byte)dialogListener.mcmd_id, dialogListener.mcmdPara.height);
			if (DEBUG)
				FileLogger.logDebug(TAG, "Delete Mcmd:"+dialogListener.mcmd_id);
		}
 	
    }
    
    
  /**
   * Carries the position, command id and record chosen in showOperaDialog to the bottom sheet
   * callback. Only choice 0, delete, opens the confirm dialog; cancel does nothing.
   */
  private class OperaDialogListener  implements ListBottomSheet.OnItemSelectedListener{

	final    int position;
	final	  int mcmd_id;
	final Record mcmdPara;
	AddMcmdActivity activity;
	OperaDialogListener(AddMcmdActivity activity,int position,int mcmd_id,Record mcmdPara){
		this.activity=activity;
		this.position=position;
		this.mcmd_id=mcmd_id;
		this.mcmdPara=mcmdPara;
	}

	@Override
	public void onItemSelected(Dialog dialog, int position) {
		switch(position){
  		case 0: {
 			activity.showDeleteDialog(R.string.alert,R.string.delete_check_alert,new DeleteConfirmListener(this));                 
            }

			break;
		default:
			break;
		}
	}}

 


}
