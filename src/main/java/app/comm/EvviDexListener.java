package app.comm;

/**
 * Both callbacks are made from onPostExecute, so they run on the UI thread.
 */
public interface EvviDexListener {
    void onEvviDexFailed();

    void onEvviDexSuccess(String cmd, String result);
}
