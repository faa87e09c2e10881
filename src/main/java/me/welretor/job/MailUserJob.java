/*
 * The queue stores the two public fields with the job and calls onRun only when the network is
 * available. onRun posts SYNCING first; the request callback then posts SYNC_COMPLETE or ERROR.
 * Each status event carries this job instance, so subscribers can tell which message it refers to.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;

/**
 * Persisted job that sends a private message to a user (POST users/{id}/messages) once the
 * network is there, and reports progress as JobStatusEvent posts on the default EventBus.
 */
public class MailUserJob extends Job {

    /**
     * Plain strings, so they travel with the job when the queue persists it.
     */
    public String mUserId;
    public String mMessage;

    public MailUserJob(String userId, String message) {
        // HIGH is 1000, so this runs ahead of lower-priority jobs. Jobs in the "mail_user" group
        // run one at a time, so queued messages go out in order.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("mail_user"));
        mUserId = userId;
        mMessage = message;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        // The outcome reaches listeners only through this callback, not through onRun's return.
        ServerApi.sendUserMessage(mUserId, mMessage, new NetworkRequestCallBack<UserMessage>() {
            @Override
            protected void handleResponse(ApiResponse<UserMessage> response) {
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, MailUserJob.this));
            }

            @Override
            protected void handleServerError(ResponseException e) {
                // The base error handling runs before ERROR is posted.
                super.handleServerError(e);
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, MailUserJob.this));
            }
        });
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A throw from onRun is not retried, so the job and its message are dropped.
        return false;
    }
}
