/*
 * An infrared remote-control screen for one node (mGwId, mNvId) that lays out its icons in
 * mCellLayout. When the layout model has layout items, the node is treated as an air conditioner:
 * a status panel is built and mNvDataDic is filled with the allowed values for each mode. A click
 * on an icon reads the node's packed value word from CommHelper.paramList, works out a new value
 * for the clicked ability's bit field, writes it back and sends the word through sendNvValue.
 * Updates arriving through the CommHelper listener repaint the panel from a packed word via
 * showStatusView. The panel reads bit 0 as power, bits 8-11 as mode, 12-15 as wind speed, 16-23 as
 * temperature, 24-27 and 28-31 as sweep flags.
 */
package com.calmelin.remotecontrol.ExtActivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.evvidex.frame.AbType;
import app.evvidex.frame.CardGwData;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.ExtendedHeader;
import app.evvidex.frame.FramePacket;
import app.evvidex.frame.Header;
import app.evvidex.frame.LockPacket;
import app.evvidex.frame.Packet;
import app.comm.CommHelper;
import app.comm.LockEditListener;
import app.iot.core.model.ActionInfo;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.SoundVibrator;

import com.calmelin.communicator.parameters.AlarmRecord;
import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.remotecontrol.AvExtActivity;
import com.calmelin.remotecontrol.MenuItemAdapter;
import com.calmelin.remotecontrol.PageFragment;
import com.calmelin.remotecontrol.R;
import com.calmelin.sysutils.ActivityManager;
import com.calmelin.sysutils.BadgeManager;
import com.calmelin.widget.workspace.CellLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class InfraredExtActivity extends ExtActivity implements LockEditListener {

	private static final String TAG = "InfraredExtActivity";
	private static final boolean DEBUG = false;

	/**
	 * Shared CommHelper instance taken in onCreate; it holds the node list and paramList and
	 * carries outgoing values. onDestroy sets it to null.
	 */
	private CommHelper mCommHelper;
	/**
	 * Set true only at the end of onCreate; until then UpdateNvState returns without doing
	 * anything.
	 */
	private boolean IsCellTabReady;
	/**
	 * Raised while a runnable posted by this activity is repainting the status panel; onDestroy
	 * waits for it to drop back to false.
	 */
	private boolean IsOnUiThread;
	/**
	 * True when LoadExtUiModel returned at least one layout item; it selects the AC branch in
	 * HandleNodeClicked, the power check and the write in onStop.
	 */
	private boolean isAc;

	private MenuItemAdapter mDisplayAdapter;

	private Packet mTmpGwCp;

	/**
	 * Maps a mode id to a map whose keys "wspeed", "temp", "ud_sweep" and "lr_sweep" each hold a
	 * list of allowed integer values; HandleACClicked casts the values back to
	 * LinkedList<Integer>.
	 */
	private LinkedHashMap<Integer, LinkedHashMap> mNvDataDic;

	/**
	 * Sizes in dp for the bottom row of status labels; TEXT_HEI is also added to the plain-remote
	 * height in onCreate.
	 */
	private static final int TEXT_HEI = 30;
	private static final int TEXT_MARGIN = 10;
	private RelativeLayout mStatusLayout;
	private TextView mLblTemp;
	private TextView mLblMode;
	private TextView mLblFan;
	private TextView mLblScanTB;
	private TextView mLblScanLR;


	// Works out the next value of an AC ability from the value lists of the current mode.
	private long HandleACClicked(short ab, long changedValue, ScheduleEntry sch) {
		// The result is the new value of the clicked field, unshifted; the caller shifts it into
		// place. Case 500 also edits other fields of sch.end directly. A case that breaks out of
		// the switch returns defaultValue.
		byte step = 0;
		LinkedList<Integer> list;
		byte defaultValue;
		byte nextValue;
		switch (ab) {
		// Chooses the smallest mode key above the current mode, e.g. 1 gives 2. With 4, no key is
		// larger, so modeId stays 0 and the mode wraps around to 0.
		case 500: {
			int modeId = 0;
			for (Integer key : mNvDataDic.keySet()) {
				if (changedValue < key.byteValue() && (modeId == 0 || modeId > key.byteValue()))
					modeId = key.byteValue();
			}
			changedValue = modeId;

			LinkedHashMap mode = mNvDataDic.get(modeId);
			int minTemp = -1;
			for (Integer value : (LinkedList<Integer>) mode.get("temp")) {
				byte v = value.byteValue();
				if (minTemp == -1 || v < minTemp)
					minTemp = v;
			}
			// Temperature field (bits 16-23) becomes the new mode's lowest temperature plus 10;
			// with the lists from loadAcData that is 16 + 10 = 26.
			sch.end &= ~0xff0000L;
			sch.end |= (minTemp + 10) << 16;

			byte maxWspeed = -1;
			for (Integer value : (LinkedList<Integer>) mode.get("wspeed")) {
				byte v = value.byteValue();
				if (maxWspeed == -1 || v > maxWspeed)
					maxWspeed = v;
			}
			// Wind speed field (bits 12-15) becomes the mode's highest speed, 3 with the lists
			// from loadAcData.
			sch.end = (sch.end & ~0xf000L) | (maxWspeed << 12);

			byte maxUdSweep = -1;
			for (Integer value : (LinkedList<Integer>) mode.get("ud_sweep")) {
				byte v = value.byteValue();
				if (maxUdSweep == -1 || v > maxUdSweep)
					maxUdSweep = v;
			}
			// Up/down sweep field (bits 24-27) is cleared after a mode change, whatever maxUdSweep
			// came to.
			sch.end &= ~0xf000000L;

			byte maxLrSweep = -1;
			for (Integer value : (LinkedList<Integer>) mode.get("lr_sweep")) {
				byte v = value.byteValue();
				if (maxLrSweep == -1 || v > maxLrSweep)
					maxLrSweep = v;
			}
			// Keeps only the low 28 bits, which clears the left/right sweep field at bits 28-31
			// and everything above it.
			sch.end &= 0xfffffffL;
			return changedValue;
		}

		case 501:
		case 504:
		// Wind speed and both sweeps cycle through the current mode's list. The mode is read from
		// bits 8-11 of sch.end.
		case 505: {
			byte modeId = (byte) ((sch.end >> 8) & 0xF);
			LinkedHashMap mode = mNvDataDic.get((int) modeId);
			LinkedList<Integer> values = null;
			if (ab == 501) {
				values = (LinkedList<Integer>) mode.get("wspeed");
			} else if (ab == 504) {
				values = (LinkedList<Integer>) mode.get("ud_sweep");
			} else if (ab == 505) {
				values = (LinkedList<Integer>) mode.get("lr_sweep");
			}
			// nextValue becomes the smallest list value above the current one, and defaultValue
			// the smallest overall, starting from the byte maximum 0x7F. With speeds [0,1,2,3],
			// current 1 gives 2, and current 3 finds none larger, breaks, and returns 0.
			defaultValue = 0x7F;
			nextValue = -1;
			for (Integer value : values) {
				byte v = value.byteValue();
				if (changedValue < v) {
					step++;
					if (nextValue == -1 || nextValue > v) {
						nextValue = v;
					}
				}
				if (defaultValue > v) {
					defaultValue = v;
				}
			}
			if (step != 0)
				return nextValue;
			break;
		}

		case 502: {
			byte modeId = (byte) ((sch.end >> 8) & 0xF);
			list = (LinkedList<Integer>) mNvDataDic.get((int) modeId).get("temp");
			// A one-entry temperature list always yields that entry, through the break to
			// defaultValue; an empty list yields 0.
			if (list.size() <= 1) {
				if (list.size() == 1) {
					defaultValue = list.get(0).byteValue();
					break;
				}
				return 0;
			}
			nextValue = -1;
			for (Integer value : list) {
				byte v = value.byteValue();
				if (changedValue < v) {
					step++;
					if (nextValue == -1 || nextValue > v) {
						nextValue = v;
					}
				}
			}
			if (step != 0)
				return nextValue;
			// Temperature up does not wrap: with 16..30, 24 gives 25, and 30 stays 30 because no
			// larger value exists.
			return changedValue;
		}

		// Temperature down mirrors 502. It picks the largest value below the current one, so 24
		// gives 23 and 16 stays 16.
		case 503: {
			byte modeId = (byte) ((sch.end >> 8) & 0xF);
			list = (LinkedList<Integer>) mNvDataDic.get((int) modeId).get("temp");
			if (list.size() <= 1) {
				if (list.size() == 1) {
					defaultValue = list.get(0).byteValue();
					break;
				}
				return 0;
			}
			nextValue = -1;
			for (Integer value : list) {
				byte v = value.byteValue();
				if (changedValue > v) {
					step++;
					if (nextValue == -1 || nextValue < v) {
						nextValue = v;
					}
				}
			}
			if (step != 0)
				return nextValue;
			return changedValue;
		}

		// A two-state toggle: 0 gives 1 and any other value gives 0. This is the only ability
		// HandleNodeClicked lets through while bit 0 (power) is off.
		case 507:
			if (changedValue == 0)
				return 1;
			return 0;

		default:
			return changedValue;
		}
		return defaultValue;
	}

	/**
	 * Places a white panel at x 0, one dp below the toolbar, sized by the caller from the first
	 * layout item. A large temperature label sits centred 30 dp from the top, and four labels run
	 * along the bottom edge. showStatusView fills these five labels.
	 */
	private void initAcStatusView(int itemWidth, int itemHeight) {
		int screenWidth = ScreenUtils.getRealScreenSize(this).width;
		mStatusLayout = new RelativeLayout(this);
		mStatusLayout.setId(R.id.ac_status_view);
		mStatusLayout.setBackgroundColor(Color.WHITE);
		CellLayout.LayoutParams param = new CellLayout.LayoutParams(itemWidth, itemHeight);
		param.setX(0);
		param.setY((int) (mToolbar.getY() + mToolbar.getHeight() + ScreenUtils.dpToPx(1, getResources())));
		mCellLayout.addView(mStatusLayout, param);

		RelativeLayout.LayoutParams lblParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lblParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lblParam.topMargin = ScreenUtils.dpToPx(30, getResources());
		mLblTemp = new TextView(this);
		mLblTemp.setId(R.id.ac_temp);
		mLblTemp.setTextColor(Color.BLACK);
		mLblTemp.setGravity(Gravity.CENTER);
		mLblTemp.setTextSize(40);
		mStatusLayout.addView(mLblTemp, lblParam);

		// The bottom labels share the screen width in pixels, e.g. (1080 - 50) / 4 = 257 px each;
		// the itemWidth parameter is reused for this.
		itemWidth = (screenWidth - 50) / 4;
		lblParam = new RelativeLayout.LayoutParams(itemWidth, ScreenUtils.dpToPx(TEXT_HEI, getResources()));
		lblParam.bottomMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		lblParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lblParam.leftMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		lblParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mLblMode = new TextView(this);
		mLblMode.setId(R.id.ac_mode);
		mLblMode.setTextColor(Color.BLACK);
		mLblMode.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mLblMode.setTextSize(14);
		mStatusLayout.addView(mLblMode, lblParam);

		lblParam = new RelativeLayout.LayoutParams(itemWidth, ScreenUtils.dpToPx(TEXT_HEI, getResources()));
		lblParam.bottomMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		lblParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lblParam.leftMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		// Each bottom label is positioned RIGHT_OF the previous one's id, giving the order mode,
		// fan, up/down, left/right. Changing an id given by setId breaks this chain.
		lblParam.addRule(RelativeLayout.RIGHT_OF, R.id.ac_mode);
		mLblFan = new TextView(this);
		mLblFan.setId(R.id.ac_windspeed);
		mLblFan.setTextColor(Color.BLACK);
		mLblFan.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mLblFan.setTextSize(14);
		mStatusLayout.addView(mLblFan, lblParam);

		lblParam = new RelativeLayout.LayoutParams(itemWidth, ScreenUtils.dpToPx(TEXT_HEI, getResources()));
		lblParam.bottomMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		lblParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lblParam.leftMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		lblParam.addRule(RelativeLayout.RIGHT_OF, R.id.ac_windspeed);
		mLblScanTB = new TextView(this);
		mLblScanTB.setId(R.id.ac_tb_scan);
		mLblScanTB.setTextColor(Color.BLACK);
		mLblScanTB.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mLblScanTB.setTextSize(14);
		mStatusLayout.addView(mLblScanTB, lblParam);

		lblParam = new RelativeLayout.LayoutParams(itemWidth, ScreenUtils.dpToPx(TEXT_HEI, getResources()));
		lblParam.bottomMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		lblParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lblParam.leftMargin = ScreenUtils.dpToPx(TEXT_MARGIN, getResources());
		lblParam.addRule(RelativeLayout.RIGHT_OF, R.id.ac_tb_scan);
		mLblScanLR = new TextView(this);
		mLblScanLR.setId(R.id.ac_lr_scan);
		mLblScanLR.setTextColor(Color.BLACK);
		mLblScanLR.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mLblScanLR.setTextSize(14);
		mStatusLayout.addView(mLblScanLR, lblParam);
	}

	/**
	 * Builds the value lists for modes 0 to 4, the keys that case 500 of HandleACClicked steps
	 * through. Each mode gets wspeed [0..3], temp [16..30], ud_sweep [0,1] and lr_sweep [0,1], all
	 * ascending.
	 */
	private void loadAcData() {
		if (mNvDataDic == null)
			mNvDataDic = new LinkedHashMap<Integer, LinkedHashMap>();
		else {
			mNvDataDic.clear();
		}
		LinkedList<Integer> temp_values;
		LinkedList<Integer> wspeed_values;
		LinkedList<Integer> ud_sweep_values;
		LinkedList<Integer> lr_sweep_values;
		// The map has just been created or emptied, so each mode id gets a new map with four empty
		// lists that are registered under it.
		for (int i = 0; i <= 4; ++i) {
			LinkedHashMap mode = mNvDataDic.get(i);
			if (mode != null) {
				wspeed_values = (LinkedList<Integer>) mode.get("wspeed");
				temp_values = (LinkedList<Integer>) mode.get("temp");
				ud_sweep_values = (LinkedList<Integer>) mode.get("ud_sweep");
				lr_sweep_values = (LinkedList<Integer>) mode.get("lr_sweep");
			} else {
				mode = new LinkedHashMap();
				wspeed_values = new LinkedList<Integer>();
				mode.put("wspeed", wspeed_values);
				temp_values = new LinkedList<Integer>();
				mode.put("temp", temp_values);
				ud_sweep_values = new LinkedList<Integer>();
				mode.put("ud_sweep", ud_sweep_values);
				lr_sweep_values = new LinkedList<Integer>();
				mode.put("lr_sweep", lr_sweep_values);

				mNvDataDic.put(i, mode);
			}

			// The contains checks keep each list free of duplicates even though the inner loops
			// run again for every wind speed. The sweep lists are filled only inside the first
			// pass that adds a temperature.
			for (Integer windSpeed = 0; windSpeed < 4; ++windSpeed) {
				if (!wspeed_values.contains(windSpeed))
					wspeed_values.add(windSpeed);
				for (Integer temperature = 16; temperature < 31; ++temperature) {
					if (!temp_values.contains(temperature)) {
						temp_values.add(temperature);
						for (Integer upDownSweep = 0; upDownSweep < 2; ++upDownSweep) {
							if (!ud_sweep_values.contains(upDownSweep))
								ud_sweep_values.add(upDownSweep);
							for (Integer leftRightSweep = 0; leftRightSweep < 2; ++leftRightSweep) {
								if (!lr_sweep_values.contains(leftRightSweep))
									lr_sweep_values.add(leftRightSweep);
							}
						}
					}

				}
			}

		}
	}

	/**
	 * Returns at once when initAcStatusView has not run, as on a plain remote; UpdateNvdata still
	 * calls this method there. Checking mLblTemp covers all five labels because they are created
	 * together.
	 */
	private void showStatusView(long shownBitmask) {
		if (mLblTemp == null)
			return;
		// With bit 0 clear (power off), all five labels become INVISIBLE, which keeps the panel's
		// layout space.
		int ext = (int) shownBitmask;
		if ((1 & ext) == 0) {
			mLblTemp.setVisibility(View.INVISIBLE);
			mLblMode.setVisibility(View.INVISIBLE);
			mLblFan.setVisibility(View.INVISIBLE);
			mLblScanTB.setVisibility(View.INVISIBLE);
			mLblScanLR.setVisibility(View.INVISIBLE);
		} else {
			byte temp;
			mLblTemp.setVisibility(View.VISIBLE);
			// Temperature from bits 16-23 is shown as two digits plus "°C", e.g. 26 gives "26°C";
			// 0 shows "--".
			temp = (byte) ((shownBitmask >> 16) & 0xFF);
			if (temp != 0)
				mLblTemp.setText(String.format("%02d\u00B0C", Byte.valueOf(temp)));
			else
				mLblTemp.setText("--");

			mLblMode.setVisibility(View.VISIBLE);
			// Mode (bits 8-11) and wind speed (bits 12-15) are turned into text by InfraredText;
			// each sweep label shows its string only when its 4-bit field is nonzero.
			temp = (byte) ((shownBitmask >> 8) & 0xF);
			mLblMode.setText(com.calmelin.remotecontrol.infrared.InfraredText.getModeName(this.getResources(), temp));
			mLblFan.setVisibility(View.VISIBLE);
			temp = (byte) ((shownBitmask >> 12) & 0xF);
			mLblFan.setText(com.calmelin.remotecontrol.infrared.InfraredText.getWindSpeedName(this.getResources(), temp));
			mLblScanTB.setVisibility(View.VISIBLE);
			temp = (byte) ((shownBitmask >> 24) & 0xF);
			if (temp != 0)
				mLblScanTB.setText(getResources().getString(R.string.updown_sweep));
			else
				mLblScanTB.setText("");

			mLblScanLR.setVisibility(View.VISIBLE);
			temp = (byte) ((shownBitmask >> 28) & 0xF);
			if (temp != 0)
				mLblScanLR.setText(getResources().getString(R.string.leftright_sweep));
			else
				mLblScanLR.setText("");
		}
	}

	/**
	 * The panel is touched only from the UI thread, so the update is posted through runOnUiThread
	 * whichever thread delivers it.
	 */
	@Override
	public void HandleChOperate(final short op, int gwId, final ArrayList<AlarmRecord> data) {
		FileLogger.logDebug(TAG, "HandleChOperate:" + op);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only op 0 refreshes the status panel, from each record's stored start value.
				if (op == 0) {
					ScheduleEntry ppNv;
					int index;
					// Records are shown in turn, so when several arrive, the panel is left showing
					// the last record's value.
					for (AlarmRecord nvData : data) {
						index = mCommHelper.indexOfNv(nvData.id, nvData.priority);
						ppNv = mCommHelper.paramList.get(index);
						showStatusView(ppNv.start);
					}
				}

			}
		});
	}

	/**
	 * The gateway-edit, lock and record callbacks from here to HandleReadWarnRecResult have empty
	 * bodies. Their results are ignored on this screen.
	 */
	@Override
	public void HandleEditGwResult(short op, byte result) {

	}

	@Override
	public void HandleLockAddCardGwResult(byte op, byte result, CardGwData card) {

	}

	@Override
	public void HandleLockAddFingerGwResult(byte op, byte result, FramePacket finger) {

	}

	@Override
	public void HandleLockEditAdmPw(short result) {

	}

	@Override
	public void HandleLockEditApp(short result, byte index) {

	}

	@Override
	public void HandleLockEditCard(short result, byte index) {

	}

	@Override
	public void HandleLockEditFinger(short result, byte index) {

	}

	@Override
	public void HandleLockEditPw(short result, byte index, short pwId, LockPacket pw) {

	}

	@Override
	public void HandleLockOperation(short result, byte op) {

	}

	@Override
	public void HandleLockRdApp(short result, byte type, short start, byte count, ActionInfo[] apps) {

	}

	@Override
	public void HandleLockRdCard(short result, byte type, short start, byte count, CardGwData[] cards) {

	}

	@Override
	public void HandleLockRdFinger(short result, byte type, short start, byte count, FramePacket[] fingers) {

	}

	@Override
	public void HandleLockRdPw(short result, byte type, short start, byte count, LockPacket[] pws) {

	}

	@Override
	public void HandleLockRdRec(short result, byte type, short start, byte count, Packet[] records) {

	}

	@Override
	public void HandleNvDataDn(short result, int d, ArrayList<AlarmRecord> data) {

	}

	@Override
	public void HandleNvDataRd(short result, ArrayList<AlarmRecord> data) {

	}

	@Override
	public void HandleReadGwBind(short result, int gwId, short count, Header[] binds) {

	}

	@Override
	public void HandleReadSensorStates(short result, int[] states, long time) {

	}

	@Override
	public void HandleReadWarnRecResult(short op, byte type, int count, short result, ExtendedHeader[] warns) {

	}

	/**
	 * Skips updates meant for another gateway and any that arrive before onCreate has finished;
	 * what remains is only logged.
	 */
	public void UpdateNvState(int gwId, short nvId, String msg, final int color) {
		if (gwId != mGwId)
			return;
		if (!IsCellTabReady)
			return;
		FileLogger.logDebug(TAG, "UpdateUI,GwId:" + gwId + ",NvId:" + (int) nvId + ",Msg:" + msg);
	}

	/**
	 * Steps: check the gateway is online, check power, pull the ability's field out of ppNv.end,
	 * compute the new value, write it back, then send it. ppNv is the entry stored in
	 * mCommHelper.paramList, so the new word stays there and the next click starts from it.
	 */
	@Override
	protected void HandleNodeClicked(int gwId, short nvId, short ability) {
		short gwIdx = mCommHelper.findGwIndex(gwId);
		DeviceConfig config = mCommHelper.deviceInfoList.get(gwIdx);
		if (config == null || !config.active) {
			Toast.makeText(this, R.string.gateway_offline, Toast.LENGTH_LONG).show();
			FileLogger.logDebug(TAG, "HandleNodeClicked,offline:" + gwId);
			return;
		}

		long changedValue;
		int nvIdx = mCommHelper.indexOfNv(gwId, nvId);
		ScheduleEntry ppNv = mCommHelper.paramList.get(nvIdx);
		AbType abil = mCommHelper.findCpById(ability);
		// On an AC with bit 0 of the word clear, every ability except the 507 toggle is refused
		// with a toast, and nothing is sent.
		if (isAc && ability != 507 && (ppNv.end & 0x01) == 0x00) {
			Toast.makeText(this, R.string.error_ac_poweroff, Toast.LENGTH_LONG).show();
			return;
		}

		FileLogger.logDebug(TAG, "HandleNodeClicked, pos:" + abil.bitOffset + "  count:" + abil.bitLength + "  min:" + abil.minValue
				+ "  max:" + abil.maxValue + "  ab:" + ability);
		// The field value is masked out and shifted down to start at 0. For example, if the mask
		// for offset 8 is 0xF00, a word of 0x1A0201 gives 0x200 >> 8 = 2. The value is then
		// clamped into the ability's min..max range.
		long allBitMask = CommonUtils.createBitMask(abil.bitOffset, abil.bitLength);
		changedValue = allBitMask & ppNv.end;
		if (abil.bitOffset > 0 && abil.bitOffset < 65) {
			changedValue = changedValue >> abil.bitOffset;
		}
		if (changedValue < abil.minValue)
			changedValue = abil.minValue;
		else if (changedValue > abil.maxValue)
			changedValue = abil.maxValue;

		if (isAc && mNvDataDic != null && mNvDataDic.size() > 0) {
			FileLogger.logDebug(TAG, "HandleNodeClicked, AC");
			// HandleACClicked may edit other fields of ppNv.end. Only this ability's field is
			// masked and rewritten here, and the result is then normalized.
			changedValue = HandleACClicked(ability, changedValue, ppNv);
			ppNv.end &= ~allBitMask;
			ppNv.end |= changedValue << abil.bitOffset;
			ppNv.end = mCommHelper.normalizeNvValue(ppNv.end);
			showStatusView(ppNv.end);
		} else {
			FileLogger.logDebug(TAG, "HandleNodeClicked, OHTER");
			// Ability 627 is handled on its own; any other key first forces the low byte to 1,
			// which turns power on.
			if (abil.id != 627) {
				FileLogger.logDebug(TAG, "HandleNodeClicked, OHTER_KEY");
				ppNv.end &= ~0x000000FFL;
				ppNv.end |= 0x01;
				// A key with a range cycles up by one and wraps, e.g. min 0 and max 2 give 0, 1,
				// 2, 0. A key with min equal to max keeps its value.
				if (abil.minValue != abil.maxValue) {
					changedValue += 0x01;
					if (changedValue > abil.maxValue)
						changedValue = abil.minValue;
				}
			} else {
				FileLogger.logDebug(TAG, "HandleNodeClicked, OHTER_OFF");
				// The whole word is zeroed, and only this ability's field is then written into it.
				ppNv.end = 0;
			}
			ppNv.end &= ~allBitMask;
			ppNv.end |= changedValue << abil.bitOffset;
		}
		// A word with bit 0 clear is sent as 0. After 627, for example, 0 is sent unless the
		// ability's own field sets bit 0.
		long sendValue = ppNv.end;
		if ((sendValue & 0x01) == 0x00)
			sendValue = 0;
		mCommHelper.sendNvValue(gwId, nvId, sendValue);

		// Marks the clicked icon by the key gwId_nvId_ability and plays the click sound.
		mCellLayout.setClicked(gwId + "_" + nvId + "_" + ability);
		SoundVibrator.getInstance(this).playSoundPool("switch_2.wav");
	}

	/**
	 * For each record, the status is refreshed first; then a node whose record has version 23
	 * rings, vibrates and shows a toast. A null list does nothing.
	 */
	@Override
	public void HandleNvDataUp(ArrayList<AlarmRecord> records) {
		FileLogger.logDebug(TAG, "HandleNvDataUp  A");
		int dIdx = 0;
		while (records != null && dIdx < records.size()) {
			final AlarmRecord d = records.get(dIdx);
			// The record's time is passed as the packed value that UpdateNvdata shows on the
			// panel.
			UpdateNvdata(d.id, d.priority, d.time, d.state);

			DeviceRecord sDTL = mCommHelper.findNv(d.id, d.priority);
			if (sDTL != null && sDTL.version == 23) {
				SoundVibrator.getInstance(this).playAudio("Ring2.mp3", false);
				SoundVibrator.getInstance(this).vibratePattern(new long[] { 800, 300, 500, 500, 300, 1000 }, false);
				Toast.makeText(this, R.string.ring_camera_go, Toast.LENGTH_SHORT).show();
				FileLogger.logDebug(TAG, "lxjv166 UpdateNvdata _1");
				// Inside isLocked(), a paused screen gets a notification that opens AvExtActivity,
				// with the id stored through setLoginFlag. Otherwise the video screen may be
				// opened directly.
				if (mCommHelper.isLocked()) {
					ActivityManager.LifecycleStage actLifStg = ActivityManager.getInstance().getLifecycleStage();
					if (actLifStg == ActivityManager.LifecycleStage.LifecycleStage_Paused) {
						// The id is bits 48-55 of the node's mac, taken as a signed byte.
						final byte avId = (byte) ((byte) (sDTL.mac >> 48) & 0xFF);
						mCommHelper.setLoginFlag(avId);
						BadgeManager.getInstance().setNotificationActivity(AvExtActivity.class);
						BadgeManager.getInstance().showNotification(this,
								getResources().getString(R.string.warn_doorbell), "");
					} else {

						final byte avId = (byte) ((sDTL.mac >> 48) & 0xFF);
						// -1 is 0xFF as a signed byte. The video screen is opened only for another
						// id and only when getRetryCooldown() is 0, after a 1500 ms delay with request
						// code 53.
						if (avId != -1 && mCommHelper.getRetryCooldown() == 0) {
							mCommHelper.resetRetryTimeout();
							Handler uiHandler = new Handler(Looper.getMainLooper());
							uiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.putExtra("AV_ID", (int) avId);
									intent.setClass(InfraredExtActivity.this, AvExtActivity.class);
									startActivityForResult(intent, 53);
								}
							}, 1500);
						}
					}
				}
			}
			dIdx += 1;
		}
	}

	/**
	 * Posts to the UI thread, picks a text colour from the node state and repaints the status
	 * panel from value. IsOnUiThread is raised while this runs.
	 */
	public void UpdateNvdata(int gwId, short nvId, long value, final StateInfo info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IsOnUiThread = true;
				int color = PageFragment.mHightLightColor;
				// NVSTATE_4TH and NVSTATE_HIGHLIGHT share the highlight colour, OFFLINE and
				// INVALID share the offline colour, ALARM uses red, and any other state uses the
				// normal colour.
				switch (info.state) {
				case NVSTATE_4TH:
				case NVSTATE_HIGHLIGHT:
					color = PageFragment.mHightLightColor;
					break;
				case NVSTATE_WARN:
					color = PageFragment.mWarnColor;
					break;
				case NVSTATE_ALARM:
					color = Color.RED;
					break;
				case NVSTATE_OFFLINE:
				case NVSTATE_INVALID:
					color = PageFragment.mMsgOfflineColor;
					break;
				default:
					color = PageFragment.mNormalMsgColor;
					break;
				}
				UpdateNvState(gwId, nvId, info.text, color);
				showStatusView(value);
				IsOnUiThread = false;
			}
		});
	}

	/**
	 * For an AC node that is in the list, the current word is passed to updateLicense with its low
	 * byte, which holds the power bit, cleared.
	 */
	@Override
	public void onStop() {
		super.onStop();
		int nvIdx = mCommHelper.indexOfNv(mGwId, mNvId);
		if (nvIdx != -1 && isAc) {
			ScheduleEntry ppNv = mCommHelper.paramList.get(nvIdx);
			mCommHelper.updateLicense(mGwId, mNvId, ppNv.end & (~0xFFL));
		}
	}

	/**
	 * The loop waits until IsOnUiThread is false before the base teardown and before mCommHelper
	 * is set to null.
	 */
	@Override
	public void onDestroy() {
		while (IsOnUiThread) {
		}
		super.onDestroy();
		if (mCommHelper != null) {
			mCommHelper = null;
		}
	}

	/**
	 * Order matters here. The listener is registered before any callback can arrive, the icons are
	 * loaded and sized, the AC panel and data are set up, and IsCellTabReady is set last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IsOnUiThread = false;
		IsCellTabReady = false;
		FileLogger.logDebug(TAG, "lxjext \u7ea2\u5916 \u6269\u5c55\u754c\u9762");
		mCommHelper = CommHelper.getInstance();
		// Routes the CommHelper callbacks in this class, HandleChOperate, HandleNvDataUp and the
		// lock callbacks, to this activity.
		mCommHelper.setListener(this);
		mCommHelper.setInterfaceType(CommHelper.INTERFACE_LOCK);

		ArrayList<SensorLayoutItem> layItems = new ArrayList<SensorLayoutItem>();
		// LoadExtUiModel fills mIconList with icons and layItems with layout items; whether
		// layItems is empty decides the height and isAc. For example, a lowest icon y of 800 px,
		// 90 px for TEXT_HEI and a 150 px default icon give 1040.
		LoadExtUiModel(mGwId, mNvId, mIconList, layItems);
		Rect frame = ScreenUtils.getScreenRect(this);
		// No layout items means a plain remote. Its height is the lowest icon's y plus one
		// text row and one default icon height. Otherwise it fills the screen below the status bar
		// and toolbar.
		if (layItems.size() == 0) {
			int bottom = 0;
			for (int i = 0; i < mIconList.size(); ++i) {
				if (mIconList.get(i).y > bottom)
					bottom = mIconList.get(i).y;
			}
			int width = frame.width();
			int height = bottom + ScreenUtils.dpToPx(TEXT_HEI, getResources())
					+ PageFragment.getImageSize(this, "ic0_default_0").height();

			mCellLayout.setSize(width, height);
		} else {
			int width = frame.width();
			int height = frame.height() - ScreenUtils.getStatusBarHeight(this)
					- (int) getResources().getDimension(R.dimen.toolbar_hei);

			mCellLayout.setSize(width, height);
		}
		mCellLayout.addViewWithData(mIconList);
		final int nvIndex = mCommHelper.indexOfNv(mGwId, mNvId);
		// isAc is set only after the cells are added; the click path and onStop read it.
		isAc = layItems.size() > 0;
		if (isAc) {
			com.calmelin.widget.dialog.WaitDialog2.getInstance(InfraredExtActivity.this).setMessage("");
			// The panel takes the first layout item's width and height and is added to mCellLayout
			// on top of the icons.
			initAcStatusView(layItems.get(0).width, layItems.get(0).height);

			Thread loadThread = new Thread(new Runnable() {

				@Override
				public void run() {
					loadAcData();
					FileLogger.logDebug(TAG, "HandleNodeClicked, LOAD");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							IsOnUiThread = true;
							com.calmelin.widget.dialog.WaitDialog2.getInstance(InfraredExtActivity.this).dismiss();
							FileLogger.logDebug(TAG, "HandleNodeClicked, RUN");
							ScheduleEntry ppNv = mCommHelper.getNvState(nvIndex);
							showStatusView(ppNv.end);
							IsOnUiThread = false;
						}
					});

				}
			});
			// Thread.run() executes the Runnable on the calling thread. loadAcData therefore
			// finishes here, and because runOnUiThread runs its action at once on the UI thread,
			// the panel shows the node's stored word before onCreate continues.
			loadThread.run();

		}
		// From here on, UpdateNvState stops returning early.
		IsCellTabReady = true;
	}
}
