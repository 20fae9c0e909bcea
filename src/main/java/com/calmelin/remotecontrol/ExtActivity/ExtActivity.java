/*
 * Builds a device screen: the device's abilities become positioned icons and sensor panels on a
 * cell layout, and touches on those icons become node-click callbacks. onCreate binds the views
 * and reads the gateway and node ids, either from the launching intent or from the record the
 * shared CommHelper marks as notified. It then sets up the toolbar. LoadExtUiModel places each
 * ability of the matching records. It first asks getPosSizeFromXml for an asset-defined position
 * and falls back to the three-column grid of getPosSizeWithCalculate. onTouch hit-tests mIconList
 * and calls HandleNodeClicked on a press or a repeating long press.
 */
package com.calmelin.remotecontrol.ExtActivity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.comm.CommHelper;
import app.evvidex.frame.AbType;
import app.evvidex.frame.DeviceRecord;
import app.ui.ScreenUtils;
import app.ui.ViewOffset;
import app.util.CommonUtils;
import app.util.FileLogger;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calmelin.communicator.parameters.DeviceConfig;
import com.calmelin.communicator.parameters.ScheduleEntry;
import com.calmelin.parameters.DeviceNames;
import com.calmelin.remotecontrol.PageFragment;
import com.calmelin.remotecontrol.R;
import com.calmelin.widget.IconInfo;
import com.calmelin.widget.dialog.WaitDialog2;
import com.calmelin.widget.workspace.CellLayout;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * HandleNodeClicked is the only abstract member. Touches are hit-tested against mIconList, which
 * this class creates empty and does not add to itself.
 */
public abstract class ExtActivity extends AppCompatActivity implements View.OnTouchListener {


    @BindView(R.id.tool_bar)
    RelativeLayout mToolbar;

    @BindView(R.id.goback)
    Button mBtnGoback;

    @BindView(R.id.menu)
    Button mBtnMenu;

    @BindView(R.id.title)
    TextView mTxtTitle;

    @BindView(R.id.cell_layout)
    CellLayout mCellLayout;

    /**
     * Slop in dp, converted to pixels in onTouch. A move event farther than this from the down
     * point on either axis is skipped by the long-press timing.
     */
    private final byte MAX_CLICK_DISTANCE = 15;
    /**
     * Base press length in milliseconds. Holds past 1000 ms count as long presses, and past 1500
     * ms they repeat on a 300 ms cycle.
     */
    private final short MAX_CLICK_TIME = 1000;
    private static final String TAG = "ExtActivity";
    private static final boolean DEBUG = false;

    private CommHelper mCommHelper;

    /**
     * Ids of the shown device, taken from the intent or the notified record in onCreate, or set
     * through setArgument. They are -1 when the intent extras are absent.
     */
    protected int mGwId;
    protected short mNvId;
    private Unbinder mUnbinder;

    /**
     * Down position in pixels, compared with move positions for the slop test and reset to 0 on
     * up.
     */
    private int mPreTouchX, mPreTouchY;

    protected ArrayList<IconInfo> mIconList;


    /**
     * DoubleTouchTime1ms keeps the down time of the last accepted press for the 400 ms debounce.
     * LongTouchTime1ms keeps the last remainder computed in the long-press test.
     */
    private long LongTouchTime1ms, DoubleTouchTime1ms;
    /**
     * Set by an accepted down and by move events outside the firing window, and cleared when a
     * long press fires, so each window fires at most once.
     */
    private boolean LongtouchEn;

    /**
     * Called with an icon's gwId, nvId and abId when a press or long press lands on it.
     */
    protected abstract void HandleNodeClicked(int index, short i, short subIndex);

