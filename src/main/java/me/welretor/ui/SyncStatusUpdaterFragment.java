package me.welretor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;

import me.welretor.cache.service.EventDataNetworkRequestCallBack;

/**
 * Holds the ResultReceiver handed to a ServerApi call and turns its status codes (running, error,
 * finished) into calls on the OnFinishedCallback, on the main thread. It need not be added to a
 * FragmentManager.
 */
public class SyncStatusUpdaterFragment extends Fragment {

    public interface OnFinishedCallback {
        void onSuccess(Bundle resultData);

        void onRunning();

        void onError(Bundle resultData);
    }

    private OnFinishedCallback mCallback;
    /**
     * The handler runs on the main looper, so the callbacks run on the main thread whichever
     * thread sends the result.
     */
    private final ResultReceiver mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results that arrive while no callback is set are dropped, not held for later.
            if (mCallback == null) {
                return;
            }
            switch (resultCode) {
                case EventDataNetworkRequestCallBack.STATUS_RUNNING:
                    mCallback.onRunning();
                    break;
                case EventDataNetworkRequestCallBack.STATUS_ERROR:
                    mCallback.onError(resultData);
                    break;
                case EventDataNetworkRequestCallBack.STATUS_FINISHED:
                    mCallback.onSuccess(resultData);
                    break;
                // Any other result code is ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Passing null stops delivery. The latest callback set gets every later result.
     */
    public void setCallback(OnFinishedCallback callback) {
        mCallback = callback;
    }

    public ResultReceiver getReceiver() {
        return mReceiver;
    }
}
