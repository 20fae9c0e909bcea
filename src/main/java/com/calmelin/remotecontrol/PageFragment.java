/*
 * Builds the list of cells for one page of the remote-control screen from the shared CommHelper
 * lists, shows them in a DragRecyclerView through CellAdapter, and turns taps and drags into
 * changes of that shared state. The "PageIndex" argument chooses the content: page 1 lists command
 * entries from mcmdList, page 2 lists cameras from avList, and any other page lists nvList
 * devices, filtered by location name except on page 0. onCreate takes the CommHelper singleton,
 * then onCreateView makes a fresh mCellList and calls bindViewToPage, which rebuilds it through
 * LoadMainUiModel. UpdateGwState and UpdateNvState later patch cells in place. onItemClick
 * dispatches on the cell's order field (0 command, 1 camera, otherwise device), and onItemMove
 * keeps nvList and paramList in on-screen order.
 */
package com.calmelin.remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.evvidex.frame.AbType;
import app.evvidex.frame.AvCp;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.NvPara;
import app.evvidex.frame.Record;
import app.comm.CommHelper;
import app.comm.ProtocolUtil;
import app.util.CommonUtils;
import app.util.PermissionHelper;
import app.util.SoundVibrator;

import com.calmelin.communicator.parameters.NvStateEnum;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.parameters.CellInfo;
import com.calmelin.remotecontrol.CellAdapter.CellViewHolder;
import com.calmelin.remotecontrol.ExtActivity.DisplayExtActivity;
import com.calmelin.remotecontrol.ExtActivity.InfraredExtActivity;
import com.calmelin.remotecontrol.videoclient.CameraManager;
import com.calmelin.widget.IconInfo;
import com.calmelin.widget.dragview.DragRecyclerView;
import com.calmelin.widget.popover.PopoverController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Registered with the DragRecyclerView in bindViewToPage, so taps and drag moves on cells come
 * back through onItemClick and onItemMove.
 */
public class PageFragment extends Fragment implements DragRecyclerView.OnItemActionListener{
	private final static String TAG = "PageFragment";  
	private static final boolean DEBUG = true;
	/**
	 * Shared with mPageAdapter and rebuilt in place. onDestroyView sets it to null, so every
	 * public entry point checks for null first.
	 */
	public ArrayList<CellInfo> mCellList;	
	public CellAdapter mPageAdapter;

	/**
	 * ARGB colours chosen by the state switches below. Each state yields a pair: the first is
	 * stored in a cell's typeCode and the second in its subCode.
	 */
	public static final int mNormalMsgColor = 0xFF5D666B;
	public static final int mNormalNameColor = 0xFF000000;
	public static final int mAlarmColor = 0xFFFF0000;
	public static final int mWarnColor = 0xFFFF6100;
	public static final int mHightLightColor = 0xFF26C3FD;
	public static final int mMsgOfflineColor = 0xFF343434;

	/**
	 * Time of the last accepted or rejected click in milliseconds, used for the 300 ms debounce in
	 * onItemClick.
	 */
	private long mTimeTmp;

	/**
	 * Set in onCreate, which runs before onCreateView, so LoadMainUiModel can always use it while
	 * building the page.
	 */
	private CommHelper mCommHelper;

	private DragRecyclerView mDragScrollContent;

	/**
	 * Refreshed from AppState.getInstance() on each camera tap rather than cached at creation.
	 */
	private AppState mJPLGlobal;
	
	public CameraManager mMyCameras;

	public PageFragment() {
	}

