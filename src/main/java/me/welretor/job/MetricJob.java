/*
 * Queues a batch of metrics and posts it with ServerApi.syncMetric once the network is available.
 * Nothing happens locally when the job is added, and anything thrown from onRun is not retried.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;

public class MetricJob extends Job {
	
	private List<Metric> mMetrics;
	public MetricJob(List<Metric> metrics) {
		super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("metric_post"));
		mMetrics = metrics;
	}

	@Override
	public void onAdded()  {}

	@Override
	public void onRun() throws Throwable {
		ServerApi.syncMetric(mMetrics);
	}

	@Override
	protected void onCancel() {}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}

}
