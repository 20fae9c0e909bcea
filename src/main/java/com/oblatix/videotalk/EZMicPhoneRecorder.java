/*
 * Microphone capture recorder that, for each capture session, switches the system audio mode and
 * routes output to Bluetooth, a wired headset or the speaker, following plug events while running.
 * start attaches a MediaProcessor, calls its before hook, picks the voice mode and registers the
 * receiver, starts the parent, then calls the over hook. stop reverses this and restores the saved
 * mode. setHandler must be called before start.
 */
package com.oblatix.videotalk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.EZAudioRecorder;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;

/**
 * 音频采集类
 */
public class EZMicPhoneRecorder extends EZAudioRecorder {
    // 音频采集配置
    private AudioConfiguration audioConfiguration = AudioConfiguration.createDefault();
    // 上下文
    private final Context context;
    // 音频管理
    private final AudioManager audioManager;
    // 音频设备广播
    private BroadcastReceiver mAudioReceiver ;
    // 之前的音频模式
    private int mAudioMode = -2;
    // 数据处理类
    private MediaProcessor mediaProcessor;

    // 音频设备
    private static final int SPEAKER_MODE_HEADSET = 0x00;
    private static final int SPEAKER_MODE_SPEAKER = 0x01;
    private static final int SPEAKER_MODE_BLUETOOTH = 0x02;