	/**
	 * Appends one CellInfo per shown entry to cl. It returns early with cl partly filled when
	 * cur_page has no name in nameList or an AbType lookup fails; a single missing AbType stops
	 * the rest of the page.
	 */
	private void LoadMainUiModel(byte cur_page,ArrayList<CellInfo> cl)
	{
		String pageName;
		// Checked before any branch, so pages 1 and 2 also need an entry in nameList.
		if(cur_page >= mCommHelper.nameList.size())
			return;
		pageName = mCommHelper.nameList.get(cur_page);
		//加载命令页面
		if(cur_page == 1)
		{
			// Order 0 is the value onItemClick tests to route taps on these cells to command
			// handling.
			final byte mcmdDevStateBasicIndex =  0;//命令页面节点的网关号
			for(short i=0;i < mCommHelper.mcmdList.size();i++)
			{
				final CellInfo mText = new CellInfo();
				mText.order = mcmdDevStateBasicIndex;
				// order, roomId and id together form the key that UpdateNvState matches.
				// onItemClick passes id on as the license id to findMcmd.
				mText.roomId = mCommHelper.mcmdList.get(i).mode;
				mText.id = mCommHelper.mcmdList.get(i).stamp;
				mText.remark = "";
				StateInfo state = new StateInfo();
				int node_color=0;
				int msg_color=0;
				int mcmdstate = 0;
				// Each command cell gets two icons, AbType 25 then 26. onItemClick reads the
				// tapped icon's abId and treats 25 as start and 26 as stop.
				for(byte j = 0 ; j < 2 ; j++)//当前状态索引号
				{
					final IconInfo iconInfo = new IconInfo();
					short ab_id = 0;
					if(j == 0)// 当前状态索引
						ab_id = 25;//先画底图
					else if(j == 1)//再画hint图标
						ab_id = 26;

					iconInfo.abId = ab_id;//图形缓存
					final AbType mAb = mCommHelper.findCpById(ab_id);
					// A missing AbType ends the whole method, not just this cell.
					if(mAb == null)
						return;
					String iconName = "";
					String a_n = CommonUtils.bytesToString(mAb.iconPrefix);
					mcmdstate =mCommHelper.mcmdStates[i];
					// A state of 0 picks suffix "_0" and any other value picks "_3". For example,
					// prefix "icA" with state 2 gives "icA_3".
					int iconStateIndex = (mcmdstate == 0)?0:3;
					iconName = a_n + "_" + iconStateIndex;
					iconInfo.iconName = iconName;//图标名称
					// Falls back to ic0_default with the same suffix when the app has no drawable
					// of that name.
					if(!isImageExit(getActivity(), iconName))
					{
						iconStateIndex = (mcmdstate == 0)?0:3;
						iconName = "ic0_default" + "_" + iconStateIndex;
						iconInfo.iconName = iconName;//图标名称
					}

					// getImageSize returns an empty rectangle when the drawable cannot be loaded,
					// giving a width and height of 0.
					Rect rect = getImageSize(getActivity(),iconName);
					iconInfo.width = rect.width();
					iconInfo.height = rect.height();

					int color = getResources().getColor(R.color.black_light);
					iconInfo.textColor = color;
				  //为1时显示该图标
					iconInfo.showMode = 1;
					iconInfo.state = "";
					iconInfo.name = "";

					mText.icons.add(iconInfo);

					// Only a state of exactly 1 highlights the cell with the start text. Other
					// nonzero values get the "_3" icon but the normal state and no text.
					if(mCommHelper.mcmdStates[i]== 1)
					{
						state.state = NvStateEnum.NVSTATE_HIGHLIGHT;
						state.text = getString(R.string.start);
					}
					else
					{
						state.state = NvStateEnum.NVSTATE_NORMAL;
						state.text = "";
					}
					switch(state.state)
					{
						case NVSTATE_INVALID:
						case NVSTATE_OFFLINE:
							msg_color =  mNormalNameColor;
							node_color = mMsgOfflineColor;
							break;
						case NVSTATE_HIGHLIGHT:
						case NVSTATE_4TH:
							msg_color = mHightLightColor;
							node_color = mNormalMsgColor;
							break;
						case NVSTATE_ALARM:
							msg_color = mAlarmColor;
							node_color = mAlarmColor;
							break;
						case NVSTATE_WARN:
							msg_color = mAlarmColor;
							node_color = mWarnColor;
							break;
						case NVSTATE_NORMAL:
						default:
							msg_color = mNormalNameColor;
							node_color = mNormalMsgColor;
							break;
					}
				}
				mText.iconUrl = CommonUtils.bytesToString(mCommHelper.mcmdList.get(i).label);
				// name holds the node drawable name. UpdateNvState later overwrites it with the
				// name it is given.
				mText.name = String.format("%s%s", "dev40_mcmd", "_0");			
				mText.typeCode = msg_color ;
				mText.location = state.text;
				mText.subCode = node_color;//状态字体颜色
				// A cell is disabled only for the INVALID and OFFLINE states.
				mText.enabled = state.state == NvStateEnum.NVSTATE_INVALID || state.state == NvStateEnum.NVSTATE_OFFLINE? false:true;//是否在线

				cl.add(mText);
			}
		}
		//显示摄像头画面
		else if(cur_page == 2)
		{
			// Built like the command cells, but with order 1 and a single icon of AbType 27.
			// Because id is 0 here, UpdateNvState must be given license id 0 to match a camera
			// cell.
			for(short i=0;i < mCommHelper.avList.size();i++)
			{
				final CellInfo text = new CellInfo();
				text.order = 1;
				text.roomId = mCommHelper.avList.get(i).avId;
				text.id = 0;
                text.remark = "";
				StateInfo state = new StateInfo();
				int mcmdstate = 0;
				int node_color=0;
				int msg_color=0;
				for(byte j =0;j < 1;j++ )
				{
					final IconInfo iconInfo = new IconInfo();
					short ab_id = 0;
					if(j == 0)// 当前状态索引
						ab_id = 27;//先画底图
					else if(j == 1)//再画hint图标
						ab_id = 27;

					iconInfo.abId = ab_id;//图形缓存
					final AbType mAb = mCommHelper.findCpById(ab_id);
					if(mAb == null)
						return;
					String iconName = "";
					String a_n = CommonUtils.bytesToString(mAb.iconPrefix);
					mcmdstate =mCommHelper.avStates[i];
					int iconStateIndex = (mcmdstate == 0)?0:3;
					iconName = a_n + "_" + iconStateIndex;
					iconInfo.iconName = iconName;//图标名称
					if(!isImageExit(getActivity(), iconName))
					{
						iconStateIndex = (mcmdstate == 0)?0:3;
						iconName = "ic0_default" + "_" + iconStateIndex;
						iconInfo.iconName = iconName;//图标名称
					}

					Rect rect = getImageSize(getActivity(),iconName);
					iconInfo.width = rect.width();
					iconInfo.height = rect.height();

					int color = getResources().getColor(R.color.black_light);
					iconInfo.textColor = color;
				  //为1时显示该图标
					iconInfo.showMode = 1;
					iconInfo.state = "";
					iconInfo.name = "";
					text.icons.add(iconInfo);

					if(mCommHelper.avStates[i]== 1)
					{
						state.state= NvStateEnum.NVSTATE_HIGHLIGHT;
						state.text = getString(R.string.start);
					}
					else
					{
						state.state= NvStateEnum.NVSTATE_NORMAL;
						// The normal state sets a single space as text here, where command cells
						// use an empty string.
						state.text = " ";
					}
					switch(state.state)
					{
						case NVSTATE_INVALID:
						case NVSTATE_OFFLINE:
							msg_color =  mNormalNameColor;
							node_color = mMsgOfflineColor;
							break;
						case NVSTATE_HIGHLIGHT:
						case NVSTATE_4TH:
							msg_color = mHightLightColor;
							node_color = mNormalMsgColor;
							break;
						case NVSTATE_ALARM:
							msg_color = mAlarmColor;
							node_color = mAlarmColor;
							break;
						case NVSTATE_WARN:
							msg_color = mAlarmColor;
							node_color = mWarnColor;
							break;
						case NVSTATE_NORMAL:
						default:
							msg_color = mNormalNameColor;
							node_color = mNormalMsgColor;
							break;
					}
				}

				text.iconUrl = CommonUtils.bytesToString(mCommHelper.avList.get(i).name);
				text.name= String.format("%s%s", "dev41_camera", "_0");	
				text.typeCode = msg_color ;
				text.location = state.text;
				text.subCode = node_color; 
				text.enabled = state.state == NvStateEnum.NVSTATE_INVALID || state.state == NvStateEnum.NVSTATE_OFFLINE? false:true;//是否在线

				cl.add(text);
			}
		}
		//按设备能力和功能类型进行自适应画面
		else
		{
			for(short i = 0 ;i < mCommHelper.nvList.size(); i++)
			{
				// A record is skipped when mac bit 0x2000000 is set, when battery is not -1, or
				// when its location differs from this page's name on any page other than 0. Page 0
				// therefore collects every location.
				String device_name = CommonUtils.bytesToString(mCommHelper.nvList.get(i).location);
				//根据页面 功能、区域 过滤出相应的 功能块
				if(
					(mCommHelper.nvList.get(i).mac & 0x2000000L) != 0||
					(!pageName.equals(device_name) && cur_page != 0) ||
					mCommHelper.nvList.get(i).battery != -1
						)
					continue;
				
				// order takes the record's code and roomId its vendor. onItemClick passes these to
				// findNv and indexOfNv as gateway id and device code.
				final CellInfo onesample = new CellInfo();
				onesample.order = mCommHelper.nvList.get(i).code;
				onesample.roomId = mCommHelper.nvList.get(i).vendor;
				onesample.id =0;
				onesample.remark = device_name;
				StateInfo state = new StateInfo();

				// level is the icon count, and thresholds[j] holds the AbType id of icon j, so
				// thresholds needs at least level entries.
				byte icon_count = mCommHelper.nvList.get(i).level;
				for(byte j = 0 ; j < icon_count ;j++)
				{
					final IconInfo iconInfo = new IconInfo();
					iconInfo.abId= mCommHelper.nvList.get(i).thresholds[j];

					String iconName = "";
					final AbType mAb = mCommHelper.findCpById((short) iconInfo.abId);
					if(mAb == null)
						return;
					// paramList is read with the same index as nvList, so the two lists must stay
					// parallel. onItemMove keeps them so. When the entry is null, iconName is not
					// set here.
					ScheduleEntry pParam = mCommHelper.paramList.get(i);
					if(pParam != null)
					{
						final String a_n = CommonUtils.bytesToString(mAb.iconPrefix);
						// The icon suffix follows the parameter's kind: 0 gives "_0" and anything
						// else gives "_3".
						iconName= a_n + "_" + (pParam.kind == 0?0 : 3);
                        iconInfo.iconName = iconName;
						if(!isImageExit(getActivity(), iconName))
						{
							iconName = "ic0_default" + "_" + ((pParam.kind == 0)?0:3);
							iconInfo.iconName = iconName;//图标名称
						}
					}
					// Reads iconInfo.iconName rather than the local variable, so the measured name
					// matches the stored one even when the fallback was taken.
					Rect rect = getImageSize(getActivity(),iconInfo.iconName);
					iconInfo.width = rect.width();
					iconInfo.height = rect.height();

					int color = getResources().getColor(R.color.white);
					iconInfo.textColor = color;
					iconInfo.state = "";
					iconInfo.name = "";
				  //带状态特性的图标不显示
					if((mAb.flags & 0x10000L) != 0)
						iconInfo.showMode = 0;
					else
					{
						// Only shown icons are added to the cell, so the 1-based icon index that
						// onItemClick receives counts visible icons only.
						iconInfo.showMode = 1;
						onesample.icons.add(iconInfo);
					}
				}

				//控制值低8位为0时整体清零
				if(mCommHelper.nvList.get(i).version==14 ||
				   mCommHelper.nvList.get(i).version==26 ||
				   mCommHelper.nvList.get(i).version==63 ){
					// For device versions 14, 26 and 63 a value whose low byte is zero is cleared
					// completely, e.g. 0x1200 becomes 0. This writes into the shared paramList
					// entry before the message is built from it.
					if((mCommHelper.paramList.get(i).end & 0xffL) == 0)
					{
						mCommHelper.paramList.get(i).end = 0;
					}
				}
				// buildNvMessage returns the state and message text for this device from its
				// record and its parameter's kind and end value.
				state = mCommHelper.buildNvMessage(getActivity(),	
						mCommHelper.getNvAt(i),
						mCommHelper.paramList.get(i).kind, 
						mCommHelper.paramList.get(i).end);
                int msg_color;
                int node_color;
                // alarmStateIdx is 0 for normal or offline, 1 for highlight, 2 for warn or alarm
                // and 3 for the fourth state. getDeviceName combines it with the model to name the
                // node drawable.
                int alarmStateIdx;
                switch(state.state)
                {
					case NVSTATE_INVALID:
					case NVSTATE_OFFLINE:
						alarmStateIdx = 0;
						msg_color =  mNormalNameColor;
						node_color = mMsgOfflineColor;
						break;
					case NVSTATE_HIGHLIGHT:
						alarmStateIdx = 1;
						msg_color = mHightLightColor;
						node_color = mNormalMsgColor;
						break;
					case NVSTATE_4TH:
						alarmStateIdx = 3;
						msg_color = mHightLightColor;
						node_color = mNormalMsgColor;
						break;
					case NVSTATE_WARN:
						alarmStateIdx = 2;
						msg_color = mAlarmColor;
						node_color = mWarnColor;
						break;
					case NVSTATE_ALARM:
						alarmStateIdx = 2;
						msg_color = mAlarmColor;
						node_color = mAlarmColor;
						break;
					case NVSTATE_NORMAL:
					default:
						alarmStateIdx = 0;
						msg_color = mNormalNameColor;
						node_color = mNormalMsgColor;
						break;
                }
                onesample.iconUrl = CommonUtils.bytesToString(mCommHelper.nvList.get(i).name);
				onesample.name = mCommHelper.getDeviceName(mCommHelper.getNvAt(i).model,(byte) alarmStateIdx);
				onesample.typeCode = msg_color ;
				onesample.location = state.text;
				onesample.subCode = node_color; 
				onesample.enabled = (state.state == NvStateEnum.NVSTATE_INVALID || state.state == NvStateEnum.NVSTATE_OFFLINE)? false:true;//是否在线
				Log.d(TAG, "LoadMainUiModel,Nv:"+onesample.iconUrl +",msg:"+onesample.location +",online:"+onesample.enabled);
				cl.add(onesample);
			}
		}
	}

