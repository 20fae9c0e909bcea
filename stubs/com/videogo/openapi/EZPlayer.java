/*
 * Stand-in for the EZVIZ open SDK (com.videogo), a camera cloud client that no registry serves.
 * Only the members that the code calls. Its HTTP calls go to the base URL in the system property
 * remotecontrol.ezvizApiUrl (stubs/standin/VideoTalkServer serves the video-talk paths there,
 * stubs/standin/CameraCloud the camera paths).
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays one channel of a camera. The camera is a device: its picture is a frame drawn from the
 * channel's name. The cloud decides whether it may play; the outcome reaches the handler as the
 * SDK's messages: 102 play success, 103 play failed (obj ErrorInfo), 112 wrong verify code,
 * 114 talk failed (obj ErrorInfo), 108 record failed.
 */
public class EZPlayer {
    static final int MSG_PLAY_SUCCESS = 102, MSG_PLAY_FAIL = 103, MSG_RECORD_FAIL = 108,
            MSG_VERIFY_CODE_ERROR = 112, MSG_TALK_FAIL = 114;
    /** The cloud's code for a wrong verify code; a camera without talk answers TALK_NOT_SUPPORTED. */
    static final int CLOUD_BAD_VERIFY_CODE = 400035, TALK_NOT_SUPPORTED = 400901;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder holder;
    private String verifyCode;
    private volatile boolean playing, soundOn, talking, talkStatus;
    private Thread recorder;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) { this.handler = handler; }

    public void setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
        if (playing) draw();
    }

    public void setPlayVerifyCode(String verifyCode) { this.verifyCode = verifyCode; }

    /** Asks the cloud for the stream on a thread of its own; the handler hears the outcome. */
    public boolean startRealPlay() {
        new Thread(() -> {
            try {
                sdk.cloud("live/play", "deviceSerial", deviceSerial, "channelNo", cameraNo,
                        "validateCode", verifyCode == null ? "" : verifyCode);
                playing = true;
                draw();
                send(MSG_PLAY_SUCCESS, null);
            } catch (BaseException e) {
                send(e.getErrorCode() == CLOUD_BAD_VERIFY_CODE ? MSG_VERIFY_CODE_ERROR : MSG_PLAY_FAIL, e.getObject());
            }
        }, "EZPlayer-" + deviceSerial).start();
        return true;
    }

    public boolean stopRealPlay() {
        playing = false;
        talking = false;
        stopLocalRecord();
        return true;
    }

    /** The picture now shown, or null when not playing. */
    public Bitmap capturePicture() {
        return playing ? frame() : null;
    }

    public boolean openSound() {
        soundOn = true;
        return true;
    }

    public boolean closeSound() {
        soundOn = false;
        return true;
    }

    /** True: the phone speaks and the camera listens (half duplex); false: the other way. */
    public void setVoiceTalkStatus(boolean speaking) { talkStatus = speaking; }

    public boolean startVoiceTalk() {
        EZDeviceInfo device = sdk.getDeviceInfo(deviceSerial);
        if (!playing || device.isSupportTalk() == EZConstants.EZTalkbackCapability.EZTalkbackNoSupport) {
            send(MSG_TALK_FAIL, new ErrorInfo(TALK_NOT_SUPPORTED, "voice talk not available"));
            return false;
        }
        talking = true;
        return true;
    }

    public boolean stopVoiceTalk() {
        talking = false;
        return true;
    }

    /** Writes the picture, one JPEG frame each 200 ms, to the file until stopLocalRecord. */
    public synchronized boolean startLocalRecordWithFile(String path) {
        if (!playing || recorder != null) return false;
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            return false;
        }
        recorder = new Thread(() -> {
            try (FileOutputStream file = out) {
                while (!Thread.currentThread().isInterrupted()) {
                    frame().compress(Bitmap.CompressFormat.JPEG, 80, file);
                    file.flush();
                    Thread.sleep(200);
                }
            } catch (IOException e) {
                send(MSG_RECORD_FAIL, new ErrorInfo(1, e.getMessage()));
            } catch (InterruptedException ignored) {
                // stopped
            }
        }, "EZRecord-" + deviceSerial);
        recorder.start();
        return true;
    }

    public synchronized boolean stopLocalRecord() {
        if (recorder == null) return false;
        recorder.interrupt();
        try {
            recorder.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder = null;
        return true;
    }

    private void send(int what, Object obj) {
        if (handler != null) handler.obtainMessage(what, obj).sendToTarget();
    }

    private Bitmap frame() {
        Bitmap b = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(40, 70, 110));
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(32);
        new Canvas(b).drawText(deviceSerial + " #" + cameraNo, 20, 60, p);
        return b;
    }

    private void draw() {
        SurfaceHolder h = holder;
        Canvas c = h == null ? null : h.lockCanvas();
        if (c == null) return;
        c.drawBitmap(frame(), 0, 0, null);
        h.unlockCanvasAndPost(c);
    }
}
