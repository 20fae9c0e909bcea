/*
 * Plays asset sounds and drives the vibrator through one shared instance from getInstance. Clips
 * go through a single MediaPlayer, which ignores new requests while playing and pairs playback
 * with vibration. Short effects go through a three-stream SoundPool, whose sample ids are cached
 * by file name so each asset loads once. stopPlaying halts the player and cancels any vibration,
 * including a looping pattern.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

public class SoundVibrator {

	private Context context;
	private SoundPool soundPool;
	private HashMap<String, Integer> soundIds;
	private static SoundVibrator instance;
	MediaPlayer mediaPlayer;

	public SoundVibrator(Context mContext) {
		context = mContext;
		SoundPool.Builder builder = new SoundPool.Builder();
		builder.setMaxStreams(3);
		AudioAttributes.Builder abuilder = new AudioAttributes.Builder();
		abuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
		builder.setAudioAttributes(abuilder.build());
		soundPool = builder.build();
		soundIds = new HashMap<String, Integer>();
		mediaPlayer = new MediaPlayer();
	}

	public static SoundVibrator getInstance(Context mContext) {
		if (instance == null) {
			instance = new SoundVibrator(mContext);
		}
		return instance;
	}

	public void playAudio(String filePath, boolean isLoop) {
		// A call made while the player is busy is ignored, not queued.
		if (!mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.reset();
				AssetFileDescriptor descriptor = context.getAssets().openFd(filePath);
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				mediaPlayer.setVolume(1f, 1f);
				mediaPlayer.setLooping(isLoop);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// Looping audio gets a repeating vibration pattern that lasts until cancelVibrate;
				// one-shot audio vibrates for the clip's duration in milliseconds.
				if (isLoop) {
					vibratePattern(new long[] { 800, 300, 500, 500, 300, 1000 }, true);
				} else {
					vibrate2(mediaPlayer.getDuration());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playSoundPool(final String fileName) { // plays an asset at the current system stream volume, loading it on first use
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The volume is the system stream's current level as a fraction of its maximum, for
		// example 3 of 7 gives about 0.43, applied to both channels.
		final float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		if (!soundIds.containsKey(fileName)) {
			try {
				AssetFileDescriptor afd = context.getResources().getAssets().openFd(fileName);
				soundIds.put(fileName, soundPool.load(afd, 1));
				afd.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Loading is asynchronous, so a first request plays from this listener once the load
			// succeeds with status 0. Each first-time load replaces the listener.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					if (status == 0) {
						soundPool.play(sampleId, volume, volume, 0, 0, 1f);
					}
				}
			});
		} else {
			// A cached id plays at once at the volume computed above.
			soundPool.play(soundIds.get(fileName), volume, volume, 0, 0, 1f);
		}
	}

	public void vibrate2(long time) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	public void vibratePattern(long[] pattern, boolean isLoop) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 0 loops the pattern from its start; -1 plays it once.
		vibrator.vibrate(pattern, isLoop ? 0 : -1);
	}

	public void stopPlaying() {
		mediaPlayer.stop();
		cancelVibrate();
	}

	public void cancelVibrate() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}
}
