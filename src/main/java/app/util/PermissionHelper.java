/*
 * Checks and requests runtime permissions for one Activity, mapping byte indexes and bit flags
 * onto a fixed list of seven permissions. needsPermission tests one entry by index, and
 * requestPermissions(int) gathers the entries for every set flag into a single system request.
 * Below Android M the helper registers itself as the ActivityCompat delegate, so a request there
 * shows a non-cancellable dialog that either finishes the activity or opens the app's settings
 * page.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper implements ActivityCompat.PermissionCompatDelegate {
	private String tag = "PermissionManager";
	private Boolean requested = true;
	/**
	 * The order matters: needsPermission indexes this array directly, and requestPermissions(int)
	 * maps each flag to fixed positions in it.
	 */
	private final String[] permissions = { 
			android.Manifest.permission.READ_EXTERNAL_STORAGE, 

			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,

			android.Manifest.permission.CAMERA,

			android.Manifest.permission.RECORD_AUDIO,

			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.ACCESS_FINE_LOCATION};
	public boolean enabled = true;
	Activity activity;

	public PermissionHelper(Activity _act) {
		activity = _act;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ActivityCompat.setPermissionCompatDelegate(this);
		}
	}
    private void showRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Strings.permissionTitle); 
        builder.setMessage(Strings.permissionMessage);

        builder.setNegativeButton(Strings.quitLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish(); 
            }
        });

        builder.setPositiveButton(Strings.settingsLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });

        // Not cancellable, so the user must choose between quitting and opening settings.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }
    @Override
    public boolean requestPermissions(Activity activity, String[] strings, int i) {
        
        showRationaleDialog();
        // Returning true tells ActivityCompat the request was handled, so no system request is
        // made.
        return true; 
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // false leaves activity results to the normal handling.
        return false;
    }

	public boolean needsPermission(byte permission, boolean rationale) {
		if (rationale) {

			// With rationale true, the method reports a need only when the permission is not
			// granted and no rationale would be shown; with false, any missing grant counts.
			return !(ContextCompat.checkSelfPermission(activity, permissions[permission]) == PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[permission]));
		} else {
			return ContextCompat.checkSelfPermission(activity, permissions[permission]) != PackageManager.PERMISSION_GRANTED;
		}
	}

	public void requestPermissions(int permission) {
		List<String> permissionsNeeded = new ArrayList<String>();
		int tmp_p = 0x0, cnt = 0;
		// Flag 0x01 adds both storage permissions and 0x10 adds both location ones; 0x02, 0x04 and
		// 0x08 add one each. tmp_p keeps the last matching flag.
		if ((permission & 0x01) > 0) {
			permissionsNeeded.add(permissions[0]);
			permissionsNeeded.add(permissions[1]);
			tmp_p = 0x01;
			cnt++;
		}
		if ((permission & 0x02) > 0) {
			permissionsNeeded.add(permissions[2]);
			tmp_p = 0x02;
			cnt++;
		}
		if ((permission & 0x04) > 0) {
			permissionsNeeded.add(permissions[3]);
			tmp_p = 0x04;
			cnt++;
		}
		if ((permission & 0x08) > 0) {
			permissionsNeeded.add(permissions[4]);
			tmp_p = 0x08;
			cnt++;
		}
		if ((permission & 0x10) > 0) {
			permissionsNeeded.add(permissions[5]);
			permissionsNeeded.add(permissions[6]);

			tmp_p = 0x10;
			cnt++;
		}

		// Several groups share request code 0, while a single group uses its flag as the code:
		// 0x06 requests camera and audio with code 0, and 0x04 alone uses code 4.
		if (cnt > 1) {
			ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 0);

		} else if (cnt > 0) {
			ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), tmp_p);
		}
	}
}