    /**
     * Returns the scaled position and size of ability id from the record's asset map, or the
     * untouched new ViewOffset when there is no map or no match.
     */
    private ViewOffset getPosSizeFromXml(DeviceRecord pRecord, short id) {
        InputStream is = null;
        ViewOffset realPosSize = new ViewOffset();
        String xmlName = null;
        Rect rectBtns;
        if (null == pRecord)
            return realPosSize;

        // Chooses the position-map asset from the record's version. Unlisted versions get no map.
        switch (pRecord.version) {
            case 12:
                xmlName = "posmap_fan.xml";
                break;

            case 16:
                xmlName = "posmap_stb.xml";
                break;

            case 15:
                xmlName = "posmap_tv.xml";
                break;

            case 17:
                xmlName = "posmap_netbox.xml";
                break;

            case 18:
                xmlName = "posmap_projector.xml";
                break;

            case 19:
                xmlName = "posmap_audio.xml";
                break;

            case 14:
            case 26:
            case 63:
                xmlName = "posmap_ac.xml";
                break;

            case 5:
                xmlName = "posmap_secmaster.xml";
                break;

            case 21:
                xmlName = "posmap_ac.xml";

                int i;
                // Type 21 uses the AC map only if one of its main abilities (level of them) is 507.
                // Otherwise it has no map.
                for (i = 0; i < pRecord.level; i++) {
                    if (pRecord.thresholds[i] == 507) {
                        break;
                    }
                }

                if (i == pRecord.level)
                    xmlName = null;
                break;

            default:
                break;
        }

        // Without a map the empty ViewOffset comes back, and LoadExtUiModel treats zero width or
        // height as unplaced.
        if (xmlName == null)
            return realPosSize;

        try {
            // The toolbar's bottom edge is subtracted from the screen height so that vertical
            // scaling covers only the area below it.
            rectBtns = ScreenUtils.getViewRect(this, mToolbar);

            AssetManager mAssetManager = getAssets();
            is = mAssetManager.open(xmlName);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 得到解析器
            DocumentBuilder builder = factory.newDocumentBuilder();
            // 解析输入流 得到Document实例
            Document doc = builder.parse(is);
            Element rootElement = doc.getDocumentElement();
            // 根据标签名获取指定节点信息
            NodeList childNodes = rootElement.getElementsByTagName("nv");
            // Scans every ab element of every nv element, and the first whose id matches wins; the
            // scale factors come from its parent nv. Example: screen width 1080 and nv width 540
            // give xs 2, so ab x 100 becomes offsetX 200.
            for (int cnt = 0; cnt < childNodes.getLength(); cnt++) {
                Element personNode = (Element) childNodes.item(cnt);
                NodeList childNodes2 = personNode.getElementsByTagName("ab");
                byte size = (byte) childNodes2.getLength();
                String item;
                for (int cnt2 = 0; cnt2 < size; cnt2++) {
                    Element personNode2 = (Element) childNodes2.item(cnt2);

                    item = personNode2.getAttribute("id");
                    if (null == item) {
                        item = personNode2.getAttribute("index");
                    }

                    if (null == item) {
                        return null;
                    }

                    // A non-numeric attribute throws here. The catch below prints it, and the
                    // method returns realPosSize as filled so far.
                    int index = Integer.parseInt(item);

                    if (index == (int) id) {

                        item = personNode.getAttribute("width");
                        float xs = (float) (1.0 * ScreenUtils.getScreenRect(this).width() / Integer.parseInt(item));
                        item = personNode.getAttribute("height");
                        float ys = (float) ((1.0 * (ScreenUtils.getScreenRect(this).height() - rectBtns.bottom) / Integer.parseInt(item)));

                        item = personNode2.getAttribute("x");
                        realPosSize.offsetX = (int) (xs * Integer.parseInt(item));

                        item = personNode2.getAttribute("y");
                        realPosSize.offsetY = (int) (ys * Integer.parseInt(item));

                        item = personNode2.getAttribute("width");
                        // rowIndex and columnIndex carry the scaled width and height, which
                        // LoadExtUiModel reads as the item size.
                        realPosSize.rowIndex = (int) (xs * Integer.parseInt(item));

                        item = personNode2.getAttribute("height");
                        realPosSize.columnIndex = (int) (xs * Integer.parseInt(item));

                        return realPosSize;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the asset stream on both the success path and the exception path.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return realPosSize;
    }

    // Lays icons out three per row on a 640x960 reference screen below the toolbar.
    private ViewOffset getPosSizeWithCalculate(int index, int maxCount) {
        // Rejects a negative index or a count of zero or less. An index equal to maxCount still
        // passes and gets a slot in the full three-column pattern.
        if ((index < 0) || (maxCount <= 0) || (index > maxCount))
            return null;
        Rect rectBtns = ScreenUtils.getViewRect(this, mToolbar);
        float xs = (float) (1.0 * ScreenUtils.getScreenRect(this).width() / 640);
        float ys = (float) ((1.0 * (ScreenUtils.getScreenRect(this).height() - rectBtns.bottom) / 960));
        ViewOffset pos = new ViewOffset();

        // A square slot of 65 reference units, scaled by xs for both sides.
        pos.columnIndex = pos.rowIndex = (int) (xs * 65);

        int[] cols = null;

        // The last, partial row uses fewer columns: one leftover sits in the left column, two sit
        // left and right. Example: with maxCount 5, index 3 goes to the left column at 101 units
        // and index 4 to 484 units, both in row 1.
        if (((maxCount % 3) != 0) && ((maxCount / 3) * 3 <= index) && (index < maxCount)) {
            switch (maxCount % 3) {
                case 1:
                    cols = new int[]{
                            125 - 24
                    };
                    break;
                default:
                    cols = new int[]{
                            125 - 24,
                            508 - 24,
                    };
                    break;
            }

        } else {
            cols = new int[]{
                    125 - 24,
                    312 - 24,
                    508 - 24,
            };
        }

        int rows = (index / 3);
        pos.offsetX = (int) (xs * (cols[index % 3]));
        // Rows start 50 units below the toolbar and are 130 units apart, so row 1 lands at the
        // toolbar bottom plus 180 units times ys.
        pos.offsetY = (int) (rectBtns.bottom + ys * (50 + (rows * 130)));

        return pos;
    }

    /**
     * Counts level thresholds plus state readings, minus one for each ability whose type has flag
     * 0x10000 when the record's battery is -1. Example: level 3, state 2, one flagged ability and
     * battery -1 give 4. Abilities with no known type still count.
     */
    private int getValidAbCount(DeviceRecord pRecord) {
        int abCount = pRecord.level + pRecord.state;

        for (byte group = 0; group < 2; group++) {
            byte cnt = (group == 0) ? pRecord.level : pRecord.state;

            short[] abs = (group == 0) ? pRecord.thresholds : pRecord.readings;

            for (byte ab_cnt = 0; ab_cnt < cnt; ab_cnt++) {
                AbType item = mCommHelper.findCpById(abs[ab_cnt]);
                if (item != null) {
                    if ((item.flags & 0x10000L) != 0) {
                        if (pRecord.battery == -1)
                            abCount--;
                    }
                }
            }
        }
        return abCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The views must exist before ButterKnife.bind, and mCommHelper and the ids must be set
        // before initNavigationBar looks up the title.
        super.onCreate(savedInstanceState);
        FileLogger.logDebug(TAG, "onCreate");
        ScreenUtils.setFullScreen(this, true);
        ScreenUtils.setStatusBarColor(this, R.color.translucent);
        setContentView(R.layout.extframent_layout);
        mUnbinder = ButterKnife.bind(this);

        mCommHelper = CommHelper.getInstance();
        Intent intent = getIntent();
        // When launched with the notification action, the ids come from the notified record;
        // otherwise they come from the GwId and NvId extras, with -1 as the default.
        if ((intent.getAction() != null) && intent.getAction().equals("com.calmelin.sysutils.notification")) {
            DeviceRecord dr = mCommHelper.getNotifiedRecord();

            mGwId = dr.code;
            mNvId = dr.vendor;
        } else {
            mGwId = intent.getIntExtra("GwId", -1);
            mNvId = intent.getShortExtra("NvId", (short) -1);
        }
        mCellLayout.setOnTouchListener(this);
        mIconList = new ArrayList<>();
        initNavigationBar();
        // Dismisses the wait dialog instance obtained for this activity once the screen is built.
        WaitDialog2.getInstance(this).dismiss();
    }

    private void initNavigationBar() {
        mToolbar.setBackgroundColor(getResources().getColor(R.color.toolbar));

        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) mToolbar.getLayoutParams();

        // The toolbar height is the toolbar dimension plus the status bar height.
        layoutParams.height = (int) getResources().getDimension(R.dimen.toolbar_hei)
                + ScreenUtils.getStatusBarHeight(this);
        mToolbar.setLayoutParams(layoutParams);

        mBtnGoback.setBackgroundResource(R.drawable.ic_chevron_left_black);

        // Back sets result code 0 with DATA_RESULT false and then finishes the activity.
        mBtnGoback.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("DATA_RESULT", false);
                setResult(0, intent);
                finish();
            }
        });

        // The title is the node's name followed by the gateway's status text. If any lookup
        // throws, the trace is printed and the title keeps its layout value.
        try {
            DeviceConfig item = mCommHelper.deviceInfoList.get(mCommHelper.findGwIndex(mGwId));
            int nvIndex = mCommHelper.indexOfNv(mGwId, mNvId);
            mTxtTitle.setText(CommonUtils.bytesToString(mCommHelper.nvList.get(nvIndex).name) + DeviceNames.getStatusText(this, item.enabled, item.type));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBtnMenu.setVisibility(View.GONE);
    }

    /**
     * Strips status phrases from pString. They are taken from the bitDescription of the first
     * abTypeList record flagged 0x10000: the "2=" value up to "+" in BIT4-5 and BIT6-7, and the "3="
     * value to the end in BIT8-9. Only that one record is used. If stripping leaves nothing,
     * pString is returned unchanged.
     */
    public String EatUnnecessaryMessage(String pString) {

        // l collects the removals, while the contains tests check the unchanged pString.
        String l = new String(pString);

        for (int cnt = 0; cnt < mCommHelper.abTypeList.size(); cnt++) {
            AbType record = mCommHelper.abTypeList.get(cnt);

            if ((record.flags & 0x10000L) == 0)
                continue;

            String text = CommonUtils.bytesToString(record.hint);
            StringBuffer stringBuffer = new StringBuffer(text);
            stringBuffer = stringBuffer.delete(0, stringBuffer.indexOf("BIT4-5"));
            // Example: if the text from BIT4-5 onward reads BIT4-5 2=Idle+3=Run, item is Idle. The
            // end is the first plus sign after the marker.
            String item = stringBuffer.substring(stringBuffer.indexOf("2=") + 2, stringBuffer.indexOf("+"));

            if (pString.contains(item)) {
                l = l.replace(item, "");
            }

            stringBuffer = new StringBuffer(text);
            stringBuffer = stringBuffer.delete(0, stringBuffer.indexOf("BIT6-7"));
            item = stringBuffer.substring(stringBuffer.indexOf("2=") + 2, stringBuffer.indexOf("+"));

            if (pString.contains(item)) {
                l = l.replace(item, "");
            }

            stringBuffer = new StringBuffer(text);
            stringBuffer = stringBuffer.delete(0, stringBuffer.indexOf("BIT8-9"));
            // For BIT8-9 the value runs from just after 3= to the end of the text.
            item = stringBuffer.substring(stringBuffer.indexOf("3=") + 2);

            if (pString.contains(item)) {
                l = l.replace(item, "");
            }
            break;
        }

        if ((l == null) || (l.equals("")))
            return pString;

        return l;
    }

    /**
     * Fills list with icons and sensorList with sensor panels for the abilities of each nvList
     * record on gateway pGwId whose vendor or battery equals nvId. Records with mac flag 0x2000000
     * are skipped. abCount grows by each record's valid count before that record is laid out.
     * discreteIndex counts the laid-out abilities across records, and both feed the grid fallback.
     */
    protected void LoadExtUiModel(int pGwId, short nvId, ArrayList<IconInfo> list, ArrayList<SensorLayoutItem> sensorList) {
        String iconName = "";

        // Fetched here when onCreate has not yet set it.
        if (null == mCommHelper) {
            mCommHelper = CommHelper.getInstance();
        }

        ArrayList<DeviceRecord> records = mCommHelper.nvList;
        int abCount = 0;
        int discreteIndex = 0;


        for (short i = 0; i < records.size(); i++) {
            if ((records.get(i).mac & 0x2000000L) != 0)
                continue;

            if ((records.get(i).code != pGwId)
                    || ((records.get(i).vendor != nvId) && (records.get(i).battery != nvId)))
                continue;

            abCount += getValidAbCount(records.get(i));

            for (byte group = 0; group < 2; group++) {
                byte cnt = (group == 0) ? records.get(i).level : records.get(i).state;
                short[] abs_ra = (group == 0) ? records.get(i).thresholds : records.get(i).readings;

                for (byte ab_cnt = 0; ab_cnt < cnt; ab_cnt++) {
                    AbType ra_item = mCommHelper.findCpById(abs_ra[ab_cnt]);
                    SensorLayoutItem layoutItem = null;
                    if (ra_item != null) {
                        if ((ra_item.flags & 0x10000L) != 0)
                            layoutItem = new SensorLayoutItem();
                    }

                    ViewOffset item = getPosSizeFromXml(records.get(i), abs_ra[ab_cnt]);
                    // Mapped abilities and sensors keep their lookup result; anything else takes
                    // grid slot discreteIndex of abCount.
                    if (((item.rowIndex != 0) && (item.columnIndex != 0)) || (layoutItem != null)) {
                        // Only sensors of records whose battery is -1 get a position here; other
                        // sensors are added without one being set.
                        if ((layoutItem != null) && (records.get(i).battery == -1)) {
                            if ((item.rowIndex == 0) || (item.columnIndex == 0)) {
                                Rect rectBtns = ScreenUtils.getViewRect(this, mToolbar);
                                Rect rectScreen = ScreenUtils.getScreenRect(this);
                                float xs = (float) (1.0 * rectScreen.width() / 640);
                                float ys = (float) ((1.0 * (rectScreen.height() - rectBtns.bottom) / 960));

                                // A sensor without a map is placed full width, 134 units below the
                                // last grid slot (the first row when there is none), 640 x 590 reference units.
                                item = getPosSizeWithCalculate(Math.max(abCount - 1, 0), Math.max(abCount, 1));
                                // Example: abCount 4 places the panel from slot 3 of 4, the left
                                // column of row 1. It lands at the toolbar bottom plus 314 ys and
                                // is sized 640 xs by 590 ys.
                                if ((item.rowIndex != 0) && (item.columnIndex != 0)) {
                                    // full-width sensor panel below the last icon row
                                    item.offsetX = 0;
                                    item.offsetY += 134 * ys;
                                    item.rowIndex = (int) (xs * 640);
                                    item.columnIndex = (int) (ys * 590);
                                }
                            }
                            layoutItem.x = (int) item.offsetX;
                            layoutItem.y = (int) item.offsetY;
                            layoutItem.width = item.rowIndex;
                            layoutItem.height = item.columnIndex;
                        }
                    } else {
                        item = getPosSizeWithCalculate(discreteIndex, abCount);
                    }

                    if (layoutItem != null) {
                        // A sensor keeps the paramList entry at the same index as its nvList
                        // record, plus that index.
                        layoutItem.param = mCommHelper.paramList.get(i).start;
                        layoutItem.index = i;
                        sensorList.add(layoutItem);
                    } else {
                        // Non-sensor abilities with no known type, no slot or zero size are
                        // dropped and do not advance discreteIndex.
                        if ((ra_item == null) || (item == null) || (item.rowIndex == 0) || (item.columnIndex == 0))
                            continue;

                        iconName = "";
                        ScheduleEntry P_entry = mCommHelper.paramList.get(i);

                        // The icon name is the type's prefix plus _0 or _3 by schedule kind. It
                        // falls back to that kind's default image when no such image exists, and
                        // it stays empty when there is no entry.
                        if (P_entry != null) {
                            iconName = CommonUtils.bytesToString(ra_item.iconPrefix)
                                    + ((P_entry.kind == 0) ? "_0" : "_3");
                            if (!PageFragment.isImageExit(this, iconName)) {
                                iconName = (P_entry.kind == 0) ? "ic0_default_0" : "ic0_default_3";
                            }
                        }

                        IconInfo icon = new IconInfo();
                        // Ids come from the matched record, so a record matched through battery
                        // reports its own vendor, not nvId.
                        icon.gwId = mCommHelper.nvList.get(i).code;
                        icon.nvId = mCommHelper.nvList.get(i).vendor;
                        icon.abId = abs_ra[ab_cnt];
                        icon.iconName = iconName;
                        // The size comes from the image itself, while x and y come from the
                        // computed slot.
                        Rect iconSize = PageFragment.getImageSize(this, iconName);
                        icon.width = iconSize.width();
                        icon.height = iconSize.height();
                        icon.x = (short) item.offsetX;
                        icon.y = (short) item.offsetY;
                        icon.textColor = getResources().getColor(R.color.white);
                        icon.showMode = 1;
                        icon.state = "";
                        icon.name = "";
                        list.add(icon);
                    }
                    // Sensors also advance the index, so they take up grid positions ahead of
                    // later abilities.
                    discreteIndex++;
                }
            }
        }
    }

    public int getGwId() {
        return mGwId;
    }

    public short getNvId() {
        return mNvId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields; the binding throws if unbind runs a second time.
        mUnbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes out buffered log output when the activity stops.
        FileLogger.flush();
    }

    /**
     * Returns false for every event, so the touch is not marked as handled here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mPreTouchX = 0;
                mPreTouchY = 0;
                break;

            case MotionEvent.ACTION_DOWN:
                mPreTouchX = (int) event.getX();
                mPreTouchY = (int) event.getY();
                LongTouchTime1ms = 0;

                // A down within 400 ms of the last accepted down is ignored and does not move that
                // time forward. Example: after an accepted down at 10000 ms, one at 10300 is
                // ignored and one at 10450 is accepted.
                if ((DoubleTouchTime1ms <= event.getDownTime())
                        && ((event.getDownTime() - DoubleTouchTime1ms) <= (100 * 4))) {
                    break;
                } else {
                    DoubleTouchTime1ms = event.getDownTime();
                }

                LongtouchEn = true;

                // Every icon whose box strictly contains the point gets a click, so overlapping
                // icons all fire.
                for (int cnt = 0; cnt < mIconList.size(); cnt++) {

                    IconInfo iconInfo = mIconList.get(cnt);
                    if ((event.getX() > iconInfo.x)
                            && (event.getX() < (iconInfo.x + iconInfo.width))
                            && (event.getY() > iconInfo.y)
                            && (event.getY() < (iconInfo.y + iconInfo.height))) {

                        HandleNodeClicked(iconInfo.gwId, (short) iconInfo.nvId, (short) iconInfo.abId);
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                int touchSlop = ScreenUtils.dpToPx(MAX_CLICK_DISTANCE, getResources());

                // Long-press logic runs only while the finger stays inside the slop around the
                // down point and the press is at most 20 seconds old.
                if (Math.abs(event.getX() - mPreTouchX) < touchSlop
                        && Math.abs(event.getY() - mPreTouchY) < touchSlop) {
                    //如果间距小于最大值且持续时间小于最大值，我们就认为他是一个点击事件。
                    long durationTime = event.getEventTime() - event.getDownTime();

                    if (durationTime <= (20 * 1000)) {

                        // Past 1500 ms a long press fires when the elapsed time modulo 300 is at
                        // most 150, once per arming. Example: it fires at 1600, re-arms at 1700
                        // (remainder 200) and fires again at 1850.
                        if (durationTime > (MAX_CLICK_TIME + (MAX_CLICK_TIME / 2))) {
                            if ((LongTouchTime1ms = (durationTime % 300)) <= 150) {
                                if (LongtouchEn) {
                                    LongtouchEn = false;

                                    for (int cnt = 0; cnt < mIconList.size(); cnt++) {

                                        IconInfo iconInfo = mIconList.get(cnt);
                                        if ((event.getX() > iconInfo.x)
                                                && (event.getX() < (iconInfo.x + iconInfo.width))
                                                && (event.getY() > iconInfo.y)
                                                && (event.getY() < (iconInfo.y + iconInfo.height))) {
                                            short index = (short) iconInfo.abId;
                                            // Long presses go only to icons whose ability supports
                                            // them.
                                            if (mCommHelper.supportsLongPress(index)) {
                                                HandleNodeClicked(iconInfo.gwId, (short) iconInfo.nvId, (short) iconInfo.abId);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        } else if (durationTime > MAX_CLICK_TIME) {
                            if ((LongTouchTime1ms = (durationTime % MAX_CLICK_TIME)) <= (MAX_CLICK_TIME / 2)) {
                                if (LongtouchEn) {
                                    LongtouchEn = false;

                                    for (int cnt = 0; cnt < mIconList.size(); cnt++) {

                                        IconInfo iconInfo = mIconList.get(cnt);
                                        if ((event.getX() > iconInfo.x)
                                                && (event.getX() < (iconInfo.x + iconInfo.width))
                                                && (event.getY() > iconInfo.y)
                                                && (event.getY() < (iconInfo.y + iconInfo.height))) {
                                            short index = (short) iconInfo.abId;
                                            if (mCommHelper.supportsLongPress(index)) {
                                                HandleNodeClicked(iconInfo.gwId, (short) iconInfo.nvId, (short) iconInfo.abId);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        } else {
                            break;
                        }

                        // Reached only outside the firing window, re-arming the next long press.
                        LongtouchEn = true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Replaces the ids set in onCreate; getGwId and getNvId return the new values.
     */
    public void setArgument(int pGwId, short pNvId) {
        mGwId = pGwId;
        mNvId = pNvId;
    }
}
