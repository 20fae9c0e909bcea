/*
 * Checks a web page for a newer Android build and reports the outcome to an UpdateListener.
 * check() starts at most one CheckVersionTask at a time. Its background step downloads the page,
 * and parseVersion turns the matching HTML input element into a VersionInfo stored in
 * latestVersion. On the UI thread, onPostExecute then compares that record with the installed
 * version name and code. The status codes passed to onStatus are 1 for already latest, 2 for no
 * network, 3 for an unusable version record and 4 for a failed fetch.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.net.packet.NetworkUtils;

import com.calmelin.remotecontrol.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateChecker {

    private Context context;
    private VersionInfo latestVersion;
    private CheckVersionTask downloadTask;
    private UpdateListener listener;

    /**
     * Compares dotted numeric versions part by part, returning 1 when the first is higher, -1 when
     * it is lower and 0 otherwise; callers pass the remote version first, so 1 means an update.
     * Only the common prefix is compared, and a longer first argument wins a tie: "1.2.1" against
     * "1.2" gives 1, but "1.2" against "1.2.1" gives 0. A null first argument gives 0, a null
     * second gives 1, and a non-numeric part throws NumberFormatException.
     */
    public static byte compareVersions(String currentVersion, String newVersion) {
        if (currentVersion == null) {
            return 0;
        }
        if (newVersion == null) {
            return 1;
        }
        String[] version1 = currentVersion.split("\\.");
        String[] version2 = newVersion.split("\\.");

        byte diff = 0;
        int length = version1.length > version2.length ? version2.length:version1.length;
        for (int i = 0; i < length; i++) {
            if (Integer.valueOf(version1[i]) > Integer.valueOf(version2[i])) {
                diff = 1;
                break;
            } else if (Integer.valueOf(version1[i]) < Integer.valueOf(version2[i])){
                diff = -1;
                break;
            }
        }
        if (diff == 0 && version1.length > version2.length) {
            diff = 1;
        }

        return diff;
    }

    /**
     * Returns 0 when the package info cannot be read, so any positive remote versionCode then
     * counts as newer.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            versionCode = pi.versionCode;
        }
        return versionCode;
    }

    /**
     * Returns null on failure; compareVersions then returns 1 for any non-null remote version,
     * which is reported as an update.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Reports status 2 without starting a request when getNetworkType returns 0. While a task is
     * pending, further calls do nothing. The soft_flag resource selects the beta page when it
     * contains "beta" and the release page otherwise.
     */
    public void check() {
        int networkType = NetworkUtils.getNetworkType(context);
        if (networkType == 0) {
            if (listener != null) {
                listener.onStatus((byte)2, context.getResources().getString(R.string.network_unavailable));
            }
            return;
        }
        if (downloadTask == null) {
            String currentFlag = context.getResources().getString(R.string.soft_flag);
            String url;
            if (currentFlag.contains("beta")) {
                url = context.getResources().getString(R.string.softupdate_beta_url);
            }else {
                url = context.getResources().getString(R.string.softupdate_release_url);
            }
            downloadTask = new CheckVersionTask();
            downloadTask.execute(url);
        }

    }

    public interface UpdateListener {
        void onUpdateAvailable(VersionInfo versionInfo);

        void onStatus(byte status, String description);
    }

    /**
     * Filled from the attributes of one HTML input element. Jsoup returns an empty string for a
     * missing attribute, so the string fields are empty rather than null, except downloadUrl,
     * which stays null when onclick has no quoted part.
     */
    public class VersionInfo {
        public String version;
        public int versionCode;
        public String softFlag;
        public String downloadUrl;
        public String description;
    }

    private class CheckVersionTask extends AsyncTask<String, Void, Boolean> {

        boolean found = false;

        public CheckVersionTask() {}

        /**
         * Joins the response lines without separators, which the HTML parser accepts. Any 200
         * response returns true even when parseVersion finds nothing, and onPostExecute then
         * reports status 3.
         */
        protected Boolean doInBackground(String... paras) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL _url = new URL(paras[0]);
                connection = (HttpURLConnection) _url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                connection.connect();

                boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                if (ok) {

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuffer result = new StringBuffer();
                    String string;
                    while ((string = reader.readLine()) != null) {
                        result.append(string);
                    }
                    latestVersion = parseVersion(result.toString());
                }
                if (reader != null) {
                    reader.close();
                }
                connection.disconnect();
                return ok;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (reader != null) {
                        reader.close();
                    }
                }catch (Exception re) {
                    re.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
                return false;
            }
        }

        /**
         * Uses only the first input of each btn_box element and returns on the first one whose
         * value is the Android platform label. A box without inputs makes get(0) throw, which
         * doInBackground turns into status 4. A non-numeric version_code makes this method return
         * null. downloadUrl is the text between the first pair of single quotes in onclick:
         * location.href='x.apk' gives x.apk.
         */
        public VersionInfo parseVersion(String source) {
            Document document = Jsoup.parse(source);
            Elements elements = document.getElementsByClass("btn_box");
            for (Element item : elements) {
                Elements inputs = item.getElementsByTag("input");
                Element input = inputs.get(0);
                String platform = input.attr("value");
                if (platform.equals("安卓")) {
                    VersionInfo versionInfo = null;
                    try {
                        versionInfo = new VersionInfo();
                        versionInfo.version = input.attr("version");
                        versionInfo.versionCode = Integer.parseInt(input.attr("version_code"));
                        versionInfo.softFlag = input.attr("soft_flag");
                        versionInfo.description = input.attr("description");
                        String[] items = input.attr("onclick").split("'");
                        if (items.length >= 2) {
                            versionInfo.downloadUrl = items[1];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        versionInfo = null;
                    }
                    return versionInfo;
                }
            }
            return null;
        }

        /**
         * Offers an update only when the remote softFlag contains this build's soft_flag. Release
         * builds update only on a higher version name; other builds also accept a higher
         * versionCode. For example, the same name 1.3 with code 12 against an installed 11 still
         * offers the update. Any exception here is reported as status 3.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
                try {
                    String currentVersion = getVersionName(context);
                    String currentFlag = context.getResources().getString(R.string.soft_flag);
                    if (latestVersion != null && latestVersion.softFlag.contains(currentFlag)) {
                        if (currentFlag.contains("release")) {
                            if (compareVersions(latestVersion.version, currentVersion) == 1) {
                                if (listener != null) {
                                    listener.onUpdateAvailable(latestVersion);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onStatus((byte)1, context.getResources().getString(R.string.software_is_latest));
                                }
                            }
                        } else {
                            boolean buildGreater = getVersionCode(context) < latestVersion.versionCode;
                            if (compareVersions(latestVersion.version, currentVersion) == 1 || buildGreater) {
                                if (listener != null) {
                                    listener.onUpdateAvailable(latestVersion);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onStatus((byte)1, context.getResources().getString(R.string.software_is_latest));
                                }
                            }
                        }
                    } else {
                        VersionInfo v = latestVersion;
                        if (listener != null) {
                            listener.onStatus((byte)3, context.getResources().getString(R.string.unknown_soft_version));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onStatus((byte)3, context.getResources().getString(R.string.unknown_soft_version));
                    }
                }

            } else {
                if (listener != null) {
                    listener.onStatus((byte)4, context.getResources().getString(R.string.fetch_version_failed));
                }
            }

            // The task has already finished at this point; setting the field to null is what lets
            // check() start a new task.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }
}