	/**
	 * Returns a rectangle at the origin whose right and bottom equal the drawable's intrinsic
	 * width and height. When the name is unknown, getIdentifier returns 0 and getDrawable throws;
	 * the exception is caught and an all-zero rectangle is returned.
	 */
	public static Rect getImageSize(Context context, String name) {
		Rect rect = new Rect(0, 0, 0, 0);
		int image_id = 0;
		Resources res = context.getResources();
		try {
			image_id = res.getIdentifier(name, "drawable",
					context.getPackageName());
			Drawable d = context.getResources().getDrawable(image_id);
			rect.right = d.getIntrinsicWidth();

			rect.bottom = d.getIntrinsicHeight();
		} catch (Exception e) {
			if (DEBUG) e.printStackTrace();
		}
		return rect;

	}
	/**
	 * Scans nvParaList for the first entry with this gwId and nvId whose bits 8–11 equal
	 * cur_state. If bits 16–23 of that entry are 0, the result is [0]; otherwise it is the 15
	 * values 16 to 30. With no match the list is empty. For example, nvData 0x00010300 has mode 3
	 * and flag 1, so mode 3 yields 16..30.
	 */
	private ArrayList<Integer> getTempList(int gwId,short deviceCode,byte cur_state)
	{
		ArrayList<Integer> tempList = new ArrayList<Integer>();
		for(int i =0;i < mCommHelper.nvParaList.size();i++){
			NvPara nv = mCommHelper.nvParaList.get(i);
			if(nv.gwId == gwId && nv.nvId == deviceCode){
				int idx = (int)((nv.nvData>>8) & 0x0f);
				if(cur_state == idx)
				{
					int state_idx = (int)((nv.nvData>>16) & 0xff);
					if(state_idx == 0){
						tempList.add(0);
						return tempList;
					}
					else{
						for(int p = 16 ; p <= 30;p++)
							tempList.add(p);
						return tempList;
					}
				}
			}

		}
		return tempList;
	}
	/**
	 * Computes the new value of the bit field this icon controls in paramList[pos].end, writes it
	 * back into that shared entry and returns it. It returns 0 without any change when pos is
	 * outside either list or the AbType is unknown.
	 */
	private long handleInfraredClicked(int gwId,short deviceCode,short ab_id,int pos) {
		Log.d(TAG,"ZH_AC "+" _1 ");
		if(pos < 0 || pos >= mCommHelper.paramList.size() || pos >= mCommHelper.nvList.size())
			return 0;
		Log.d(TAG,"ZH_AC  _2 ");
		final AbType ab = mCommHelper.findCpById(ab_id);
		if(ab == null)
			return 0;
		Log.d(TAG,"ZH_AC  _3 ");
		ScheduleEntry pParam = mCommHelper.paramList.get(pos);
		//点击前的原始值
		long oldNvData = pParam.end;
		long curnvData = pParam.end;
		DeviceRecord nv = mCommHelper.nvList.get(pos);
		long mask  = CommonUtils.createBitMask(ab.bitOffset, ab.bitLength);

		// Extracts the field this icon controls. For example, a value 0x0A51 with mask 0x0F00
		// and bitOffset 8 gives nvval 0xA.
		long nvval	= (pParam.end & mask)>>ab.bitOffset;

		// The field is clamped into [minValue, maxValue] before any step, so an out-of-range
		// stored value starts from the nearest bound.
		if(nvval < ab.minValue)
			nvval = ab.minValue;
		else if(nvval > ab.maxValue)
			nvval = ab.maxValue;

		// AbType 507 toggles the field between 0 and 1. Any nonzero clamped value becomes 0.
		if(ab_id == 507)//开关
		{
			if(nvval==0)
				nvval = 1;
			else
				nvval = 0;
		}
		//降温
		else if(ab_id == 503)
		{
			// With mac bit 4 set, the value steps down by 1, floored at minValue. Otherwise the
			// allowed values come from getTempList for the mode held in bits 8–11.
			if((nv.mac & 4L) > 0)
			{
				nvval -= 1;
				if(nvval < ab.minValue)
					nvval = ab.minValue;
			}
			else
			{
				//计算当前的工作模式
				int cur_state = (int) ((pParam.end >>  8) & 0x0f);
				ArrayList<Integer> tempList = getTempList(gwId,deviceCode,(byte) cur_state);
				//只有 当前一个温度 时
				if(tempList.size() <= 1)
				{
					// A one-entry list forces that entry and an empty list forces 0, whatever the
					// current value is.
					if(tempList.size() == 1)
						nvval = tempList.get(0);
					else
						nvval = 0;
				}
				else{
					//取比当前值小的最大温度
					int bigger_num = 0;
					// Picks the largest entry below the current value. With list 16..30, a value
					// of 20 becomes 19, and 16 stays 16 because no entry is smaller.
					byte limit_temp = -1;
					for(Integer temp : tempList ){
						if(nvval > temp.byteValue()){
							bigger_num++;
							if(limit_temp == -1 || limit_temp < temp.byteValue())
								limit_temp = temp.byteValue();
						}
					}
					if(bigger_num != 0)
						nvval = limit_temp;
				}
				Log.d(TAG, "iconInfo TEMPDEC "+" nvdata: "+nvval);
			}
		}
		//升温
		else if(ab_id == 502)
		{
			// With mac bit 4 set, the value steps up by 1, capped at maxValue. Otherwise it steps
			// through the list of allowed values.
			if((nv.mac & 4L) > 0)
			{
				nvval += 1;
				if(nvval > ab.maxValue)
					nvval = ab.maxValue;
			}
			else
			{
				//计算当前的工作模式
				int cur_state = (int) ((curnvData >>  8) & 0x0f);
				ArrayList<Integer> tempList = getTempList(gwId,deviceCode,(byte) cur_state);
				//只有 当前一个温度 时
				if(tempList.size() <= 1)
				{
					if(tempList.size() == 1)
						nvval = tempList.get(0);
					else
						nvval = 0;
				}
				else{
					//取比当前值大的最小温度
					int bigger_num = 0;
					// Picks the smallest entry above the current value. With list 16..30, a value
					// of 20 becomes 21, and 30 stays 30.
					byte limit_temp = -1;
					for(Integer temp : tempList ){
						if(nvval < temp.byteValue()){
							bigger_num++;
							if(limit_temp == -1 || limit_temp > temp.byteValue())
								limit_temp = temp.byteValue();
						}
					}
					if(bigger_num != 0)
						nvval = limit_temp;
				}
				Log.d(TAG, "iconInfo TEMPINC "+" nvdata: "+nvval);
			}
		}
		else {
			// Any other icon except AbType 627 advances the field by one and wraps from maxValue
			// to minValue. With min 0 and max 3, a value of 3 becomes 0. For 627 the whole value
			// is zeroed, so after the merge below only the clamped field remains.
			if (ab.id != 627)
			{
				// 0xffffff00 is an int literal equal to -256, which sign-extends to a long, so
				// only the low 8 bits are cleared and all higher bits are kept.
				curnvData &= 0xffffff00;//清除低8位
				curnvData |=1;//置位最低位
				nvval += 1;
				if(nvval > ab.maxValue)
					nvval = ab.minValue;
			}
			else
				curnvData = 0;
		}
		// The shifted field replaces the masked bits. It is ORed in without masking again, so
		// minValue and maxValue must fit in the field width.
		nvval  <<= ab.bitOffset;
		curnvData  &=~mask;
		curnvData |= nvval;
		// The shared entry is updated at once, before the caller sends anything, so later reads of
		// paramList already see the new value.
		pParam.end = curnvData;
		 if(nv.version==14 ||
			nv.version==26 || nv.version==63 ){
			//数据发生了变化,包括 工作模式、 类型 变化
			 curnvData = mCommHelper.normalizeNvValue(curnvData);
			 pParam.end = curnvData;
			if( (oldNvData & 0xffffff00) != (curnvData & 0xffffff00)){//更新 到 设备上
			   mCommHelper.paramList.get(pos).end = curnvData;
                 mCommHelper.sendNvUpdate(gwId,deviceCode,curnvData&0xffffff00);
			}
		}
		// onItemClick tests bit 0 of this result to decide between sending it and sending 0.
		return pParam.end;
    }
    /**
     * Returns true only when the name resolves to a drawable that loads. An unknown name gives id
     * 0, getDrawable throws, and the exception leads to false.
     */
    public static boolean isImageExit(Context context, String name)
    {
        Resources res = context.getResources();
        try
        {
            int image_id = res.getIdentifier(name, "drawable", context.getPackageName());
            Drawable d = context.getResources().getDrawable(image_id);
            return true;
        }
        catch (Exception e)
        {
            if (DEBUG)
                e.printStackTrace();
        }
        return false;

    }

