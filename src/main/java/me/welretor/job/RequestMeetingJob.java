/*
 * Sends a message body about an item to the server through a persistent, network-requiring job,
 * and reports its progress on the default EventBus. onRun posts a JobStatusEvent with SYNCING
 * before the request and then SYNC_COMPLETE or ERROR from the callback, each carrying this job.
 * Nothing is written locally when the job is added, and a throwable from onRun is not retried.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.ItemMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;

public class RequestMeetingJob extends Job {

    /**
     * Group key for the job queue; jobs sharing it run one at a time in queue order.
     */
    public static final String FOLLOWER_ACTION = "follower_action";
    public String mItemId;
    public String mBody;

    public RequestMeetingJob(String itemId, String comments) {
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .persist()
                .groupBy(FOLLOWER_ACTION));
        mItemId = itemId;
        // The constructor's comments argument becomes the message body sent to the server.
        mBody = comments;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        ServerApi.sendMessage(mItemId, mBody, new NetworkRequestCallBack<ItemMessage>() {
            @Override
            protected void handleResponse(ApiResponse<ItemMessage> apiResponse) {
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, RequestMeetingJob.this));
            }

            @Override
            protected void handleServerError(ResponseException e) {
                // The base callback's own error handling runs before the ERROR event is posted.
                super.handleServerError(e);
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, RequestMeetingJob.this));
            }
        });

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
