package com.calmelin.remotecontrol;

import android.app.Dialog;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.expression.DebugFlags;
import app.comm.CommHelper;
import app.comm.GatewayEditListener;
import app.evvidex.frame.DeviceRecord;
import app.ui.ScreenUtils;
import app.util.CommonUtils;
import app.util.FileLogger;
import com.calmelin.communicator.parameters.NvCpBaseInfo;
import com.calmelin.parameters.DeviceNames;
import com.calmelin.remotecontrol.infrared.InfraredText;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.spinner.SpinnerEditText;
import picker.view.listener.OptionPickedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddDeviceActivity extends AppCompatActivity
        implements View.OnClickListener, DeviceAdapter.CommandListener,
        DeviceAdapter.AdapterListener, GatewayEditListener
{

    static final boolean DEBUG = DebugFlags.DEBUG;

    private Dialog mAddDeviceDialog;

    private RelativeLayout mLayoutName;
    private RelativeLayout mLayoutOpera;

    NvCpBaseInfo mNvCpBaseInfo;
    // The following 2 members are used for adding an infrared remote
    private int mIndex;
    /**
     * Packed state of the infrared key being added. In the air-conditioner layout, bits 0-7 hold
     * power, 8-11 mode, 12-15 wind speed, 16-23 temperature, 24-27 up/down sweep and 28-31
     * left/right sweep. For other keys it holds the key code from InfraredText.
     */
    private long mTmpNvData;

    CommHelper mCommHelper;
    int mGwId;

    private byte mOperaAddStatus;

    /**
     * Builds the infrared key editor inside nameView. Type 0 shows the air-conditioner layout
     * driven by mIndex, and any other type shows a single key picker. Both Next buttons pass
     * (type, mTmpNvData) to addAbTypeToList and then open the learn-code view with a text summary.
     */
    final void loadInfraredButton(final View nameView, final int type) {

        final Resources res = getResources();
        RelativeLayout layoutAirCond = nameView.findViewById(R.id.layout_airconditioner);
        RelativeLayout layoutOther = nameView.findViewById(R.id.layout_infrared_other);

        if (type == 0) {
            layoutAirCond.setVisibility(View.VISIBLE);
            layoutOther.setVisibility(View.GONE);

            // mIndex picks the start value. 0 sets all fields to zero (off), 1 sets only the power
            // byte to 1 (on), 2 applies a fixed cooling preset, and anything above 2 keeps the
            // current mTmpNvData and shows it.
            if (mIndex == 0) {
                // 自定义关，就是所有信息修改成关
                mTmpNvData = 0L;
            } else if (mIndex == 1) {
                mTmpNvData = 1L;
            } else if (mIndex == 2) {
                // 自定义制冷，模式为制冷，温度为16°C，风速为三档，上下、左右扫风都为开
                // Power ON
                mTmpNvData &= ~0xFFL;
                // The power byte was cleared just above, so count is always 0 here and power ends
                // at 1. Together with the fields below, the preset gives 0x11103301 in bits 0-31:
                // left/right sweep 1, up/down sweep 1, temperature 16 (0x10), speed 3, mode 3,
                // power 1. Bits above 31 keep whatever an earlier value left there.
                int count = (int) ((mTmpNvData >> 0) & 0xFF);
                count += 1;
                mTmpNvData |= count << 0;
                // Mode: refrigeration
                mTmpNvData &= ~0xF00L;
                count = 3;
                mTmpNvData |= count << 8;
                // Temperature 16°C
                mTmpNvData &= ~0xFF0000L;
                count = 16;
                mTmpNvData |= count << 16;
                // WindSpeed: three
                mTmpNvData &= ~0xF000L;
                count = 3;
                mTmpNvData |= count << 12;
                // WindUpDown: on
                mTmpNvData &= ~0xF000000L;
                count = 1;
                mTmpNvData |= count << 24;
                // WindLeftRight: on
                mTmpNvData &= ~0xF0000000L;
                count = 1;
                mTmpNvData |= count << 28;
            }
            TextView btnPower = nameView.findViewById(R.id.button_power);
            // The power button stays disabled. The enabling block at the end of this branch
            // switches only the other five buttons.
            btnPower.setEnabled(false);
            if (mIndex == 0) {
                btnPower.setText(R.string.close);
            } else if (mIndex <= 2) {
                btnPower.setText(R.string.open);
            } else {
                // Any nonzero power byte shows as open.
                byte val = (byte) ((mTmpNvData >> 0) & 0xFF);
                btnPower.setText(val != 0 ? getResources().getString(R.string.open) :
                        getResources().getString(R.string.close));
            }
            btnPower.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_power);
                    final List<String> list = Arrays.asList(res.getString(R.string.close),
                            res.getString(R.string.open));
                    showOptionsPicker(title, list, new OptionPickedListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnPower.setText(list.get(position));
                            mTmpNvData &= ~0xFFL;
                            // Close is position 0 and open is 1, the same power byte values the
                            // presets use.
                            mTmpNvData |= position << 0;
                            return true;
                        }
                    });
                }
            });
            final TextView btnMode = nameView.findViewById(R.id.button_mode);
            final TextView btnTemperature = nameView.findViewById(R.id.button_temperature);
            if (mIndex <= 1) {
                btnMode.setText("--");
            } else if (mIndex == 2) {
                btnMode.setText(R.string.mode_refrigeration);
            } else {
                final byte mode = (byte) ((mTmpNvData >> 8) &0xF);
                btnMode.setText(InfraredText.getModeName(res, mode));
            }
            btnMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_mode);
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.mode_auto),
                            res.getString(R.string.mode_dehumidify),
                            res.getString(R.string.mode_heating),
                            res.getString(R.string.mode_refrigeration),
                            res.getString(R.string.mode_airsuply)
                    );
                    showOptionsPicker(title, list, new OptionPickedListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnMode.setText(list.get(position));
                            // Mode
                            mTmpNvData &= ~0xF00L;
                            // The mode value is the picker position: 0 auto, 1 dehumidify, 2
                            // heating, 3 refrigeration, 4 air supply. Value 3 matches the cooling
                            // preset of index 2.
                            mTmpNvData |= position << 8;
                            // Position 0 is auto, which clears the temperature and disables its
                            // button. Any other mode resets the temperature to 16, the lowest
                            // picker entry, and does not keep the previous one.
                            if (position == 0) {
                                // Temperature
                                mTmpNvData &= ~0xFF0000L;
                                btnTemperature.setEnabled(false);
                                btnTemperature.setText("--");
                            } else {
                                btnTemperature.setEnabled(true);
                                // Temperature
                                mTmpNvData &= ~0xFF0000L;
                                btnTemperature.setText("16" + "\u2103");
                                mTmpNvData |= 16 << 16;
                            }
                            return true;
                        }
                    });
                }
            });
            if (mIndex > 1) {
                byte mode = (byte) ((mTmpNvData >> 8) & 0xF);
                // A temperature is shown only when the mode is not auto (0), matching the mode
                // picker, which clears the temperature for auto.
                if (mode != 0) {
                    int tmp = (byte) ((mTmpNvData >> 16) & 0xFF);
                    // Only indexes above 2 change the stored temperature. It goes up by one
                    // degree, and only while it is below 30, so 24 becomes 25 and 30 stays 30, the
                    // top of the 16-30 picker range. The new value is written back, so every call
                    // with such an index adds another degree.
                    if (mIndex != 2 && tmp < 30) {
                        tmp += 1;
                        tmp = (byte) tmp;
                        mTmpNvData &= ~0xFF0000L;
                        mTmpNvData |= tmp << 16;
                    }
                    btnTemperature.setText(tmp + "\u2103");
                } else {
                    btnTemperature.setText("--");
                }
            } else {
                btnTemperature.setText("--");
            }
            btnTemperature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_temp);
                    final List<String> list = new ArrayList<>();
                    for (int i = 16; i < 31; i++) {
                        list.add(i +"\u2103");
                    }
                    showOptionsPicker(title, list, new OptionPickedListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnTemperature.setText(list.get(position));
                            mTmpNvData &= ~0xFF0000L;
                            // Position 0 is 16 degrees, so picking 24 degrees is position 8 and
                            // stores 24 (0x18) in bits 16-23.
                            mTmpNvData |= (position + 16) << 16;
                            return true;
                        }
                    });
                }
            });
            TextView btnAirSpeed = nameView.findViewById(R.id.button_airspeed);
            if (mIndex <= 1) {
                btnAirSpeed.setText("--");
            } else {
                byte speed = (byte) ((mTmpNvData >> 12) & 0xF);
                btnAirSpeed.setText(InfraredText.getWindSpeedName(res, speed));
            }
            btnAirSpeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_airspeed);
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.wspeed_auto),
                            res.getString(R.string.wspeed_one),
                            res.getString(R.string.wspeed_two),
                            res.getString(R.string.wspeed_three)
                    );
                    showOptionsPicker(title, list, new OptionPickedListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnAirSpeed.setText(list.get(position));
                            mTmpNvData &= ~0xF000L;
                            // 0 is auto, and 1-3 are speeds one to three.
                            mTmpNvData |= position << 12;
                            return true;
                        }
                    });
                }
            });
            TextView btnAirSweepUD = nameView.findViewById(R.id.button_udscan);
            if (mIndex <= 1) {
                btnAirSweepUD.setText("--");
            } else {
                byte val = (byte) ((mTmpNvData >> 24) & 0xF);
                btnAirSweepUD.setText(val != 0 ? getResources().getString(R.string.start) :
                        getResources().getString(R.string.stop));
            }
            btnAirSweepUD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_udsweep);
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.stop),
                            res.getString(R.string.start)
                    );
                    showOptionsPicker(title, list, new OptionPickedListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnAirSweepUD.setText(list.get(position));
                            mTmpNvData &= ~0xF000000L;
                            // Stop is 0 and start is 1. The display shows any nonzero nibble as
                            // start.
                            mTmpNvData |= position << 24;
                            return true;
                        }
                    });
                }
            });
            TextView btnAirSweepLR = nameView.findViewById(R.id.button_lrscan);
            if (mIndex <= 1) {
                btnAirSweepLR.setText("--");
            } else {
                byte val = (byte) ((mTmpNvData >> 28) & 0xF);
                btnAirSweepLR.setText(val != 0 ? getResources().getString(R.string.start) :
                        getResources().getString(R.string.stop));
            }
            btnAirSweepLR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_ac_lrsweep);
                    final List<String> list = Arrays.asList(
                            res.getString(R.string.stop),
                            res.getString(R.string.start)
                    );
                    showOptionsPicker(title, list, new OptionPickedListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            btnAirSweepLR.setText(list.get(position));
                            mTmpNvData &= ~0xF0000000L;
                            mTmpNvData |= position << 28;
                            return true;
                        }
                    });
                }
            });
            Button btnNextAbKey = nameView.findViewById(R.id.button_ac_next);
            btnNextAbKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DEBUG) Log.d("AddDeviceActivity",
                            "infrared custom:" + mIndex + ",NvData:" + Long.toHexString(mTmpNvData));
                    // The value is added when Next is pressed, so it includes every pick made up
                    // to then.
                    addAbTypeToList(type, mTmpNvData);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.infra_ac_curstate));
                    sb.append(getResources().getString(R.string.power));
                    // For languages other than Chinese, a space is put between each label and its
                    // value.
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnPower.getText());
                    sb.append(", ");
                    sb.append(btnMode.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.temperature));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnTemperature.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.air_speed));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnAirSpeed.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.sweep_up_down));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnAirSweepUD.getText());
                    sb.append(", ");
                    sb.append(getResources().getString(R.string.sweep_left_right));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(btnAirSweepLR.getText());
                    showInfraLearnCodeView(nameView, mTmpNvData, sb.toString());
                }
            });

            // Indexes 0 and 1 are plain off and on, so their other fields stay fixed and show
            // "--".
            if (mIndex <= 1) {
                btnTemperature.setEnabled(false);
                btnMode.setEnabled(false);
                btnAirSpeed.setEnabled(false);
                btnAirSweepUD.setEnabled(false);
                btnAirSweepLR.setEnabled(false);
            } else {
                btnTemperature.setEnabled(true);
                btnMode.setEnabled(true);
                btnAirSpeed.setEnabled(true);
                btnAirSweepUD.setEnabled(true);
                btnAirSweepLR.setEnabled(true);
            }
        } else {
            layoutOther.setVisibility(View.VISIBLE);
            layoutAirCond.setVisibility(View.GONE);

            final TextView buttonType = nameView.findViewById(R.id.button_bttype);
            buttonType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = res.getString(R.string.select_infrared_button);
                    boolean isZh = false;
                    // Chinese key names are used only when the language is exactly "zh". The
                    // spacing checks below use contains("zh") instead.
                    if (CommonUtils.getLanguage(AddDeviceActivity.this).equals("zh")) {
                        isZh = true;
                    }
                    final List<String> list = InfraredText.getKeyNames(isZh);
                    showOptionsPicker(title, list, new OptionPickedListener() {
                        @Override
                        public boolean onOptionPicked(int position, int position1, int position2, View v) {
                            buttonType.setText(list.get(position));
                            // This replaces the whole value with the key code and keeps no bits
                            // from the air-conditioner layout.
                            mTmpNvData = InfraredText.getKeyCode(position);
                            return true;
                        }
                    });
                }
            });
            final Button btnNextOthKey = nameView.findViewById(R.id.button_other_next);
            btnNextOthKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addAbTypeToList(type, mTmpNvData);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getResources().getString(R.string.infra_other_curstate));
                    sb.append(getResources().getString(R.string.learn_button));
                    if (!CommonUtils.getLanguage(AddDeviceActivity.this).contains("zh")) {
                        sb.append(" ");
                    }
                    sb.append(buttonType.getText());
                    showInfraLearnCodeView(nameView, mTmpNvData, sb.toString());
                }
            });
            // Sets a default of the first key's code so Next works before any key is picked. The
            // listeners above read mTmpNvData only when clicked, which always happens after this
            // line.
            mTmpNvData = InfraredText.getKeyCode(0);
        }
    }

    /**
     * Opens a full-screen dialog to name a normal device. Names come from subType and index, and
     * rooms come from either the gateway's stored location or the general room list.
     */
    private void showAddNormalAbDialog() {
        FileLogger.logDebug("AddDeviceActivity", "showAddNormalAbDialog");

        mAddDeviceDialog = new Dialog(this, R.style.CustomDialog);
        View contentView = getLayoutInflater().inflate(R.layout.add_normal_layout, null);
        RelativeLayout toolBar = contentView.findViewById(R.id.tool_bar);
        toolBar.setBackgroundColor(getResources().getColor(R.color.toolbar));
        ViewGroup.LayoutParams params = toolBar.getLayoutParams();
        // The toolbar height is the status bar height plus the toolbar_hei dimension.
        params.height = ScreenUtils.getStatusBarHeight(this) + (int) getResources().getDimension(R.dimen.toolbar_hei);
        toolBar.setLayoutParams(params);

        Button buttonBack = contentView.findViewById(R.id.goback);
        buttonBack.setBackgroundResource(R.drawable.ic_chevron_left_black);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddDeviceDialog.dismiss();
            }
        });
        TextView title = contentView.findViewById(R.id.title);
        title.setText(R.string.add_normal_device);
        Button buttonExit = contentView.findViewById(R.id.menu);
        buttonExit.setVisibility(View.GONE);

        mLayoutName = contentView.findViewById(R.id.layout_normal_name);
        mLayoutOpera = contentView.findViewById(R.id.layout_normal_opera);
        final SpinnerEditText spinnerName = contentView.findViewById(R.id.spinner_nv);
        spinnerName.setSelectedItemPosition(0);
        spinnerName.setAlwaysShowAllItemList(true);
        List<String> list = DeviceNames.getDeviceTypeNames(this, mNvCpBaseInfo.subType,mNvCpBaseInfo.index);
        spinnerName.setList(list);
        final SpinnerEditText spinnerRoom = contentView.findViewById(R.id.spinner_room);
        spinnerRoom.setSelectedItemPosition(0);
        spinnerRoom.setAlwaysShowAllItemList(true);
        List<String> list2;
        // With flag 0x200 set, the room is fixed to the location stored for the gateway
        if ((mNvCpBaseInfo.timestamp & 0x200L) != 0) {
            // This needs a record for mGwId. Its location becomes the only room entry, and the
            // spinner is locked.
            DeviceRecord cp = mCommHelper.findCpByGw(mGwId);
            list2 = new ArrayList<>(Arrays.asList(CommonUtils.bytesToString(cp.location)));
            spinnerRoom.setEnabled(false);
        } else {
            list2 = DeviceNames.getRoomNames(this);
        }
        spinnerRoom.setList(list2);
        // Group 0x1a gets extra flag bits
        if (mNvCpBaseInfo.group == 0x1a) {
            // Sets bits 32, 40 and 48 of timestamp. Repeating the OR changes nothing, but it
            // alters the shared mNvCpBaseInfo as soon as the dialog opens, before any name is
            // confirmed.
            mNvCpBaseInfo.timestamp |= 0x100000000L;
            mNvCpBaseInfo.timestamp |= 0x10000000000L;
            mNvCpBaseInfo.timestamp |= 0x1000000000000L;
            Log.d("AddDeviceActivity", "dbgtag _1");
        }
        Button btnName = contentView.findViewById(R.id.button_name);
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = spinnerName.getText().toString();
                String room = spinnerRoom.getText().toString();
                // Each 20-byte field is zeroed before the copy, so a shorter name or room leaves
                // no bytes from an earlier one. The name goes into both hash and salt, and the
                // room into nonce.
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.hash, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.hash, CommonUtils.stringToBytes(name), 20);
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.salt, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.salt, CommonUtils.stringToBytes(name), 20);
                CommonUtils.fillBytes((byte) 0, mNvCpBaseInfo.nonce, 20);
                CommonUtils.copyBytes(mNvCpBaseInfo.nonce, CommonUtils.stringToBytes(room), 20);
                // The status is set before the gateway state is requested, so it is already in
                // place whenever the reply is handled.
                mOperaAddStatus = 2;
                mCommHelper.getGwState(mGwId);
                WaitDialog2.getInstance(AddDeviceActivity.this).setMessage("");
            }
        });
        mAddDeviceDialog.setContentView(contentView);
        mAddDeviceDialog.show();

        // After show(), the window is stretched to match the parent in both directions with the
        // decor padding removed.
        Window window = mAddDeviceDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }
}