	/**
	 * A null av does nothing. Otherwise AvExtActivity is started through the host activity with
	 * request code 53, so the result goes to the activity, not to this fragment.
	 */
	void ExecAvExtActivity(AvCp av)
	{
		if(av == null)
			return;
		if(DEBUG)
			Log.d(TAG, "av _m5  av_id: "+(int) av.avId +"  type:"+CameraManager.cameraType);
		Intent intent = new Intent();
		intent.putExtra("AV_ID",(int) av.avId);
		intent.setClass(this.getActivity(), AvExtActivity.class);
		this.getActivity().startActivityForResult(intent, 53);
		//声音
		SoundVibrator.getInstance(getActivity()).playAudio("switch_2.wav", false);			
	}
	
	
	/**
	 * Every cell whose order equals gwId gets the online or offline message, colour, enabled flag
	 * and icon suffix, "_0" online and "_3" offline. Command cells use order 0 and camera cells
	 * order 1, so those ids also reach them. The whole list is then redrawn.
	 */
	public void UpdateGwState(int gwId,boolean isOnline)
	{
		//更新该网关下所有节点
		Log.d(TAG,"UpdateGwState,GwId:"+gwId+",isOnline:"+isOnline);
		for(int i = 0;mCellList!=null && i < mCellList.size();i++)
		{
			if(mCellList.get(i).order != gwId)
				continue;

			mCellList.get(i).location = isOnline ? "" : getResources().getString(R.string.gateway_offline);
			mCellList.get(i).subCode = isOnline ? mNormalMsgColor : mMsgOfflineColor;
			mCellList.get(i).enabled = isOnline;
			ArrayList<IconInfo> icons = mCellList.get(i).icons;
			for(int j = 0;j < icons.size(); j++)
			{
				String res_name = null ;
				// An AbType that is no longer found falls back to the ic0_default prefix, so every
				// icon still gets a name.
				final AbType mAb = mCommHelper.findCpById((short) icons.get(j).abId );
				if(mAb != null )
					res_name = CommonUtils.bytesToString(mAb.iconPrefix);
				else 
					res_name = "ic0_default";	
				
				IconInfo icon = icons.get(j);
				icon.iconName = isOnline? res_name + "_0":res_name + "_3";
			}

		}
		if(mPageAdapter!=null)
			mPageAdapter.notifyDataSetChanged();

	}
    //更新指定节点的图标与消息
    public int UpdateNvState(int gwId,short NvId,long licenseId,String iconName,int icon_color,String msg,int msg_color)
    {
		// Returns the position of the first cell matching order, roomId and id, or -1 when nothing
		// matches or the view has been destroyed. A null iconName leaves the icon alone and a null
		// msg leaves the message alone.
		if(mCellList == null) {
			Log.d(TAG,"UpdateNvState, index" + (getArguments() != null ? (int) getArguments().getByte("PageIndex") : 0) +
					"CellList is null:" + this);
			return -1;
		}
		Log.d(TAG,"UpdateNvState,GwId:" + gwId + ",NvId:" + NvId + ",IconName:" + iconName + ",Msg:" + msg+",ic_size:"+mCellList.size());
		for(int i = 0;mCellList!=null && i < mCellList.size();i++)
		{
			if((mCellList.get(i).order != gwId) ||
				(mCellList.get(i).roomId != NvId) ||
				(mCellList.get(i).id != licenseId) )
				continue;
			// This is null when the row is not laid out. In that case only the model is changed,
			// and notifyItemChanged further down rebinds the row.
			CellViewHolder holder = (CellViewHolder) mDragScrollContent.findViewHolderForAdapterPosition(i);
			if(iconName != null) {
				mCellList.get(i).name = iconName;
				mCellList.get(i).typeCode = icon_color;
				int resId;
				Drawable drawable = null;
				try {
					resId = getResources().getIdentifier(iconName, "drawable",
							getActivity().getPackageName());
					// An unknown name falls back to dev33_netbox_0. If loading still fails,
					// drawable stays null and is passed on as null.
					if (resId <= 0)
						resId = getResources().getIdentifier("dev33_netbox_0", "drawable",
								getActivity().getPackageName());
					drawable = getResources().getDrawable(resId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (holder != null && holder.mainNode != null) {
					Log.d(TAG, "UpdateNvState, node update");
					holder.mainNode.SetNodeIcon(drawable);
					holder.mainNode.SetTextColor(icon_color);
				}
			}
			if(msg != null) {
				mCellList.get(i).location = msg;
				mCellList.get(i).subCode = msg_color;
				if (holder != null && holder.msgInfo != null) {
					Log.d(TAG, "UpdateNvState, message update");
					holder.msgInfo.setText(msg);
					holder.msgInfo.setTextColor(msg_color);
				}
			}
			//节点不可见时刷新该项
			if(holder == null)
				mPageAdapter.notifyItemChanged(i);
            // Only the first matching cell is updated.
            return i;
		}
		return -1;
	}

	/**
	 * Needs both mCellList and the recycler view; without either it only logs. The list is cleared
	 * and refilled in place, so an existing adapter holding the same list only needs a notify. The
	 * first call after a view is created builds the adapter and wires the listener.
	 */
	public void bindViewToPage() {

		byte cur_page = getArguments()!= null ? getArguments().getByte("PageIndex") : 0;
		if(mCellList == null) {
			Log.d(TAG,  "CellList is null");
			return ;
		}
		if(mDragScrollContent == null){
			Log.d(TAG,  "DragScrollContent is null");
			return ;
		}
		mCellList.clear();
		LoadMainUiModel(cur_page, mCellList);
		if(mPageAdapter == null){
			mPageAdapter = new CellAdapter(getActivity(), mCellList);
			mDragScrollContent.init();
			mDragScrollContent.setListener(this);
			mDragScrollContent.setAdapter(mPageAdapter);
		}
		else
			mPageAdapter.notifyDataSetChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Taken here because bindViewToPage, called from onCreateView, reads it.
		mCommHelper = CommHelper.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.translucent_light));
		mDragScrollContent= (DragRecyclerView) view.findViewById(R.id.drag_scroll_content);
		final byte cur_page = getArguments()!= null ? getArguments().getByte("PageIndex") : 0;
		if(DEBUG)
			Log.d(TAG, "av onCreateView:"+this+",Index:"+cur_page);
		// A fresh list for every view, because onDestroyView sets the previous one to null.
		mCellList = new ArrayList<CellInfo>();

		bindViewToPage();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the list and adapter makes later updates and clicks return early until the view
		// is created again.
		if(mCellList != null){
			mCellList.clear();
			mCellList = null;
			mPageAdapter = null;
		}
		if(DEBUG)
			Log.d(TAG,  "onDestroyView:"+(getArguments()!= null ? getArguments().getByte("PageIndex") : 0));
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved, because each page is rebuilt from CommHelper when its view is
		// created.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder holder, int clicktype, int pos)
	{
		//防止重复点击
		if((System.currentTimeMillis() - mTimeTmp) < 300)
		{
			mTimeTmp = System.currentTimeMillis();
			return;
		}
		mTimeTmp = System.currentTimeMillis();
		if(mCellList == null)
			return;
		if(DEBUG)
			Log.d(TAG,  "onItemClick:"+holder.getLayoutPosition()+",ItemId" +holder.getItemId()+",x:"+clicktype+",y:"+pos);

		CellViewHolder holdTmp = (CellViewHolder) holder;
		int adpPos = holder.getLayoutPosition();
		if(adpPos < 0 || adpPos >= mCellList.size())
			return;
		// findClickedNode gives 0 for the node body and 1..size for an icon. Negative values and
		// values above the icon count fall to the popover branch.
		int icon_index = holdTmp.findClickedNode(clicktype, pos);
		if(DEBUG)
			Log.d(TAG, "CellPos:"+adpPos+",IconIndex:"+icon_index);
		// The cell key is read as gateway id (order), device code (roomId, cut to short) and
		// license id (id).
		int gwId = mCellList.get(adpPos).order;
		short deviceCode = (short)mCellList.get(adpPos).roomId;
		final long licenseId = mCellList.get(adpPos).id;
		if(DEBUG)
			Log.d(TAG, "iconInfo GwId:"+gwId+",NvId:"+deviceCode);
		//点击icon
		if((icon_index > mCellList.get(adpPos).icons.size()) || (icon_index <= 0))
		{
			//点击node 其它位置
			if(icon_index == 0)
			{
				if(DEBUG)
					Log.d(TAG, "iconInfo _4");
				// Camera cells use order 1. If the camera library is not ready, the code shows a
				// hint and then either requests permission or starts initLib, and returns without
				// opening anything, so a later tap is needed.
				if(gwId == 1)
				{
					if(DEBUG)
						Log.d(TAG, "mLibHasInited _1");
					mJPLGlobal = AppState.getInstance();
					MainActivity mainActivity = mJPLGlobal.mainActivity;
					CameraManager cam_manager = mainActivity.mMyCameras;
					if(cam_manager == null||!cam_manager.libInited){
						Toast.makeText(mainActivity, getResources().getString(R.string.call_permissin_hint), Toast.LENGTH_LONG).show();
						if(DEBUG)
							Log.d(TAG, "mLibHasInited _1_1");
						PermissionHelper permissionHelper = new PermissionHelper(mJPLGlobal.mainActivity);
						if (permissionHelper.needsPermission((byte) 4,false)) {
							permissionHelper.requestPermissions(8);
							return;
						}
						mainActivity.mMyCameras.initLib(mainActivity.getApplication());	
						return;
					}
					if(DEBUG)
						Log.d(TAG, "mLibHasInited _2");
					// The av is looked up by the status value and the camera id taken from roomId,
					// cut to a byte.
					ExecAvExtActivity(mCommHelper.findAv(mCommHelper.getStatusLong(), (byte) deviceCode));
					return;
				}
				//点击node 其它位置
				else
				{
					// This leaves gateway 0, the command cells, whose body taps do nothing.
					if(gwId <= 1)
						return;			
					DeviceRecord nv = mCommHelper.findNv(gwId,deviceCode);
					// Devices with icons and a positive state open a detail screen keyed by code
					// and vendor. Version 27 instead sends value 2 directly.
					if((nv != null) && (nv.level >0) && (nv.state > 0)){
						Intent intent = new Intent();
		               intent.putExtra("GwId",nv.code);
		               intent.putExtra("NvId",nv.vendor);
		               switch (nv.version) {

			               case 14:
			               case 15:
			               case 16:
			               case 17:
			               case 18:
			               case 19:
			               case 12:
			               case 21:
			               case 26:
				               intent.setClass(this.getActivity(), InfraredExtActivity.class);
				               this.getActivity().startActivityForResult(intent, 3);
				               break;
                           case 27:
							   mCommHelper.handleNodeClicked(gwId, deviceCode,(long) 2);
							   break;
						   default:
			                  intent.setClass(this.getActivity(), DisplayExtActivity.class);
			                  this.getActivity().startActivityForResult(intent, 3);
			                  break;
		               }
					} 
					else{
						if(nv == null)
							return;
                        // Devices without icons or state act as switches on their current
                        // paramList value.
                        int nvIndex = mCommHelper.indexOfNv(gwId, deviceCode);
						// 逻辑开关型状态
						if (nv.version == 1) {
                            // Version 1 toggles: any nonzero value sends 0, and 0 sends 1.
                            long nvData = 0;
                            nvData = mCommHelper.paramList.get(nvIndex).end;
                            long setNvData = 0;

							if(nvData!=0)
								setNvData=0;
							else
								setNvData=1;
							mCommHelper.handleNodeClicked(gwId, deviceCode, setNvData);

						} else if ((nv.mac & 0x40000L) > 0) {//窗帘  开关型状态
                            long nvData = 0;
                            nvData = mCommHelper.paramList.get(nvIndex).end;
                            long setNvData = 0;
                            long switchKeyValue = 1;
                            // Flips only bit 0. For example, 0x12 is sent as 0x13 and 0x13 as
                            // 0x12.
                            setNvData = nvData ^ switchKeyValue;
                            mCommHelper.handleNodeClicked(gwId, deviceCode, setNvData);

						} else if ((nv.mac & 0x80000L) > 0) {//电器类 开关型
                            long nvData = 0;
                            nvData = mCommHelper.paramList.get(nvIndex).end;
                            long setNvData = 0;
                            long switchKeyValue = 1;
                            // Sets bit 0 only, so 0x12 becomes 0x13 and 0x13 stays 0x13.
                            setNvData = nvData | switchKeyValue;
                            mCommHelper.handleNodeClicked(gwId, deviceCode, setNvData);
                        }
						else
							return;
						
					}
				}	
			}
			else
			{
				// A tap on neither node nor icon only dismisses an open popover. It returns before
				// the click sound.
				FragmentActivity activity = getActivity();
				if(activity instanceof  MainActivity)
				{
					MainActivity mainActivity = (MainActivity) activity;
					if (null != mainActivity) {
						PopoverController mPopover = mainActivity.mPopover;
						if (mPopover.isShowing()) {
							mPopover.dismissPopover();
						}
					}
				}	
				return;
			}
		}
		else 
		{
			if(DEBUG)
            {
                Log.d(TAG, "iconInfo icon_index:"+icon_index+",size:"+mCellList.get(adpPos).icons.size());
            }
			// icon_index is 1-based, which the range test above guarantees here.
			final IconInfo icon = mCellList.get(adpPos).icons.get(icon_index-1);
			// Hidden icons ignore taps and give no sound.
			switch ( icon.showMode) {
				case 0:
					return;
			}

			if(DEBUG)
				Log.d(TAG, "iconInfo _0");
			//命令图标
			if(gwId == 0)
			{
				short ab_id = (short)icon.abId;
				String mcmdName = CommonUtils.bytesToString(mCommHelper.findCpById(ab_id).name);
				// Start (AbType 25). The command record's height and width are used as gateway and
				// device to find a target. A version 1 target gets value 1 directly instead of the
				// command sequence being run.
				if(ab_id  == 25)
				{
					Record temp = mCommHelper.findMcmd(licenseId, (byte) deviceCode);
					DeviceRecord devRec = mCommHelper.findNv(temp.height,temp.width);
					if(devRec != null && devRec.version == 1){
						mCommHelper.sendNvDataDn(devRec.code, devRec.vendor, 1,(byte) 0);
					}
					else
					{
						// When neither mcmdSeq nor mcmdStepIndex is 255 and another command is
						// current, that command's cell is first drawn as stopped, then this
						// command is loaded. If this same command is already current, nothing
						// changes.
						if ((mCommHelper.mcmdSeq != 255)&&(mCommHelper.mcmdStepIndex != 255)) {
							//已有其它命令时先恢复其状态
							if (mCommHelper.mcmdSeq != (byte) deviceCode) {
								long old_licenseId = mCommHelper.mcmdGroup.stamp;
								String mcmd_name = CommonUtils.bytesToString(mCommHelper.findCpById((short) 26).name);
								//恢复停止
								UpdateNvState(0, (short) mCommHelper.mcmdSeq, old_licenseId,
										String.format("%s%s", "dev40_mcmd", "_0"),
										getResources().getColor(R.color.black_light), mcmd_name,
										getResources().getColor(R.color.black_light));
								//更新当前的mcmd
								mCommHelper.mcmdSeq = (byte)deviceCode;
								mCommHelper.mcmdStepIndex = 0;

								mCommHelper.mcmdGroup.copyFrom(mCommHelper.findMcmd(licenseId, (byte) deviceCode));
								// Loading a command sets step index 0, copies its record into
								// mcmdGroup and sets the countdown to 2 in the shared CommHelper.
								mCommHelper.mcmdStepCountdown = 2;
							}
						} else {
							mCommHelper.mcmdSeq = (byte) deviceCode;
							mCommHelper.mcmdStepIndex = 0;

							mCommHelper.mcmdGroup.copyFrom(mCommHelper.findMcmd(licenseId, (byte) deviceCode));
							mCommHelper.mcmdStepCountdown = 2;
						}
					}
				}
				else if(ab_id == 26)
				{

					// Stop (AbType 26). A version 1 target gets value 0 directly. Otherwise the
					// cell is drawn as stopped, and the running-sequence fields are cleared only
					// when this command is the current one.
					Record tempPara = mCommHelper.findMcmd(licenseId,(byte)deviceCode);
					DeviceRecord devRec = mCommHelper.findNv(tempPara.height, tempPara.width);
					if(devRec != null && devRec.version == 1){
						mCommHelper.sendNvDataDn(devRec.code, devRec.vendor, 0,(byte) 0);
					}
					else
					{
						String cur_node_name_s = String.format("%s%s", "dev40_mcmd", "_0");
						int msg_color = getResources().getColor(R.color.black_light);
						int node_color = getResources().getColor(R.color.black_light);
						// The match uses mcmdGroup.stamp, so the cell is found only when mcmdGroup
						// holds this command's record.
						UpdateNvState(0, (short) deviceCode, mCommHelper.mcmdGroup.stamp,
								cur_node_name_s,node_color,
								mcmdName,msg_color);
						if ((mCommHelper.mcmdSeq == deviceCode)) {
							mCommHelper.mcmdSeq = -1;
							mCommHelper.mcmdStepIndex = -1;
							mCommHelper.mcmdStepCountdown = 0;
						}
					}
				}
				if(DEBUG)
					Log.d(TAG, "iconInfo_F");
			}
			else if (gwId == 1) {
				short ab_id = (short)icon.abId;
				final AbType mAb = mCommHelper.findCpById(ab_id);
				// On camera cells only the AbType 27 icon opens the stream. The same library and
				// permission gate as a body tap applies.
				if(mAb == null || ab_id != 27)
					return;
				if(DEBUG)
					Log.d(TAG, "mLibHasInited _3");
				mJPLGlobal = AppState.getInstance();
				MainActivity mainActivity = mJPLGlobal.mainActivity;
				CameraManager cam_manager = mainActivity.mMyCameras;
				if(cam_manager == null||!cam_manager.libInited){
					Toast.makeText(mainActivity, getResources().getString(R.string.call_permissin_hint), Toast.LENGTH_LONG).show();
					if(DEBUG)
						Log.d(TAG, "mLibHasInited _1_1");
					PermissionHelper permissionHelper = new PermissionHelper(mJPLGlobal.mainActivity);
					if (permissionHelper.needsPermission((byte) 4,false)) {
						permissionHelper.requestPermissions(8);
						return;
					}
					mainActivity.mMyCameras.initLib(mainActivity.getApplication());	
					return;
				}
				if(DEBUG)
					Log.d(TAG, "mLibHasInited _4");
				ExecAvExtActivity(mCommHelper.findAv(mCommHelper.getStatusLong(), (byte) deviceCode));
				return;
			}
			else {
				if(DEBUG)
					Log.d(TAG, "iconInfo _1");
				short ab_id = (short)icon.abId;
				// The record is fetched by its position in nvList, and the same position is used
				// in paramList below.
				int cur_pos = mCommHelper.indexOfNv(gwId, deviceCode);
				DeviceRecord nv = mCommHelper.getNvAt(cur_pos);
				if(nv != null)
				{
					if(DEBUG)
						Log.d(TAG, "iconInfo _2");
					//对于 转发设备 联动电器，联动控制逻辑与传统可控设备不同
					switch (nv.version) {
						case 13:
							// Version 13 reacts only to AbType 20, by sending field 0x10 with
							// three 0xff bytes. Other icons still play the click sound.
							if(icon.abId == 20)
								mCommHelper.updateNvData(gwId,deviceCode,(byte)0x10,new byte[]{(byte)0xff,(byte)0xff,(byte)0xff});
							break;
						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
						case 12:
						case 21:
						case 26:
						case 63:

							// A result with bit 0 clear is sent as 0. For example, 0x0A51 is sent
							// as is, while 0x0A50, or a 0 returned for a bad position, is sent as
							// 0.
							long nvData = handleInfraredClicked(gwId, deviceCode, ab_id, cur_pos);
							if(DEBUG)
							Log.d(TAG, "iconInfo PPNV_ZH_AC:"+nv.version+" , ab:"+ab_id+" , nvdata: "+nvData);
							if( (1L&nvData)==0){
								mCommHelper.handleNodeClicked(gwId, deviceCode,0x000);
							}
							else
								mCommHelper.handleNodeClicked(gwId, deviceCode,nvData);
							break;
						default:
							long beforeData = 0;
							beforeData = mCommHelper.paramList.get(cur_pos).end;
							long setNvData = 0;
							long nV = beforeData;
							// Other versions derive the new value from the current paramList value
							// and the tapped AbType through ProtocolUtil.applyParamValue.
							setNvData = ProtocolUtil.applyParamValue(nV,ab_id);
							mCommHelper.handleNodeClicked(gwId, deviceCode,setNvData);
							if(DEBUG)
								Log.d(TAG, "iconInfo Normal:"+nv.version+" , ab:"+ab_id+" , nvdata: "+beforeData+" , setdata: "+setNvData);
							break;
					}
				}
			}
		}
		// Paths that return early, such as the debounce, popover, camera and hidden-icon paths,
		// play no sound here; the camera path plays it inside ExecAvExtActivity.
		SoundVibrator.getInstance(getActivity()).playAudio("switch_2.wav", false);
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// After the view is destroyed, a move has no effect.
		if(mCellList == null)
			return;
		final ArrayList<DeviceRecord> arr = mCommHelper.nvList;
		// Swapping neighbour by neighbour moves the cell one step at a time and swaps the matching
		// nvList records in step, so nvList order follows the on-screen order. Their paramList
		// states move with them first, as both lists are read by the same index.
		if (fromPosition < toPosition) {
	            for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(mCommHelper.paramList,
							mCommHelper.indexOfNv(mCellList.get(i).order,(short) mCellList.get(i).roomId),
							mCommHelper.indexOfNv(mCellList.get(i + 1).order, (short)mCellList.get(i + 1).roomId));
					Collections.swap(arr,
							mCommHelper.indexOfNv(mCellList.get(i).order,(short) mCellList.get(i).roomId),
							mCommHelper.indexOfNv(mCellList.get(i + 1).order, (short)mCellList.get(i + 1).roomId));
	
					// The cells are swapped last because the indexOfNv lookups above read the
					// cells at i and i + 1 at their old positions.
					Collections.swap(mCellList, i, i + 1);
	            }
	      } else {
	            for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(mCommHelper.paramList,
							mCommHelper.indexOfNv(mCellList.get(i).order,(short) mCellList.get(i).roomId),
							mCommHelper.indexOfNv(mCellList.get(i - 1).order,(short) mCellList.get(i - 1).roomId));
					Collections.swap(arr,
							mCommHelper.indexOfNv(mCellList.get(i).order,(short) mCellList.get(i).roomId),
							mCommHelper.indexOfNv(mCellList.get(i - 1).order,(short) mCellList.get(i - 1).roomId));
	
					Collections.swap(mCellList, i, i - 1);
	           }
	      }
	      // One notifyItemMoved covers the whole stepwise move, then the helper's gateway list is
	      // reset after the reorder.
	      mPageAdapter.notifyItemMoved(fromPosition, toPosition);
			 mCommHelper.resetGwList();
	    }
}
