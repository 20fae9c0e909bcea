package app.comm;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.evvidex.task.EvviDexExecutor;
import app.evvidex.task.EvviDexExecutorImpl;
import app.evvidex.task.EvviDexResult;
import app.expression.ResourceIds;
import app.net.packet.NetworkUtils;

import java.util.List;

/**
 * Runs one EvviDex session off the UI thread. group[0] goes through NetworkUtils.getScannedSsid,
 * group[1] and group[2] go to the executor unchanged, and group[3] must parse as an int result
 * count.
 */
public class EvviDexTask extends AsyncTask<String, Void, List<EvviDexResult>> {
    private final Object lock = new Object();
    private EvviDexListener listener;
    private Context context;
    private EvviDexExecutor executor;

    public void setListener(EvviDexListener evviDexListener) {
        this.listener = evviDexListener;
    }

    public void cancelEvviDex() {
        cancel(true);
        // The executor is only set once doInBackground starts, so an earlier cancel only flags the
        // AsyncTask.
        EvviDexExecutor evviDexExecutor = this.executor;
        if (evviDexExecutor != null) {
            evviDexExecutor.interrupt();
        }
    }

    public EvviDexTask(Context context) {
        this.context = context;

    }

    @Override
    protected List<EvviDexResult> doInBackground(String[] group) {
        int taskResultCount;
        EvviDexExecutor evviDexExecutor;
        // The executor is built and published under the lock, but the blocking executeForResults
        // call runs outside it.
        synchronized (this.lock) {
            String stringRep = NetworkUtils.getScannedSsid(this.context, group[0]);
            String stringRept1 = group[1];
            String stringRept2 = group[2];
            // A non-numeric group[3] throws NumberFormatException here.
            taskResultCount = Integer.parseInt(group[3]);
            evviDexExecutor = new EvviDexExecutorImpl(stringRep, stringRept1, stringRept2, null, this.context);
            this.executor = evviDexExecutor;
        }
        return evviDexExecutor.executeForResults(taskResultCount);

    }

    @Override
    protected void onPostExecute(List<EvviDexResult> list) {
        String result;
        // A null list shows the error toast and notifies no listener.
        if (list == null) {
            Toast.makeText(context, ResourceIds.evviDexError, Toast.LENGTH_SHORT).show();
            return;
        }
        // The first result decides cancelled or success for the whole list, so an empty list
        // throws here.
        EvviDexResult evviDexResult = list.get(0);
        // A cancelled session shows no toast and makes no callbacks.
        if (!evviDexResult.isCancelled()) {
            if (evviDexResult.isSuccess()) {
                StringBuilder stringBuilder = new StringBuilder();
                int count = 0;
                for (EvviDexResult item : list) {
                    stringBuilder.append(this.context.getResources().getString(ResourceIds.evviDexSuccess) + ",BSSID:" + item.getBssid() + ",IP:" + item.getInetAddress().getHostAddress() + "\n");
                    count++;
                    if (count >= 5) {
                        break;
                    }
                    if (listener != null) {
                        listener.onEvviDexSuccess(item.getBssid(), item.getInetAddress().getHostAddress());
                    }
                }
                // With 8 results, 5 lines are listed and the note reports 3 more.
                if (count < list.size()) {
                    stringBuilder.append(this.context.getResources().getString(ResourceIds.evviDexMoreResults, Integer.valueOf(list.size() - count)));
                }
                result = stringBuilder.toString();
            } else {
                result = this.context.getResources().getString(ResourceIds.evviDexFailed);
                if (listener != null) {
                    listener.onEvviDexFailed();
                }
            }
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        }
    }

}
