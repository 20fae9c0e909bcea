/*
 * Static helpers with no shared state: they convert zero-terminated byte buffers and hex text to
 * and from strings and numbers, check string formats, build timestamps, and read the Android
 * context for storage paths, locale, app label, launcher activity and device mode. No method needs
 * another to have been called first, so they can be called in any order.
 */
package app.util;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * Decodes up to the first zero byte, or the whole array if there is none, with the platform
	 * default charset. For {65, 66, 0, 67} the index stops at 2 and the result is "AB".
	 */
	public static String bytesToString(byte[] str) {
		int index = 0;
		for (; index < str.length; index++) {
			if (str[index] == 0)
				break;
		}
		return new String(str, 0, index);
	}

	/**
	 * Only space characters are stripped, so a string of tabs or newlines is not blank; null
	 * counts as blank.
	 */
	public static boolean isBlank(String str) {
		return (str == null || (str.replace(" ", ""))
				.equals("")) ? true : false;
	}

	/**
	 * Copies min(src.length, dst.length, len) bytes, then zero-fills if src ran out first, up to
	 * the smaller of len and dst.length. With dst of 8, src of 3 and len 5, indexes 0 to 2 are
	 * copied, 3 and 4 are zeroed and 5 to 7 are left unchanged.
	 */
	public static void copyBytes(byte[] dst, byte[] src, int len) {
		int index = 0;
		for (; index < src.length && index < dst.length && index < len; index++) {
			dst[index] = src[index];
		}
		if (dst.length >= len) {
			if (len > src.length) {
				for (; index < len; index++) {
					dst[index] = 0;
				}
			}
		} else {
			if (dst.length > src.length) {
				for (; index < dst.length; index++) {
					dst[index] = 0;
				}
			}
		}
	}

	public static String removeAll(String str, String sub) {
		if (str == null)
			return null;
		// The search restarts from the beginning after each cut, so occurrences formed by joining
		// the pieces are removed too: removing "ab" from "aabb" gives "ab" and then "".
		while (true) {
			int index = str.indexOf(sub);
			if (index == -1)
				break;
			str = str.substring(0, index) + str.substring(index + sub.length());
		}
		return str;
	}

	/**
	 * 시스템상의 언어코드 얻습니다.
	 */
	public static String getLanguage(Context context) {

		Configuration config = context.getResources().getConfiguration();
		return config.locale.getLanguage();
	}

	/**
	 * Builds a mask with len bits set starting at bit start; len of 255 or more gives 0.
	 */
	public static long createBitMask(int start, int len) {

		long bits = 0;
		// Sets bits start through start+len-1, so start 4 and len 3 give 0x70. Java uses only the
		// low six bits of a long shift count, so positions of 64 or more wrap around to low bits.
		if (len < 255) {

			for (int i = start; i < start + len; i++) {
				bits |= 1L << i;
			}
		}

		return bits;
	}

	public static String getStoragePath(boolean usingExternal, Context context) {
		String folderPath = "";
		// External storage is used only when requested and mounted; otherwise the app's private
		// files directory is used. The folder is not created here.
		if (usingExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			folderPath = Environment.getExternalStorageDirectory().getPath() + Constants.basePath;
		} else {
			folderPath = context.getFilesDir().getPath();
		}
		return folderPath;

	}

	public static byte getCharSetType(String str) {
		if (str == null || str.equals("")) {
			return -1;
		}
		// Returns 0 for all digits, 1 for all upper-case ASCII letters, 2 for all lower-case, 3
		// for all other chars, 4 at the first change of class, and -1 for null or empty. So "abc"
		// gives 2 and "a1" gives 4.
		int n = -1;
		int prev = -1;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			if (c >= 48 && c <= 57) {
				n = 0; // 숫자
			} else if (c >= 65 && c <= 90) {
				n = 1; // 대문자
			} else if (c >= 97 && c <= 122) {
				n = 2; // 소문자
			} else {
				n = 3; // 특수문자
			}
			if (i != 0 && n != prev) {
				return 4;
			}
			prev = n;
		}
		return (byte) n;
	}

	/**
	 * Hex String 을 byte 형식으로 변환한다. 파라메터1 결과변수 파라메터2 입력
	 */
	public static boolean hexStringToBytes(byte[] des, String src) {
		int srcIdx = 0;
		// des must hold half as many bytes as src has ASCII bytes. An odd length fails before
		// anything is written, but an invalid char fails after the earlier pairs are already
		// stored.
		byte[] srcAry = src.getBytes();
		if (srcAry.length % 2 != 0) {
			return false;
		}

		for (int i = 0; i < srcAry.length; i++) {
			byte srcByte;
			if ((srcAry[i] >= 0x30) && (srcAry[i] <= 0x39)) {
				srcByte = (byte)(srcAry[i] - 0x30);
			} else if ((srcAry[i] >= 0x41) && (srcAry[i] <= 0x46)) {
				srcByte = (byte)(srcAry[i] - 0x41 + 0x0a);
			} else if ((srcAry[i] >= 0x61) && (srcAry[i] <= 0x66)) {
				srcByte = (byte)(srcAry[i] - 0x61 + 0x0a);
			} else {
				return false;
			}

			// Even positions start a new byte with the high nibble, and odd positions OR in the
			// low nibble and advance, so "1F" yields 0x1F.
			if (i % 2 == 0) {
				des[srcIdx] = (byte)(srcByte << 4);
			} else {
				des[srcIdx] |= srcByte;
				srcIdx++;
			}
		}

		return true;
	}

	public static int hexToInt(String str) {
		if (str == null) {
			return 0;
		}

		int i = 0;
		for (int j = 0; j < str.length(); j++) {
			// The shift happens before each char, so a non-hex char still counts as a zero digit:
			// "1g" gives 0x10. Beyond eight chars, the leading digits shift out of the int.
			i = i << 4;
			char c = str.charAt(j);
			if (c >= '0' && c <= '9') {
				i |= c - '0';
			} else if (c >= 'A' && c <= 'F') {
				i |= 10 + c - 'A';
			} else if (c >= 'a' && c <= 'f') {
				i |= 10 + c - 'a';
			}
		}

		return i;
	}

	public static String intToPaddedString(int number, int length) {
		int numLength = 0;
		// Digits are counted only for positive numbers, so zero or a negative number yields just
		// length zeros. 42 with length 5 gives "00042".
		if (number > 0) {
			for (int temp = number; temp > 0; numLength++) {
				temp /= 10;
			}
		}
		StringBuilder sb = new StringBuilder();
		for (; numLength < length; numLength++) {
			sb.append("0");
		}
		if (number > 0) {
			sb.append(number);
		}
		return sb.toString();
	}

	public static byte[] longToBytes(long l) {
		byte result[] = new byte[8];
		for (byte i = 0; i < 8; i++) {
			// Little-endian: index 0 holds the lowest eight bits.
			result[i] = (byte) (l >> i * 8);
		}
		return result;
	}

	public static void fillBytes(byte fillVal, byte[] dst, int len) {
		int index = 0;
		for (; index < len && index < dst.length; index++) {
			dst[index] = fillVal;
		}
	}

	public static byte[] stringToBytes(String str) {
		if (str == null) {
			str = "";
		}

		// Encodes with the platform default charset; null becomes an empty array.
		return str.getBytes();
	}

	public static int dpToPx(int dp, Resources resources) {
		float density = resources.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, so 5 px.
		return (int) ((float) dp * density + 0.5F);
	}

	public static String getAppName(Context context) {
		// Any failure, including a label that cannot be loaded as a string resource, prints the
		// trace and returns null.
		try {
			PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int labelRes = i.applicationInfo.labelRes;
			Resources r = context.getResources();

			return r.getString(labelRes);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * @return available space on external storage, MB
	 */
	public static long getSdAvailableMb() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Both operands are long, so the product is bytes available to the app; the division
		// truncates, so under one MB reports 0.
		long availSize = blockSize * blocks;
		return availSize / (1024 * 1024);
	}

	public static String getDateTimeString() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// Fields are not zero-padded, and hour, minute and second are joined with no separator,
		// unlike getDateTimeCompact.
		String osTime = new String(year + "-" + month + "-" + day + "_" + hour + minute + second);
		return osTime;
	}

	public static String getDateTimeCompact() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// Builds yyyyMMdd_HHmmss, giving each field below 10 a leading zero.
		StringBuffer sb = new StringBuffer();
		sb.append(year);
		if (month < 10)
			sb.append('0');
		sb.append(month);
		if (day < 10)
			sb.append('0');
		sb.append(day);
		sb.append('_');
		if (hour < 10)
			sb.append('0');
		sb.append(hour);
		if (minute < 10)
			sb.append('0');
		sb.append(minute);
		if (second < 10)
			sb.append('0');
		sb.append(second);

		String osTime = sb.toString();

		return sb.toString();
	}

	public static String getLauncherActivityName(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent launcIntent = new Intent(Intent.ACTION_MAIN);
		launcIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Returns the first launcher activity whose package matches this app's, compared ignoring
		// case, or null if there is none.
		List<ResolveInfo> appList = pm.queryIntentActivities(launcIntent, 0);
		for (ResolveInfo mInfo : appList) {
			if (mInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return mInfo.activityInfo.name;
			}
		}
		return null;
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;

		final String packageName = context.getApplicationContext().getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Foreground means a process named exactly as the package with IMPORTANCE_FOREGROUND;
			// a null list or no match gives false.
			if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTelevision(Context context) {

		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isEmail(String email) {
		if (CommonUtils.isBlank(email))
			return false;
		String mailreg = "^(([a-zA-Z0-9_-]+)|([a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)))@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
		Pattern mail = Pattern.compile(mailreg);
		return mail.matcher(email).matches();

	}

	public static boolean isPhoneNumber(String number) {
		if (CommonUtils.isBlank(number))
			return false;
		// Exactly 11 digits: a 1, then 2 to 9, then nine more.
		String numberreg = "^((1[23456789]))\\d{9}$";
		Pattern numbers = Pattern.compile(numberreg);
		return numbers.matcher(number).matches();
	}
	/**
	 * MD5 String 을 추출한다.
	 *
	 * @param str
	 *            str
	 * @return String
	 */
	public static String md5(String str) {
		if (TextUtils.isEmpty(str))
			return "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Each digest byte becomes two lower-case hex chars, giving 32 chars; null, empty
			// input or a missing MD5 algorithm gives "".
			byte[] md5Bytes = md5.digest(str.getBytes());
			String returnVal = "";
			for (byte md5Byte : md5Bytes) {
				int tmp = md5Byte & 0xFF;
				String tmpVal = Integer.toHexString(tmp);
				if (tmpVal.length() == 1) {
					tmpVal = "0" + tmpVal;
				}
				returnVal += tmpVal;
			}
			return returnVal;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

}
