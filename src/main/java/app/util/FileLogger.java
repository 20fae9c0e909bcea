/*
 * Sends debug messages to logcat and, optionally, appends them to a timestamp-named text file on
 * external storage, all through static state. init must run first: it sets the enabled and
 * fileEnabled flags and opens the fos, osw and bufferedWriter chain. Unmounted storage or a
 * failure to create the folder or file turns file output off. logDebug checks both flags and
 * routes lines through writeLine; the lines sit in a 1024-char buffer until flush is called.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class FileLogger {

	private static BufferedWriter bufferedWriter;
	private static OutputStreamWriter osw;
	private static FileOutputStream fos;
	private static String packageName;
	private static boolean enabled = false;
	private static boolean fileEnabled = false;

	public static void logDebug(String tag, String msg) {
		if (!enabled) {
			return;
		}
		if (fileEnabled) {
			writeLine(tag, msg, "d");
		}
		Log.d(tag, msg);
	}

	/**
	 * Flushes the outer writers before the file stream so buffered chars reach the file; nothing
	 * is closed here.
	 */
	public static void flush() {
		try {
			if (bufferedWriter != null) {
				bufferedWriter.flush();
			}
			if (osw != null) {
				osw.flush();
			}
			if (fos != null) {
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String fileNameTimestamp() {
		Calendar c = Calendar.getInstance();
		// The name runs down to the second, so each init gets a new file unless two inits fall
		// within the same second.
		return String.format("%04d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND));
	}

	private static String logTimestamp() {
		Calendar c = Calendar.getInstance();
		return String.format("%02d-%02d %02d:%02d:%02d.%02d", c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
				c.get(Calendar.MILLISECOND));
	}

	public static void init(Context context, boolean useLogger, boolean useFileLogger, String folder) {
		Log.d("LogUtils", "start init");
		enabled = useLogger;
		if (!enabled) {
			return;
		}
		fileEnabled = useFileLogger;
		if (!fileEnabled) {
			return;
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory() + folder;
			File dir = new File(path);
			boolean isSuccess = dir.exists();
			if (!isSuccess) {
				isSuccess = dir.mkdirs();
			}
			if (!isSuccess) {
				fileEnabled = false;
				return;
			}
			try {
				File logFile = new File(path + "/" + fileNameTimestamp() + ".txt");
				isSuccess = logFile.exists();
				if (!isSuccess) {
					isSuccess = logFile.createNewFile();
				}
				if (!isSuccess) {
					fileEnabled = false;
					return;
				}

				// Opens in append mode, so an existing file with the same name keeps its earlier
				// contents.
				fos = new FileOutputStream(logFile, true);
				osw = new OutputStreamWriter(fos);
				bufferedWriter = new BufferedWriter(osw, 1024);
				packageName = context.getPackageName();
			} catch (Exception e) {
				fileEnabled = false;
				e.printStackTrace();
			} finally {
				Log.d("LogUtils", "init success");
			}
		} else {
			fileEnabled = false;
		}
	}

	public static void writeLine(String tag, String msg, String level) {
		try {
			// The prefix follows logcat's layout: timestamp, pid-tid/package, level/tag. A failed
			// write is printed and the message is dropped.
			bufferedWriter.write(String.format("%s %d-%d/%s %s/%s: ", logTimestamp(), android.os.Process.myPid(), android.os.Process.myTid(), packageName, level, tag));
			bufferedWriter.write(msg);
			bufferedWriter.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
