package me.welretor.job;

import com.path.android.jobqueue.Job;

import me.welretor.events.ApiSyncStatus;

/**
 * Posted on the EventBus by jobs when their sync state changes.
 */
public class JobStatusEvent {

    private final ApiSyncStatus mStatus;
    private final Job mJob;

    /**
     * job is the instance whose state changed, so listeners can tell jobs apart.
     */
    public JobStatusEvent(ApiSyncStatus status, Job job) {
        mStatus = status;
        mJob = job;
    }

    public ApiSyncStatus getStatus() {
        return mStatus;
    }

    public Job getJob() {
        return mJob;
    }
}
