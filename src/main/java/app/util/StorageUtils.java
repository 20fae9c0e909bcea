/*
 * Reads and writes typed values in SharedPreferences and resolves the app's root folder. Each pair
 * of get and put methods uses one preferences file: either the name built from the
 * Strings.prefsPrefix resource plus "Profile", or a file name the caller gives. Getters pick the
 * typed accessor by the requested class name, and setters pick by the value's runtime type.
 * Reading a key with a class other than the one it was stored under falls back to the default.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class StorageUtils {

	public static Object getPreference(Object defaultValue, String key, Class<?> type, Context context) {
		try {
			SharedPreferences shared = context.getSharedPreferences(context.getResources().getString(Strings.prefsPrefix) + "Profile", Context.MODE_PRIVATE);
			// Class names are compared, so boxed classes must be passed; int.class has the name
			// "int" and falls through to defaultValue.
			if (type.getName().equals(String.class.getName())) {
				return shared.getString(key, (String) defaultValue);
			} else if (type.getName().equals(Boolean.class.getName())) {
				return shared.getBoolean(key, (Boolean) defaultValue);
			} else if (type.getName().equals(Float.class.getName())) {
				return shared.getFloat(key, (Float) defaultValue);
			} else if (type.getName().equals(Integer.class.getName())) {
				return shared.getInt(key, (Integer) defaultValue);
			} else if (type.getName().equals(Long.class.getName())) {
				return shared.getLong(key, (Long) defaultValue);
			} else if (type.getName().equals(Short.class.getName())) {
				// putPreference stores a Short as an int, and it is narrowed back here, keeping
				// the low 16 bits.
				return (short) shared.getInt(key, (Short) defaultValue);
			} else {
				return defaultValue;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return defaultValue;

	}
	public static Object getPreferenceFromFile(Object defaultValue, String fileName, String key, Class<?> type, Context context) {
		try {
			SharedPreferences shared = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			// Same dispatch as getPreference, but without the Short case, so Short.class returns
			// defaultValue.
			if (type.getName().equals(String.class.getName())) {
				return shared.getString(key, (String) defaultValue);
			} else if (type.getName().equals(Boolean.class.getName())) {
				return shared.getBoolean(key, (Boolean) defaultValue);
			} else if (type.getName().equals(Float.class.getName())) {
				return shared.getFloat(key, (Float) defaultValue);
			} else if (type.getName().equals(Integer.class.getName())) {
				return shared.getInt(key, (Integer) defaultValue);
			} else if (type.getName().equals(Long.class.getName())) {
				return shared.getLong(key, (Long) defaultValue);
			} else {
				return defaultValue;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return defaultValue;

	}
	public static String getRootDir(Context context) {
		String folderPath = "";
		// External storage is used only when Constants.statusCode is 0 and storage is mounted. A
		// failed mkdirs is only logged, and the path is still returned.
		if (Constants.statusCode == 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			folderPath = Environment.getExternalStorageDirectory().getPath() + Constants.basePath;
		} else {
			folderPath = context.getFilesDir().getPath();
		}
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean success = dir.mkdirs();
			if (!success) {
				Log.d("GetRootDir", "create folder failed");
			}
		}

		return folderPath;
	}

	public static Object putPreference(Object value, String key, Context context) {
		SharedPreferences shared = context.getSharedPreferences(context.getResources().getString(Strings.prefsPrefix) + "Profile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Short) {
			editor.putInt(key, (Short) value);
		}
		// commit writes synchronously on the caller's thread. A value of an unlisted type writes
		// nothing, yet the commit still runs, and the value is returned unchanged.
		editor.commit();
		return value;
	}
	public static Object putPreferenceToFile(Object value, String fileName, String key, Context context) {
		SharedPreferences shared = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}
		// Unlike putPreference, there is no Short case, so a Short value writes nothing.
		editor.commit();
		return value;
	}
	public static boolean fileExists(String filePath) {
		return new File(filePath).exists();
	}
}
