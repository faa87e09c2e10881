/*
 * Background worker that drains the offline lead queue, sending each lead to the server through
 * LeadTask and writing its sync state back to the database. executeNext peeks at the queue, waits
 * out a lead's retry stamp, and syncs it. The callbacks then record success, schedule a backoff
 * retry, or, when there is no network, hold further syncing until connectivity returns. The
 * isRuning flag is the shared gate: it is set before each request and cleared by a callback or by
 * the connectivity handler.
 */
package me.welretor.util.offline;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.util.DDLog;

public class CacheBoundService extends IntentService implements TaskCallback {

    /**
     * Message what value under which the connectivity manager notifies this service's handler.
     */
    public static final int HANDLER_KEY = 102;
    private static final String TAG = "CacheBoundService";
    private static final long ONE_MIN = 1000 * 60;
    private LeadTaskQueueHelper leadTaskQueue;
    /**
     * True while a request is in flight or while syncing is paused for lack of network;
     * executeNext does nothing while it is set.
     */
    private boolean isRuning;
    private Handler handler;
    private boolean isSleeping = false;
    private NetworkConnectivityManager connectivityManager;

    public CacheBoundService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        leadTaskQueue = WelreTorApplication.getInstance().provideLeadTaskQueue();
        connectivityManager =
                WelreTorApplication.getInstance().getConnectivityManager();
        executeNext();
    }

    private void executeNext() {

        // The loop goes on only if isRuning is false again after syncLead returns, which happens
        // when the callback has already finished; otherwise it stops after one lead. A lead whose
        // try-next stamp is in the future is waited for with Thread.sleep, and an interrupt syncs
        // it at once.
        if (StateManager.isLoggedIn(WelreTorApplication.getInstance()) && !isRuning) {
            Lead lead = leadTaskQueue.peek();
            while (lead != null && !isRuning) {
                if (lead.getTryNextStamp() > System.currentTimeMillis()) {
                    try {
                        isSleeping = true;
                        Thread.sleep(lead.getTryNextStamp() - System.currentTimeMillis());
                        isSleeping = false;
                        syncLead(lead);
                    } catch (InterruptedException e) {
                        isSleeping = false;
                        DDLog.e(TAG, e.getLocalizedMessage(), e);
                        //attempt to sync right away
                        syncLead(lead);
                    }
                } else {
                    syncLead(lead);
                }
                lead = leadTaskQueue.peek();
            }
            // NOTHING_TO_SYNC is posted only when the queue was found empty, not when the loop
            // stopped because a request is running.
            if (lead == null) {
                EventBus.getDefault().post(new ApiSyncEvent(ApiSyncStatus.NOTHING_TO_SYNC));
            }

        }

    }

    private void syncLead(Lead lead) {

        // Removing the sticky event clears a NO_NETWORK status left by an earlier failure.
        // isRuning is set before execute so that a callback which completes during execute can
        // clear it.
        EventBus.getDefault().post(new ApiSyncEvent(ApiSyncStatus.SYNCING));
        EventBus.getDefault()
                .removeStickyEvent(ApiSyncEvent.class);

        LeadTask task = new LeadTask(lead);
        lead.setSynced(false);
        lead.setSyncing(true);
        updateLeadInDb(lead, true);
        isRuning = true;
        task.execute(this);
    }

    @Override
    public void onSuccess(Object responseObj, Object reqObject) {
        List<Lead> createdLeads = (List<Lead>) responseObj;
        Lead lead = (Lead) reqObject;
        Lead createdLead = createdLeads.get(0);
        createdLead.setSynced(true);
        createdLead.setTempId(lead.getTempId());
        updateLeadInDb(createdLead, true);
        leadTaskQueue.remove(createdLead);
        isRuning = false;

    }

    @Override
    public void onTaskFailed(Exception exe, Object reqObject) {
        Lead lead = (Lead) reqObject;
        if (exe instanceof ResponseException) {
            if (((ResponseException) exe).getErrorCode() == ResponseException.NO_NETWORK) {
                isRuning = true;
                startMonitoringNetwork();
                EventBus.getDefault().postSticky(new ApiSyncEvent(ApiSyncStatus.NO_NETWORK));
                lead.setSynced(false);
                lead.setSyncing(false);
                updateLeadInDb(lead, false);

            } else {
                isRuning = false;
                lead.setNumberOFRetries(lead.getNumberOFRetries() + 1);
                long nextTryTIme =
                        System.currentTimeMillis() + gettryNextTime(lead.getNumberOFRetries());
                lead.setTryNextStamp(nextTryTIme);
                lead.setSynced(false);
                lead.setSyncing(false);
                updateLeadInDb(lead, true);

            }
        }
    }

    /**
     * Backoff is one minute times two to the power of the retry count, and 30 minutes once there
     * are more than five retries. Example: 3 retries give 60000 * 8 = 480000 ms, and 6 give
     * 1800000 ms.
     */
    private long gettryNextTime(int numberOFRetries) {

        return numberOFRetries > 5 ? 1000 * 60 * 30
                : (long) (ONE_MIN * Math.pow(2, numberOFRetries));
    }

    /**
     * The handler is created once and reused; each call registers it again and restarts listening.
     */
    private void startMonitoringNetwork() {

        if (handler == null) {
            handler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    // On connect it unregisters and clears the flag, so the start that the
                    // connectivity manager sends syncs the queued leads.
                    if (msg.what == HANDLER_KEY) {
                        if (connectivityManager.getNetworkState() ==
                                NetworkConnectivityManager.State.CONNECTED) {
                            connectivityManager.unregisterHandler(handler);
                            isRuning = false;
                            DDLog.i("Offline", "network connected");
                        }

                        return true;
                    }
                    return false;
                }
            });

            connectivityManager.registerHandler(handler, HANDLER_KEY);
            connectivityManager.startListening(WelreTorApplication.getInstance());
        } else {
            connectivityManager.registerHandler(handler, HANDLER_KEY);
            connectivityManager.startListening(WelreTorApplication.getInstance());
        }
    }

    /**
     * Runs an UPDATE action, which writes the lead to the queue store on a background thread and
     * notifies observers of the leads URI.
     */
    private void updateLeadInDb(Lead lead, boolean sync) {

        LeadContentProviderAction action =
                new LeadContentProviderAction(this,
                        LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE);
        action.setShouldSync(sync);
        action.execute(lead);

    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    public boolean isSleeping() {

        return isSleeping;
    }

    public void setSleeping(boolean sleeping) {

        isSleeping = sleeping;
    }

}
