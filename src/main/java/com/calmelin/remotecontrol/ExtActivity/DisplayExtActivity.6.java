package com.calmelin.remotecontrol.ExtActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.comm.LockEditListener;
import app.comm.CommHelper;
import app.evvidex.frame.ExtendedHeader;
import app.evvidex.frame.DeviceRecord;
import app.evvidex.frame.AbType;
import app.evvidex.frame.LockUser;
import app.util.TimeUtil;
import app.util.CommonUtils;
import app.util.FileLogger;
import app.util.StorageUtils;
import app.ui.ScreenUtils;
import app.expression.ExpressionParser;
import com.calmelin.communicator.ndk.CommEncrypt;
import com.calmelin.communicator.parameters.StateInfo;
import com.calmelin.communicator.parameters.EventInfo;
import com.calmelin.communicator.parameters.RecordItem;
import com.calmelin.remotecontrol.PageFragment;
import com.calmelin.remotecontrol.R;
import com.calmelin.remotecontrol.MenuItemAdapter;
import com.calmelin.remotecontrol.IndexedItemAdapter;
import com.calmelin.sysutils.BadgeManager;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.workspace.NodeView;
import com.scwang.smartrefresh.SmartRefreshLayout;
import com.scwang.smartrefresh.c.RefreshLayout;
import com.scwang.smartrefresh.d.OnLoadMoreListener;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class DisplayExtActivity extends ExtActivity implements LockEditListener
{
  private SmartRefreshLayout mSmartRefreshLayout;
  private CommHelper mCommHelper;
  private boolean IsOnUiThread;
  private boolean IsCellTabReady;
  private MenuItemAdapter mDisplayAdapter;
  private boolean readWarnRec = false;
  private Dialog mLockEditDialog;
  private short mPickerSelect = -1;
  private IndexedItemAdapter mIndexNameInfoAdapter;
  private short mSelectedIndex = -1;
  private List<EventInfo> mGwUsers;
  private Object mTmpUser;

  @Override
  public void HandleReadWarnRecResult(short result, byte fetchOver, int selfIndex, short count,
      ExtendedHeader[] head) {
    FileLogger.logDebug("DisplayExtActivity", "ReceiveWarnRec, result:" + result + ",Index:" + selfIndex + ",Count:" + count);
    if (result == 0) {
      // Display numbers are 1-based and continue from selfIndex. They advance only for records
      // that are shown, so they can fall behind the fetch offset when records are skipped.
      int index = selfIndex + 1;
      ArrayList<RecordItem> warnInfoList = new ArrayList<>();
      for (int i = 0; i < count; i++) {
        DeviceRecord nv = mCommHelper.findNv(head[i].size, head[i].flag);
        FileLogger.logDebug("DisplayExtActivity", "GwId:" + head[i].size + ",NvId:" + head[i].flag
            + ", Nv is null:" + (nv == null));
        if (nv == null) {
          continue;
        }
        if (nv.version == 38) {
          RecordItem recordItem = new RecordItem();
          recordItem.indexText = String.valueOf(index++) + ".";
          recordItem.timeText = TimeUtil.formatDate(head[i].sequence) + " " + TimeUtil
              .formatDuration(head[i].crc);
          ArrayList<AbType> abInfoList = mCommHelper.findCpsByNv(nv.version);
          FileLogger.logDebug("DisplayExtActivity","abInfoList.size:" + abInfoList.size());
          for (int j = 0; j < abInfoList.size(); j++) {
            AbType ab_info = abInfoList.get(j);

            // Props bit 0x10000 marks an entry whose value is rendered through its expression.
            // When several entries carry it, the last one overwrites detail.
            if ((ab_info.props & 0x10000L) != 0L) {
              FileLogger.logDebug("DisplayExtActivity","ab_info.cp:" + j);
              short value = head[i].version;
              // Keep only this entry's bits, then shift them down. With a mask over bits 4–7 and
              // version 0x0153, value is 0x50 and the expression receives 5.
              short mask = (short)CommonUtils.createBitMask(ab_info.bitOffset, ab_info.bitLength);
              value = (short)(value & mask);
              recordItem.detail = ExpressionParser.parseExpression(CommonUtils.bytesToString(ab_info.expression), value >> ab_info.bitOffset, " ", (byte) 2);
            }
          }
          String prefix = "";
          // When the low byte of version is 1 and time is below 1000, the record gets a
          // zero-padded three-digit tag. For example, time 7 becomes "#007  ".
          if ((head[i].version & (short)0xFF) == 1) {
            if (head[i].time < 1000) {
              String id = "" + head[i].time;
              while (id.length() < 3) {
                id = "0" + id;
              }
              prefix = "#" + id + "  ";
            }
          }
          recordItem.detail = prefix + CommonUtils
              .bytesToString(nv.name) + ":" + recordItem.detail;
          warnInfoList.add(recordItem);
        } else {
          RecordItem recordItem = new RecordItem();
          recordItem.indexText = String.valueOf(index++) + ".";
          recordItem.timeText = TimeUtil.formatDate(head[i].sequence) + " " + TimeUtil
              .formatDuration(head[i].crc);

          // A zero version carries no bits to decode and is shown as the disarm text.
          if (head[i].version != 0) {
            ArrayList<AbType> abInfoList = mCommHelper.findCpsByNv(nv.version);
            for (int j = 0; j < abInfoList.size(); j++) {
              AbType ab_info = abInfoList.get(j);
              short value = head[i].version;
              short mask = (short)CommonUtils.createBitMask(ab_info.bitOffset, ab_info.bitLength);
              value = (short)(value & mask);
              // Entries whose bits are all zero leave detail as it was. Among non-zero entries the
              // last one written wins.
              if (value != 0) {
                String cpValue;
                if ((ab_info.props & 0x10000L) != 0L) {
                  int type = 2;
                  // The expression type depends on revision: 4 gives 0, 6 gives 1, and anything
                  // else gives 2.
                  if (nv.revision == 4) {
                    type = 0;
                  } else if (nv.revision == 6) {
                    type = 1;
                  }
                  cpValue = ExpressionParser.parseExpression(CommonUtils.bytesToString(ab_info.expression),
                      value >> ab_info.bitOffset, " ", (byte) type);
                } else {
                  // only a single fixed value carries a name
                  if (ab_info.minValue == ab_info.maxValue) {
                    // This compares the masked but unshifted value with minValue. Only an exact
                    // match names the record; any other value skips this entry.
                    if (value != ab_info.minValue) {
                      continue;
                    }
                    cpValue = CommonUtils.bytesToString(ab_info.valueName);
                  } else {
                    continue;
                  }
                }
                recordItem.detail = cpValue;
              }
            }
          } else {
            recordItem.detail = getResources().getString(R.string.disarm);
          }

          recordItem.detail = CommonUtils.bytesToString(nv.name) + ":" + recordItem.detail;
          warnInfoList.add(recordItem);
        }
      }

      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // IsOnUiThread stays set while the posted work runs and is checked by onDestroy.
          IsOnUiThread = true;
          if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishLoadMore(true);
          }
          // A non-null adapter means the record list is already on screen, so later pages are
          // appended. Otherwise the dialog is built, and the badge and stored WarnInfo entry for
          // mGwId_mNvId are reset.
          if (mIndexNameInfoAdapter != null) {
            mIndexNameInfoAdapter.addAllItems(warnInfoList);
          } else {
            showRecordDialog(getResources().getString(R.string.alarm_record), warnInfoList,
                new OnLoadMoreListener() {
                  @Override
                  public void onLoadMore(RefreshLayout refreshlayout) {
                    FileLogger.logDebug("DisplayExtActivity", "Record_onLoadMore, index:" + mSelectedIndex);
                    // mSelectedIndex is read when the user pulls for more, so it holds the offset
                    // set after the latest successful batch.
                    mCommHelper.sendRemoveNv(mGwId, mSelectedIndex);
                  }
                });
            BadgeManager.getInstance().clearNotification(DisplayExtActivity.this);
            StorageUtils.putPreferenceToFile(0, "WarnInfo",
                mGwId + "_" + mNvId, DisplayExtActivity.this);
            showAlarmRecBadge();
          }
          WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
          // A non-zero fetchOver means no further records exist past this batch.
          if (fetchOver != 0) {
            Toast.makeText(DisplayExtActivity.this, R.string.fetch_over,
                Toast.LENGTH_SHORT).
                show();
          }
          IsOnUiThread = false;
        }
      });
      // The next load-more request starts after every record of this batch, skipped ones included,
      // so the offset is selfIndex + count. For example, selfIndex 20 and count 10 give 30. It is
      // set on the calling thread right after the UI work is posted.
      mSelectedIndex = (short)(selfIndex + count);
      Log.d("DisplayExtActivity","Record_17");
    } else if (result == 11) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          IsOnUiThread = true;
          if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishLoadMore(true);
          }
          Toast.makeText(DisplayExtActivity.this,
              R.string.fetch_over, Toast.LENGTH_SHORT).
              show();
          IsOnUiThread = false;
        }
      });
    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          IsOnUiThread = true;
          Toast toast;
          if (result == -1) {
            toast = Toast.makeText(DisplayExtActivity.this, R.string.cmd_timeout,
                Toast.LENGTH_SHORT);
          } else {
            toast = Toast.makeText(DisplayExtActivity.this, mCommHelper.getErrorMessage(result),
                Toast.LENGTH_SHORT);
          }
          toast.show();
          if (mSmartRefreshLayout != null) {
            // false tells the refresh layout that this load failed.
            mSmartRefreshLayout.finishLoadMore(false);
          }
          WaitDialog2.getInstance(DisplayExtActivity.this).dismiss();
          IsOnUiThread = false;
        }
      });
    }
  }

  public void IconBtnOnClick(View view) {
    view.getTag();
  }

  public void UpdateGwState(final int gwId, final boolean Online) {
    FileLogger.logDebug("DisplayExtActivity", "UpdateCell,GwId:" + gwId + ",Online:" + Online);
    // Updates for other gateways are ignored.
    if (mGwId != gwId) {
      return;
    }
    for (int i = 0; i < mIconList.size(); i++) {
      AbType ab_info = mCommHelper.findCpById((short) mIconList.get(i).cpId);
      String iconName;
      if (ab_info != null) {
        iconName = CommonUtils.bytesToString(ab_info.iconName);
      } else {
        iconName = "ic0_default";
      }

      // The icon suffix follows the link state: _0 when online, _3 when offline.
      mIconList.get(i).iconName = Online ? (iconName + "_0") : (iconName + "_3");

      if (mCellLayout != null) {
        try {
          // Child i of mCellLayout is assumed to match mIconList entry i, in the order
          // addViewWithData received them.
          NodeView v = (NodeView) mCellLayout.getChildAt(i);
          int id = getResources().getIdentifier(mIconList.get(i).iconName, "drawable", getPackageName());
          v.SetNodeIcon(getResources().getDrawable(id));
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        }
      }
    }
    if (mDisplayAdapter != null) {
      String state = null;
      int stateColor;
      for (int i = 0; i < mDisplayAdapter.getItemCount(); i++) {
        if (Online) {
          stateColor = 0xFF5D666B;
        } else {
          state = getResources().getString(R.string.offline);
          stateColor = 0x343434;
        }
        mDisplayAdapter.updateItemDetail(i, state, stateColor);
      }
    }
  }

  /***********************************************************************************************
   * 函数名: UpdateNvState
   * 功  能: 更新指定Nv状态
   * 参  数: nvId 指定Nv
   *        msg 状态的未渲染文本
   * 返回值: void
   **********************************************************************************************/
  public void UpdateNvState(final int gwId, final short nvId, String msg, int clr) {
    if (gwId != mGwId) {
      return;
    }
    // Updates that arrive before onCreate has filled the layout are dropped.
    if (!IsCellTabReady) {
      return;
    }
    FileLogger.logDebug("DisplayExtActivity", "UpdateUI,GwId:" + gwId + ",NvId:" + nvId + ",Msg:" + msg);

    if (mDisplayAdapter != null) {
      for (int i = 0; i < mDisplayAdapter.getItemCount(); i++) {
        if (mDisplayAdapter.getItem(i).nvId == nvId) {
          String plainMsg = msg;
          // Both branches strip spaces; only simplified items are trimmed further. The raw msg is
          // passed alongside.
          if (mDisplayAdapter.getItem(i).simplifyMsg) {
            plainMsg = CommonUtils.removeAll(msg, " ");
            plainMsg = EatUnnecessaryMessage(plainMsg);
          } else {
            plainMsg = CommonUtils.removeAll(msg, " ");
          }
          mDisplayAdapter.updateItemFull(i, msg, plainMsg, clr);
          // Only the first item with this nvId is updated.
          break;
        }
      }
    }
  }

  /***********************************************************************************************
   * 函数名: UpdateNvdata
   * 功  能: 更新指定Nv数据
   * 参  数: state 指定Nv状态
   * 返回值: void
   **********************************************************************************************/
  public void UpdateNvdata(final int gwId, final short nvId, final StateInfo state) {
    // Runs on the UI thread because UpdateNvState changes the adapter.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        IsOnUiThread = true;
        // Highlight and the fourth state keep this default colour.
        int clr = 0xFF26C3FD;
        switch (state.state) {
          case NVSTATE_HIGHLIGHT:
          case NVSTATE_4TH:
            break;
          case NVSTATE_WARN:
            clr = 0xFFFF6100;
            break;
          case NVSTATE_ALARM:
            clr = 0xffff0000;
            break;
          case NVSTATE_OFFLINE:
          case NVSTATE_INVALID:
            clr = 0x343434;
            break;
          default:
            clr = 0xFF5D666B;
            break;
        }
        UpdateNvState(gwId, nvId, state.text, clr);
        IsOnUiThread = false;
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FileLogger.logDebug("DisplayExtActivity", "dbgext 开始 A 普通 扩展页面");
    IsOnUiThread = false;
    IsCellTabReady = false;

    ArrayList<SensorLayoutItem> sensorList = new ArrayList<>();

    mCommHelper = CommHelper.getInstance();
    mCommHelper.setLockEditListener(this);
    mCommHelper.setInterfaceType(CommHelper.INTERFACE_LOCK);

    LoadExtUiModel(mGwId, mNvId, mIconList, sensorList);

    Rect rect = ScreenUtils.getScreenRect(this);
    // Without sensors, the layout only needs to reach the lowest icon. For example, a max top of
    // 400px, plus 30dp at density 3 (90px), plus a 120px icon gives 610px.
    if (sensorList.size() == 0) {
      int height = 0;
      for (int i = 0; i < mIconList.size(); i++) {
        if (mIconList.get(i).top > height) {
          height = mIconList.get(i).top;
        }
      }
      mCellLayout.setSize(rect.width(), ScreenUtils.dpToPx(30, getResources()) + height + PageFragment.getImageSize(this, "ic0_default_0").height());
    } else {
      // With sensors, the layout fills the screen below the status bar and toolbar.
      mCellLayout.setSize(rect.width(), (rect.height() - ScreenUtils.getStatusBarHeight(this) - (int) getResources().getDimension(R.dimen.toolbar_hei)));
    }

    FileLogger.logDebug("DisplayExtActivity", "dbgext w" + rect.width() + "    h" + (rect.height() - ScreenUtils.getStatusBarHeight(this) - (int) getResources().getDimension(R.dimen.toolbar_hei)));
    mCellLayout.addViewWithData(mIconList);
    showAlarmRecBadge();
    showSensorItems(sensorList);
    // Set last so that state updates are accepted only once the cells and sensor items exist.
    IsCellTabReady = true;
  }

  @Override
  public void onDestroy() {
    while (IsOnUiThread) ;
    super.onDestroy();
    if (mCommHelper != null) {
      mCommHelper = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    FileLogger.logDebug("DisplayExtActivity", "onResume");
    // When readWarnRec is set, resuming restarts the record fetch from index 0.
    if (readWarnRec){
      readWarnRec = false;
      mSelectedIndex = 0;
      mCommHelper.sendRemoveNv(mGwId, (short)0);
      WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");
    }
  }

  public void showLockEditApp(String title, final int flag, final LockUser user, final int unknownName) {

    // flag 1 takes the default name from user, so user is required.
    if (flag == 1 && user == null) {
      throw new InvalidParameterException("FingerUser cannot be null");
    }

    mLockEditDialog = new Dialog(DisplayExtActivity.this, R.style.CustomDialog);

    View contentView = LayoutInflater.from(DisplayExtActivity.this)
        .inflate(R.layout.lock_editapp_layout, null);

    RelativeLayout topbar = contentView.findViewById(R.id.tool_bar);
    topbar.setBackgroundColor(getResources().getColor(R.color.toolbar));
    ViewGroup.LayoutParams lp = topbar.getLayoutParams();
    lp.height = (int) getResources().getDimension(R.dimen.toolbar_hei) +
            ScreenUtils.getStatusBarHeight(this);
    topbar.setLayoutParams(lp);

    Button go_back_btn = contentView.findViewById(R.id.goback);
    go_back_btn.setBackgroundResource(R.drawable.ic_chevron_left_black);
    go_back_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mLockEditDialog != null) {
          mLockEditDialog.dismiss();
          mLockEditDialog = null;
        }
      }
    });

    TextView appBarTitle = contentView.findViewById(R.id.title);
    appBarTitle.setText(title);
    Button menu_btn = contentView.findViewById(R.id.menu);
    menu_btn.setVisibility(View.GONE);

    // A binding counts as chosen only when the user's bindId resolves to a known name.
    mPickerSelect = -1;
    final TextView bindView = (TextView) contentView.findViewById(R.id.button_bind);
    if (user != null) {
      String s = parseLockBindAppUserName(user.bindId, mGwUsers);
      if (s != null) {
        mPickerSelect = 0;
        bindView.setText(s);
      }
    }

    final EditText nameEdit = (EditText) contentView.findViewById(R.id.edit_name);
    String defName;
    if (flag == 1) {
      defName = CommonUtils.bytesToString(user.name);
    } else {
      defName = getResources().getString(R.string.remote_unlock) + unknownName;
    }
    nameEdit.setText(defName);

    Button confirmBtn = (Button) contentView.findViewById(R.id.button_confirm);
    confirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        byte[] name = nameEdit.getText().toString().getBytes();
        // The limit counts bytes in the default charset, not characters. For example, seven CJK
        // characters in UTF-8 take 21 bytes and are rejected.
        if (name.length > 20 || name.length == 0) {
          Toast.makeText(DisplayExtActivity.this, R.string.username_invalid,
              Toast.LENGTH_SHORT).show();
          return;
        }

        if (mPickerSelect != -1) {
          if (flag == 0) {
            if (user == null) {
              short id;
              if (mGwUsers != null) {
                // The 2-byte bind id is CRC16A001 over the 8 bytes of a long, stored low byte
                // first in bindId.
                id = CommEncrypt.CRC16A001(CommonUtils
                    .longToBytes(mGwUsers.get(mPickerSelect).time), 8);
              } else {
                id = CommEncrypt.CRC16A001(CommonUtils
                    .longToBytes(mCommHelper.getStatusLong()), 8);
              }
              mTmpUser = new LockUser();
              ((LockUser) mTmpUser).bindId[0] = (byte) (id);
              ((LockUser) mTmpUser).bindId[1] = (byte) (id >> 8);
            } else {
              mTmpUser = user;
            }

            // Zero-fill before copying so a shorter name leaves no bytes of the previous one.
            CommonUtils.fillBytes((byte) 0, ((LockUser) mTmpUser).name, 20);
            CommonUtils.copyBytes(((LockUser) mTmpUser).name, name, 20);

            ((LockUser) mTmpUser).flags = 0x3;

            //生成密码数据
            byte[] digital = new byte[3];
            digital[0] = (byte) 0xFF;
            digital[1] = (byte) 0xFF;
            digital[2] = (byte) 0xFF;
            byte[] password = new byte[9];
            // The salt byte comes from Math.random() * 255, so it lies in 0..254.
            CommEncrypt.LockPwEncode(password, digital, (byte) (Math.random() * 255));
            CommonUtils.fillBytes((byte) 0, ((LockUser) mTmpUser).pwData, 9);
            CommonUtils.copyBytes(((LockUser) mTmpUser).pwData, password, 9);

            // flag 0 is sent with code 18 and flag 1 with code 20. mTmpUser keeps the user that
            // was sent.
            mCommHelper.sendGwParaUser(mGwId, mNvId, (byte) 18, (LockUser) mTmpUser);
          } else {
            CommonUtils.fillBytes((byte) 0, user.name, 20);
            CommonUtils.copyBytes(user.name, name, 20);

            //生成密码数据
            byte[] digital = new byte[3];
            digital[0] = (byte) 0xFF;
            digital[1] = (byte) 0xFF;
            digital[2] = (byte) 0xFF;
            byte[] password = new byte[9];
            CommEncrypt.LockPwEncode(password, digital, (byte) (Math.random() * 255));
            CommonUtils.fillBytes((byte) 0, user.pwData, 9);
            CommonUtils.copyBytes(user.pwData, password, 9);

            mTmpUser = user;
            mCommHelper.sendGwParaUser(mGwId, mNvId, (byte) 20, user);
          }
          WaitDialog2.getInstance(DisplayExtActivity.this).setMessage("");

        } else {
          Toast.makeText(DisplayExtActivity.this, R.string.select_bind_user,
              Toast.LENGTH_SHORT).show();
        }
      }
    });

    mLockEditDialog.setContentView(contentView);
    mLockEditDialog.show();
    // Every way of dismissing, including the back button, leaves mLockEditDialog null.
    mLockEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        mLockEditDialog = null;
      }
    });

    // The window is stretched after show() to fill the screen with no decor padding.
    Window dialogWindow = mLockEditDialog.getWindow();
    dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

    WindowManager.LayoutParams lp1 = dialogWindow.getAttributes(); // 获取对话框当前的参数值
    lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
    lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;

    dialogWindow.setAttributes(lp1);
  }
}
