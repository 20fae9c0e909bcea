package app.lib.fingerprint.identify.core.callback;

/**
 * What the fingerprint reader reports.
 */
public class AuthCallbacks {
    public interface AuthListener {
        void onSuccess();

        /** The finger did not match; count tries are left. */
        void onNotMatch(int count);

        void onFailed(boolean unregistered);

        void onStartFailed();
    }

    public interface ErrorListener {
        void onError(Throwable throwable);
    }
}
