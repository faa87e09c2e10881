package me.welretor.api.model.v2.services;

import com.android.volley.Request;

import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;

/**
 * Service for declaring interest and syncing metrics.
 */
public class UtilitiesService extends BaseService {

    private static final String UTILITIES_BASE_URL = "utility/";
    private static final String DECLARE_INTEREST_URL = UTILITIES_BASE_URL + "declareinterest";
    private static final String METRICS_URL = UTILITIES_BASE_URL + "metrics";

    /**
     * Declare interest for the current user.
     *
     * @param callBack The callback for this network request. Called true if successful
     */
    public void declareInterest(NetworkRequestCallBack<Boolean> callBack) {
        String url = createApiV2Url(DECLARE_INTEREST_URL);

        // The endpoint takes a POST with an empty JSON object as its body; the current user is
        // implied by the request, not sent.
        ApiRequest<Boolean> apiActionRequest = new ApiRequestBuilder<Boolean>().setUrl(url).setBody("{}").setMethod(Request.Method.POST).setNetworkRequestCallBack(callBack).setParser(createBooleanParser()).build();
        apiActionRequest.execute();
    }

    /**
     * Syncs metrics with server. The metrics are turned into JSON and posted to the utility/metrics endpoint
     *
     * @param metricList The list of metrics to send to the server
     */
    public void syncMetric(List<Metric> metricList) {
        // Each metric is logged one at a time before sending, so the log shows what was queued
        // even if the POST fails.
        logMetrics(metricList);
        String url = createApiV2Url(METRICS_URL);

        // The list is wrapped so the body is an object with a "metrics" array rather than a bare
        // JSON array.
        Metrics metrics = new Metrics();
        metrics.setMetrics(metricList);

        String data = getV2JsonSerializer().toJson(metrics);
        // No callback is set, so the result of the sync is not reported back to the caller.
        ApiRequest<Boolean> apiActionRequest = new ApiRequestBuilder<Boolean>().setUrl(url).setBody(data).setMethod(Request.Method.POST).setParser(createBooleanParser()).build();
        apiActionRequest.execute();
    }

    private static final String TAG_METRICS = "metrics";

    private void logMetrics(List<Metric> metricList) {
        // An empty list logs nothing but still posts a body with an empty metrics array.
        for (Metric metric : metricList) {
            DDLog.v(TAG_METRICS, getV2JsonSerializer().toJson(metric));
        }
    }

    /**
     * Exists only to give the request body its outer "metrics" key when serialized.
     */
    static class Metrics {
        private List<Metric> metrics;

        public List<Metric> getMetrics() {
            return metrics;
        }

        public void setMetrics(List<Metric> metrics) {
            this.metrics = metrics;
        }
    }
}
