package com.oblatix.videotalk.custom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.mediarecoder.controller.audio.OnAudioEncodeListener;

/**
 * Audio captured by the SDK itself (AudioConfiguration.audioType 1): a voice-communication
 * AudioRecord, whose session the engine's sound mode is bound to.
 */
public class SoftAudioController implements IAudioController {
    private static final int RATE = 16000;
    private AudioRecord record;
    private boolean muted;

    public SoftAudioController(Context context) {
    }

    @Override
    public void setAudioEncodeListener(OnAudioEncodeListener listener) {
    }

    @Override
    public int start() {
        if (record == null) {
            int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) return -1;
        record.startRecording();
        return 0;
    }

    @Override
    public void stop() {
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }

    @Override
    public void mute(boolean mute) {
        muted = mute;
    }

    @Override
    public int getSessionId() {
        return record == null ? 0 : record.getAudioSessionId();
    }
}
