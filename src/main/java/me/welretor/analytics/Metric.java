/*
 * Holds one analytics event and hands it to DDTrackerService. Builder collects the type,
 * identifier, target id and extra key-value metadata. build() checks the required fields and puts
 * identifier and target id into a typed payload for page views, user actions and checkpoints, or
 * into the metadata map for any other type. It then stores the map as a JSON string. track() and
 * trackForceSync() pass the Metric as a Serializable intent extra, and the service adds creation
 * time, session data and ids before writing it.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.ViewData;
import me.welretor.api.model.v2.requests.CheckpointData;
import me.welretor.api.model.v2.requests.SessionData;
import me.welretor.api.model.v2.requests.UserActionData;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class Metric implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * This parser is used only to turn the Builder's metadata map into JSON.
	 */
	private static Gson sGsonSerializer = Utils.createV2GsonTrackingParser();

	public static final int METRIC_TYPE_NONE    = 0;
	public static final int METRIC_TYPE_START_SESSION = 1;
	public static final int METRIC_TYPE_END_SESSION = 2;
	public static final int METRIC_TYPE_PAGE_VIEW = 3;
	public static final int METRIC_TYPE_USER_ACTION = 5;
	public static final int METRIC_TYPE_CHECKPOINT	= 6;
	public static final int METRIC_TYPE_ERROR		= 7;
	public static final int METRIC_TYPE_STATE       = 8;

	public static final int METRIC_TYPE_NOTIFICATION = 9;

	public static final int METRIC_TYPE_IMPRESSION = 10;

	/**
	 * Sentinel meaning no type was chosen; build() rejects a Metric that still holds it.
	 */
	private static final int METRIC_TYPE_NOT_SET = -111;

	/**
	 * Lets lint check that Builder.setMetricType receives one of these constants.
	 */
	@IntDef({METRIC_TYPE_NONE,
			METRIC_TYPE_START_SESSION,
			METRIC_TYPE_END_SESSION,
			METRIC_TYPE_PAGE_VIEW,
			METRIC_TYPE_USER_ACTION,
			METRIC_TYPE_CHECKPOINT,
			METRIC_TYPE_ERROR,
			METRIC_TYPE_STATE,
            METRIC_TYPE_NOTIFICATION,
			METRIC_TYPE_IMPRESSION,
			METRIC_TYPE_NOT_SET}
	)
	public @interface IdMetricType{}

	/**
	 * Starts as the sentinel so that a builder which never set a type fails in build().
	 */
	private int metricTypeId = METRIC_TYPE_NOT_SET;

	private String created;
	/**
	 * JSON text from the Builder's metadata map, such as {"identifier":"x"} for a type without a
	 * typed payload.
	 */
	private String metadata;
	private String applicationId;
	private String globalUserId;
	private String anonymousId;
	private ViewData viewData;
	private SessionData sessionData;
	private UserActionData userActionData;
	private CheckpointData checkpointData;
	/**
	 * build() uses this as the controller, the action type or the checkpoint type, depending on
	 * metricTypeId.
	 */
	private String identifier;
	private String targetId;

	public int getMetricType() { return metricTypeId; }

	public void setMetricType(int metricType) { this.metricTypeId = metricType; }

	public String getCreated() { return created; }

	public void setCreated(String created) {
		this.created = created;
	}

	public String getMetadata() {
		return metadata;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getGlobalUserId() {
		return globalUserId;
	}

	public void setGlobalUserId(String globalUserId) {
		this.globalUserId = globalUserId;
	}

	public String getAnonymousId() {
		return anonymousId;
	}

	public void setAnonymousId(String anonymousId) {
		this.anonymousId = anonymousId;
	}

	public ViewData getViewData() {
		return viewData;
	}

	public void setViewData(ViewData viewData) {
		this.viewData = viewData;
	}

	public SessionData getSessionData() {
		return sessionData;
	}

	public void setSessionData(SessionData sessionData) {
		this.sessionData = sessionData;
	}

	public UserActionData getUserActionData() {
		return userActionData;
	}

	public void setUserActionData(UserActionData userActionData) {
		this.userActionData = userActionData;
	}

	public CheckpointData getCheckpointData() {
		return checkpointData;
	}

	public void setCheckpointData(CheckpointData checkPointData) {
		this.checkpointData = checkPointData;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {this.identifier = identifier;	}

	public String getTargetId() { return targetId; }

	public void setTargetId(String targetId) { this.targetId = targetId; }

	/**
	 * Uses the application instance as context. The service stores the metric and uploads only
	 * once a full batch has built up.
	 */
	public void track() {
		Intent trackService = new Intent(WelreTorApplication.getInstance(), DDTrackerService.class);
		trackService.setAction(DDTrackerService.TRACK);
		Bundle extras = new Bundle();
		extras.putSerializable(DDTrackerService.METRIC_EXTRA, this);
		trackService.putExtras(extras);
		WelreTorApplication.getInstance().startService(trackService);
	}

	/**
	 * Same as track(), but the service also uploads pending metrics right after storing this one.
	 */
	public void trackForceSync(Context context) {
		Intent trackService = new Intent(context, DDTrackerService.class);
		trackService.setAction(DDTrackerService.TRACK_FORCE_SYNC);
		Bundle extras = new Bundle();
		extras.putSerializable(DDTrackerService.METRIC_EXTRA, this);
		trackService.putExtras(extras);
		context.startService(trackService);
	}

	public static class Builder {

		private Metric metric;
		/**
		 * Entries added here are always serialized. Types without a typed payload also get
		 * identifier and targetid keys, and for the three typed cases the result is {} if nothing
		 * was added.
		 */
		private Map<String, Object> metadataMap = new HashMap<String, Object>();

		/**
		 * Private, so each Builder comes from create() and wraps a fresh Metric.
		 */
		private Builder(Metric metric) {
			this.metric = metric;
		}

		public static Builder create() {
			return new Builder(new Metric());
		}

		public Builder setMetricType(@IdMetricType int metricType) {
			metric.setMetricType(metricType);
			return this;
		}

		public Builder setIdentifier(String identifier) {
			metric.setIdentifier(identifier);
			return this;
		}

		public Builder setTargetId(String targetId) {
			// The literal text "null" is stored as a real null.
			String safeTargetId = (StringUtils.equals(targetId, "null")) ? null : targetId;
			metric.setTargetId(safeTargetId);
			return this;
		}

		public Builder addMetadata(String metadataKey, Object metadataValue) {
			metadataMap.put(metadataKey, metadataValue);
			return this;
		}

		public Metric build() {
			// Both checks log and then throw IllegalArgumentException, so Builder.track() also
			// throws on an incomplete builder.
			if (metric.getMetricType() == METRIC_TYPE_NOT_SET) {
				DDLog.e("MetricBuilder", "Metric type must be set");
				throw new IllegalArgumentException("Metric type must be set");
			}

			if (metric.getIdentifier() == null) {
				DDLog.e("MetricBuilder", "Identifier must not be null");
				throw new IllegalArgumentException("Identifier must not be null");
			}

			switch (metric.getMetricType()) {
				// The identifier becomes the controller, and the target id is added only if it is
				// not blank.
				case METRIC_TYPE_PAGE_VIEW:
					ViewData viewData = new ViewData();
					viewData.setController(metric.getIdentifier());
					if (StringUtils.isNotBlank(metric.getTargetId())) {
						viewData.setTargetId(metric.getTargetId());
					}
					metric.setViewData(viewData);
					break;
				// The target id is copied even when it is null or blank.
				case METRIC_TYPE_USER_ACTION:
					UserActionData userActionData = new UserActionData();
					userActionData.setType(metric.getIdentifier());
					userActionData.setTargetId(metric.getTargetId());
					metric.setUserActionData(userActionData);
					break;
				case METRIC_TYPE_CHECKPOINT:
					CheckpointData checkpointData = new CheckpointData();
					checkpointData.setType(metric.getIdentifier());
					metric.setCheckpointData(checkpointData);
					break;
				// Types without a payload class, such as session start or error, carry identifier
				// and target id in the metadata JSON; a blank target id is left out.
				default:
					metadataMap.put("identifier", metric.getIdentifier());
					if (StringUtils.isNotBlank(metric.getTargetId())) {
						metadataMap.put("targetid", metric.getTargetId());
					}

			}

			// build() reuses the same Metric and map, so calling it twice on one builder returns
			// the same object again.
			metric.setMetadata(sGsonSerializer.toJson(metadataMap));
			return metric;
		}

		/**
		 * Each call builds and sends a new intent; an invalid builder throws before anything is
		 * sent.
		 */
		public void track() {
			build().track();
		}
	}

	@Override
	public String toString() {
		return "Metric{" +
				  "metricTypeId=" + metricTypeId +
				  ", created='" + created + '\'' +
				  ", metadata='" + metadata + '\'' +
				  ", applicationId='" + applicationId + '\'' +
				  ", globalUserId='" + globalUserId + '\'' +
				  ", anonymousId='" + anonymousId + '\'' +
				  ", viewData=" + viewData +
				  ", sessionData=" + sessionData +
				  ", userActionData=" + userActionData +
				  ", checkPointData=" + checkpointData +
				  ", identifier=" + identifier +
				  ", targetId=" + targetId +
				  '}';
	}

}
