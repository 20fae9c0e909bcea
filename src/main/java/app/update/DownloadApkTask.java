/*
 * Downloads an APK over HTTP into a subfolder of the public Downloads directory while a horizontal
 * progress dialog is shown, then opens the system installer for it. onPreExecute creates the
 * dialog on the UI thread before doInBackground runs. doInBackground streams the response to a
 * file and updates the dialog. onPostExecute either launches installation or shows a failure
 * toast, then dismisses the dialog. apkFile and errorMsg carry the outcome from the background
 * step to onPostExecute.
 */
package app.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calmelin.remotecontrol.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private String url;
    private String apkName = "SampleApp.apk";
    private ProgressDialog progress;
    private String errorMsg = "";
    private String downloadDir="";
    private File apkFile;
    private int attempt = 1;

    public DownloadApkTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Opens the downloaded file with an ACTION_VIEW intent carrying the APK MIME type;
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that is not an
     * Activity.
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 在Android 7.0和以上版本中用此方式安装
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // 通过FileProvider创建一个content类型的Uri（7和以上版本）
                Uri contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Returns false with errorMsg set when external storage is not mounted or when any exception
     * occurs. A non-200 response returns false with errorMsg left empty, so the toast shows only
     * the generic failure text.
     */
    @Override
    protected Boolean doInBackground(String... paras) {
        boolean flag = false;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            errorMsg = context.getResources().getString(R.string.SD_unavailable);
            return false;
        }

        HttpURLConnection connection = null;
        try {
            URL _url = new URL(url);
            connection = (HttpURLConnection) _url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // progress exists here because AsyncTask runs onPreExecute first; getContentLength
                // returns -1 when the server sends no length.
                progress.setMax(connection.getContentLength());
                InputStream is = connection.getInputStream();
                downloadDir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/sampleco";
                File f = new File(downloadDir);
                if(!f.exists()){
                    f.mkdirs();
                }

                apkFile = new File(downloadDir+"/" + apkName);
                // A file with the same name is deleted first. If it still exists, the loop below
                // tries numbered names such as 2SampleApp.apk and 3SampleApp.apk, up to 199, and
                // the name stops changing once one does not exist.
                if(apkFile.exists()){
                    apkFile.delete();
                }
                for(attempt=2;attempt<200;++attempt){
                    if(apkFile.exists()){
                        apkFile = new File(downloadDir+"/" + attempt + apkName);
                    }
                }
                FileOutputStream fos = new FileOutputStream(apkFile);
                BufferedInputStream bis = new BufferedInputStream(is);
                // The finally block closes the file and both input streams even when a read or
                // write fails; the outer catch then reports a network error.
                try {
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                // total counts the bytes written so far and sets the dialog's progress once per
                // read of up to 1024 bytes.
                while ((len = bis.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                    total += len;
                    progress.setProgress(total);
                }
                } finally {
                fos.close();
                bis.close();
                is.close();
                }
                flag = true;
            }
        } catch (Exception e) {
            errorMsg = context.getResources().getString(R.string.network_error);
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return flag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread. An exception from installApk is only logged, and the dialog is
        // dismissed on both paths.
        if (result) {
            try {
                installApk(apkFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context,
                    context.getResources().getString(R.string.download_failed)+errorMsg,
                    Toast.LENGTH_SHORT).show();

        }
        progress.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(context.getResources().getString(R.string.downloading));
        progress.show();
        progress.setCanceledOnTouchOutside(false);
    }
}
