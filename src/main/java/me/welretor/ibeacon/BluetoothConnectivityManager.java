/*
 * Follows the Bluetooth adapter's power state and starts or stops BeaconService to match it. The
 * constructor reads the current state once, and startListening registers a receiver for adapter
 * state broadcasts. Each ON or OFF broadcast updates mState, records an analytics metric and
 * starts or stops the service, while intermediate states only update mState.
 */
package me.welretor.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.welretor.analytics.Metric;

/**
 * This class is used to keep track of the current connection to the Bluetooth hardware.
 */
public class BluetoothConnectivityManager {
    private Context mContext;
    private BluetoothConnectionReceiver mReceiver = new BluetoothConnectionReceiver();
    private boolean mListening;
    /**
     * Holds a BluetoothAdapter state constant; it stays at the int default when the device has no
     * adapter.
     */
    private int mState;

    /**
     * The one constructor of this class.
     */
    public BluetoothConnectivityManager() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            mState = BluetoothAdapter.getDefaultAdapter().getState();
        }
    }

    private synchronized void stopListening() {
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
        mListening = false;
    }

    public synchronized void startListening(Context context) {
        // The mListening guard makes repeated calls register the receiver only once until
        // stopListening runs.
        if (!mListening) {
            mContext = context.getApplicationContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on the application context, which stopListening unregisters from, so no
            // activity is held.
            mContext.registerReceiver(mReceiver, filter);
            mListening = true;
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * This method is used to force a state change on the current state.
     */
    public void forceStateUpdate() {
        // Reduces any state, including the transitional ones, to ON or OFF depending on whether
        // the adapter is enabled.
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            mState = BluetoothAdapter.STATE_ON;
        } else {
            mState = BluetoothAdapter.STATE_OFF;
        }
    }

    /**
     * Track user analytics for the current Bluetooth state.
     */
    public void trackBluetoothState() {
        // Only ON and OFF are reported; transitional states produce no metric.
        if (mState == BluetoothAdapter.STATE_ON || mState == BluetoothAdapter.STATE_OFF) {
            Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_STATE)
                    .setIdentifier("bluetooth");
            if (mState == BluetoothAdapter.STATE_ON) {
                metricBuilder.addMetadata("state", "on");
            } else if (mState == BluetoothAdapter.STATE_OFF) {
                metricBuilder.addMetadata("state", "off");
            }

            metricBuilder.track();
        }
    }

    public class BluetoothConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A broadcast without the state extra is treated as OFF. The service calls below
                // use mContext, which startListening set when it registered this receiver.
                mState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

                if (mState == BluetoothAdapter.STATE_ON) {
                    trackBluetoothState();
                    mContext.startService(new Intent(mContext, BeaconService.class));
                } else if (mState == BluetoothAdapter.STATE_OFF) {
                    mContext.stopService(new Intent(mContext, BeaconService.class));
                    trackBluetoothState();
                }
            }
        }
    }
}