    public EZMicPhoneRecorder(Context context, IAudioController audioController) {
        super(audioController);
        // The same application context is used to register and unregister the receiver, as Android
        // requires.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 选择音频模式
     */
    private void chooseVoiceMode() {
        // Saves the current mode so resetVoiceMode can restore it, and applies the communication
        // mode only when the config's aec flag is set. Routing then prefers Bluetooth over a wired
        // headset, with the speaker as fallback. For example, with both a wired headset and a
        // connected Bluetooth headset, output goes to Bluetooth.
        int mode ;
        // 保存原来的音频操作模式
        mAudioMode = audioManager.getMode();
        // 是否进行音频模式配置
        if (audioConfiguration.aec) {
            // MODE_IN_COMMUNICATION 模式是通信模式，支持回音抑制
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            // MODE_NORMAL 是默认的音频模式
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // 设置音频播放设备（外放、蓝牙、有限）
        if (isBluetoothHeadsetOn()) {
            mode = SPEAKER_MODE_BLUETOOTH;
            setSpeakerMode(mode);
        } else if (isWiredHeadsetOn()) {
            mode = SPEAKER_MODE_HEADSET;
            setSpeakerMode(mode);
        } else {
            mode = SPEAKER_MODE_SPEAKER;
            setSpeakerMode(mode);
        }
        // 监听拔插事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // resetVoiceMode nulls the receiver after unregistering it, so each start builds a fresh
        // one.
        if (mAudioReceiver == null) {
            initReceiver();
        }
        context.registerReceiver(mAudioReceiver, intentFilter);
    }

    /**
     * 监听有限和蓝牙耳机变化和插拔事件
     */
    private void initReceiver(){
        mAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int mode ;
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The plug state extra is 0 when a wired headset is removed and 1 when one is
                    // inserted; any other value leaves routing unchanged.
                    int state = intent.getIntExtra("state", 0);
                    switch(state) {
                        case 0:
                            // 当前设备没有有线耳机
                            // 判断蓝牙是否连接
                            boolean enableBluetooth;
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            // On unplug, output falls back to Bluetooth if the headset profile is
                            // connected, and to the speaker otherwise.
                            if (adapter != null && adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED) {
                                enableBluetooth = true;
                            } else {
                                enableBluetooth = false;
                            }
                            mode = enableBluetooth ? SPEAKER_MODE_BLUETOOTH : SPEAKER_MODE_SPEAKER;
                            break;
                        case 1:
                            // 当前设备有有限耳机
                            mode = SPEAKER_MODE_HEADSET;
                            break;
                        default:
                            return;
                    }
                    setSpeakerMode(mode);
                } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                    // Any state other than connected, including connecting or disconnecting,
                    // routes to the speaker.
                    if(state == BluetoothHeadset.STATE_CONNECTED){
                        mode = SPEAKER_MODE_BLUETOOTH;
                    }else{
                        mode = SPEAKER_MODE_SPEAKER;
                    }
                    setSpeakerMode(mode);
                } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    setSpeakerMode(SPEAKER_MODE_SPEAKER);
                }
            }
        };
    }

    /**
     * 判断是否有连接了蓝牙
     */
    private boolean isBluetoothHeadsetOn() {
        // Before API 23 this uses AudioManager's SCO and A2DP flags. From API 23 it asks the
        // default adapter whether the headset profile is connected, giving false when the device
        // has no adapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        }
    }

    /**
     * 判断是否有连接了有线耳机
     */
    private boolean isWiredHeadsetOn() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return this.audioManager.isWiredHeadsetOn();
        } else {
            AudioDeviceInfo[] devices = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                final int type = device.getType();
                // Only wired headset and wired headphone outputs count; other outputs, such as
                // USB, do not.
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 重置音频操作模式
     */
    private void resetVoiceMode() {
        // 切换到原来的音频模式
        if (mAudioMode != -2) {
            // -2 means chooseVoiceMode never saved a mode, so the mode is restored only after a
            // start.
            audioManager.setMode(mAudioMode);
        }
        // 注销广播
        if (mAudioReceiver != null) {
            // Nulling after unregistering makes a second stop skip this step; unregistering twice
            // would throw IllegalArgumentException.
            context.unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
        }
    }

    /**
     * 设置音频输出设备
     * 蓝牙、手机扬声器、有线
     */
    private void setSpeakerMode(final int mode) {
        LogUtil.d(getClass().getSimpleName(), "setSpeakerMode " + mode);
        switch (mode) {
            case SPEAKER_MODE_BLUETOOTH:
                // SCO is started only when it is not already on, so repeated Bluetooth events
                // don't restart the link.
                if (!audioManager.isBluetoothScoOn()) {
                    // 开启蓝牙输出
                    audioManager.setBluetoothScoOn(true);
                    // 关闭扬声器
                    audioManager.setSpeakerphoneOn(false);
                    // 开启蓝牙的传输数据通道
                    audioManager.startBluetoothSco();
                }
                break;
            case SPEAKER_MODE_HEADSET:
                // Both non-Bluetooth routes first stop SCO and clear its flag; they differ only in
                // whether the speakerphone is switched on.
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(false);
                break;
            case SPEAKER_MODE_SPEAKER:
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
                break;
        }
    }

    /**
     * 初始化音频采集的配置
     */
    @Override
    public void setAudioConfig(AudioConfiguration configuration) {
        super.setAudioConfig(configuration);
        // chooseVoiceMode reads this stored copy at the next start, so a config change affects the
        // audio mode only from then on.
        this.audioConfiguration = configuration;
    }

    /**
     * 设置是否要发送数据,麦克风关闭的时候会走
     */
    public void setCanPushData(boolean canPushData) {
        mediaProcessor.setCanPushData(canPushData);
    }

    /**
     * 设置回调
     */
    public void setHandler(long mEZTalkHadnle, Handler handler, int maxCacheSize, boolean mIsAec) {
        mediaProcessor = new MediaProcessor(maxCacheSize, (handler));
        mediaProcessor.setTalkHandle(mEZTalkHadnle);
        // The aec flag given here goes to the processor's audio-level setting. It is separate from
        // the configuration's aec field, which chooseVoiceMode reads.
        mediaProcessor.setCalcAudioLevel(mIsAec);
    }

    @Override
    public synchronized int start() {
        // 设置回调
        setOnCodecListener(mediaProcessor);
        mediaProcessor.onStartBefore();
        // 配置采集设备（检测耳麦、是否支持）
        chooseVoiceMode();
        int ret = super.start();
        mediaProcessor.onStartOver();
        return ret;
    }

    @Override
    public synchronized void stop() {
        setOnCodecListener(null);
        super.stop();
        // The processor is notified after capture stops; the audio mode and receiver are restored
        // last.
        mediaProcessor.onStop();
        // 重置音频操作模式
        resetVoiceMode();
    }
}
