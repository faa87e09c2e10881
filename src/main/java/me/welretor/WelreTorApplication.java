package me.welretor;

import android.app.Application;
import android.content.Intent;

import dagger.ObjectGraph;

import me.welretor.api.model.v2.User;
import me.welretor.ibeacon.BeaconService;
import me.welretor.ibeacon.BluetoothConnectivityManager;
import me.welretor.image.Utils;
import me.welretor.module.Modules;
import me.welretor.util.offline.LeadTaskQueueHelper;
import me.welretor.util.offline.NetworkConnectivityManager;

/**
 * The app object: holds the Dagger object graph and the app-wide singletons.
 */
public class WelreTorApplication extends Application {

    private static WelreTorApplication sInstance;

    private ObjectGraph mObjectGraph;
    private ApiDoNotCallManager mApiDoNotCallManager;
    private NetworkConnectivityManager mConnectivityManager;
    private LeadTaskQueueHelper mLeadTaskQueue;
    private BluetoothConnectivityManager mBluetoothConnectivityManager;

    public WelreTorApplication() {
        // Set here, not in onCreate: content providers are created before Application.onCreate
        // and already call getInstance().
        sInstance = this;
    }

    public static WelreTorApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate, before any activity exists, so the handler sees every activity
        // of the process.
        registerActivityLifecycleCallbacks(new ActivityLifeCycleHandler());
        // The graph is null until this line, so getObjectGraph() returns null and inject() throws
        // NullPointerException if called earlier, for example from a content provider.
        mObjectGraph = ObjectGraph.create(Modules.list(this));
        // Fills the application's own @Inject fields.
        mObjectGraph.inject(this);
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    public void inject(Object object) {
        mObjectGraph.inject(object);
    }

    /**
     * The lazy getters are synchronized, so callers on several threads share one instance per
     * process.
     */
    public synchronized ApiDoNotCallManager getApiDoNotCallManager() {
        if (mApiDoNotCallManager == null) {
            mApiDoNotCallManager = new ApiDoNotCallManager();
        }
        return mApiDoNotCallManager;
    }

    public synchronized NetworkConnectivityManager getConnectivityManager() {
        if (mConnectivityManager == null) {
            mConnectivityManager = new NetworkConnectivityManager();
        }
        return mConnectivityManager;
    }

    public synchronized LeadTaskQueueHelper provideLeadTaskQueue() {
        if (mLeadTaskQueue == null) {
            mLeadTaskQueue = LeadTaskQueueHelper.create(this, Utils.createGsonParser());
        }
        return mLeadTaskQueue;
    }

    /**
     * Beacon scanning for the signed-in user: starts BeaconService (it stops itself when Bluetooth
     * is off) and, once, listens to Bluetooth, which starts and stops the service as it goes on and off.
     */
    public synchronized void startBeaconScanning() {
        // The Bluetooth listener is registered on the first call only. Every call starts the
        // service again, and a running service simply gets another start command.
        if (mBluetoothConnectivityManager == null) {
            mBluetoothConnectivityManager = new BluetoothConnectivityManager();
            mBluetoothConnectivityManager.startListening(this);
        }
        startService(new Intent(this, BeaconService.class));
    }

    /**
     * Keeps the stored signed-in user in step with a newer copy from the server.
     */
    public void updateUser(User user) {
        StateManager.setUser(this, user);
    }

    /**
     * Signs the user out of the event (event user, token and the selected event), so onboarding
     * asks for the event again; with loggedOut true the account (global user, user name) goes too
     * and onboarding starts again at sign-in.
     */
    public void setLoggedOut(boolean loggedOut) {
        // Clearing the event config also clears ServerApi's application key on its next setUp, so
        // ServerApi.getProvider() returns null until an event is picked again.
        StateManager.clearUser(this, loggedOut);
        EventConfigManager.getInstance(this).setEventConfig(null);
    }
}
