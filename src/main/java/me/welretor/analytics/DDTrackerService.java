/*
 * Records analytics metrics off the main thread and uploads them in batches. track() stamps each
 * Metric with creation time, session data, a user or anonymous id and the event id, writes it as
 * JSON into its own cache file, and then calls processApiSync. A sync takes up to 50 files in path
 * order, parses them, queues one MetricJob, deletes those files and checks the directory again.
 * The loop therefore repeats while full batches remain. The files on disk are the only queue, so
 * metrics persist until a sync deletes them.
 */
package me.welretor.analytics;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.requests.SessionData;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MetricJob;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Tracks metrics in the background without tying up the application.
 *
 * Receives requests through intents to track analytics by serializing them to
 * local files in the device cache. When the number of local files reaches a
 * batch threshold, this service queues them for upload and erases them.
 */
public class DDTrackerService extends IntentService {

// ------------------------------>> Inject

	@Inject
	ApiJobManager mApiJobManager;

// ------------------------------>> Instance Members

	private long mCurrentTimeStamp;
	/**
	 * Read once in the constructor, and used only when no global user is stored.
	 */
	private String mAnonymousId;

// ------------------------------>> Constants

	private static Gson sGsonSerializer = Utils.createV2GsonParser();
	private static final String TAG = LogUtils.getTag(DDTrackerService.class);

	/**
	 * A single MetricJob sends at most this many metrics, and an unforced sync waits until this
	 * many files exist.
	 */
	private static final int MAX_REQUEST_BATCH = 50;

	public static final String METRIC_EXTRA = "metric";
	public static final String TRACK = "track";
	public static final String FORCE_SYNC = "force_sync";
	public static final String TRACK_FORCE_SYNC = "track_force_sync";

////////////////////////////// PUBLIC METHODS //////////////////////////////

	public DDTrackerService() {
		super("DDTrackerService");

		mAnonymousId = StateManager.getAnonymousId(WelreTorApplication.getInstance());
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		// Injection runs for every intent, before anything uses mApiJobManager.
		WelreTorApplication.getInstance().inject(this);
		// An intent with neither extras nor an action is ignored, and so is an unrecognized
		// action.
		if( workIntent.getExtras() != null || workIntent.getAction() != null ) {
			String action = workIntent.getAction();

			Metric metric = null;
			if( workIntent.getExtras() != null && (workIntent.getExtras().get(METRIC_EXTRA) != null) ) {
				metric = (Metric) workIntent.getExtras().get(METRIC_EXTRA);
			}

			if(TRACK.equals(action)) {
				track(metric, false);
			} else if( TRACK_FORCE_SYNC.equals(action)) {
				track(metric, true);
			} else if( FORCE_SYNC.equals(action)) {
				// FORCE_SYNC uploads pending files without adding a metric.
				processApiSync(true);
			}
		}
	}

////////////////////////////// PRIVATE METHODS //////////////////////////////

	private boolean track(Metric metric, boolean forceSync) {
		if (metric != null) {
			metric = addBaseMetricData(metric);
			// A rejected metric is logged and never written to disk.
			if( isValidMetric(metric)) {
				File file = getFileForMetric(metric);
				try {
					JsonWriter jw = new JsonWriter(new FileWriter(file));
					try {
						// The file is fully written and closed before processApiSync runs, so the
						// new metric can be part of the batch it sends.
						sGsonSerializer.toJson(metric, new TypeToken<Metric>() {}.getType(), jw);
						jw.flush();
					} finally {
						jw.close();
					}
					// Sync happens only after a successful write; an IOException logs the error,
					// returns false and skips the sync.
					processApiSync(forceSync);
					return true;
				} catch(IOException e) {
					DDLog.e(TAG, e.getMessage(), e);
				}
			}
		}
		return false;
	}

	private boolean isValidMetric(Metric metric) {
		if (StringUtils.isBlank(metric.getAnonymousId()) && StringUtils.isBlank(metric.getGlobalUserId())) {
			DDLog.e(TAG, "Invalid metric (Either annoymous id or global user id must be given): " + metric.toString());
			return false;
		}
		return true;
	}

	private File getFileForMetric(Metric metric) {
		// File names come from System.nanoTime. If this instance reads the same value twice, the
		// second call adds one, so the names stay distinct.
		long timeNow = System.nanoTime();
		if (mCurrentTimeStamp == timeNow) {
			timeNow++;
		}

		mCurrentTimeStamp = timeNow;
		long identifier = mCurrentTimeStamp;
		return  new File(getDeviceCacheDirectory(), String.valueOf(identifier));
	}

	private Metric addBaseMetricData(Metric metric) {
		metric.setCreated(ISO8601.now());
		SessionData sessionData = SessionData.generateDefault();
		metric.setSessionData(sessionData);

		GlobalUser globalUser = StateManager.getGlobalUser(WelreTorApplication.getInstance());
		if( globalUser != null ) {
			metric.setGlobalUserId(globalUser.getId());
		} else {
			metric.setAnonymousId(mAnonymousId);
		}

		// The application id is left unset when no event config is selected.
		Admin selectedEvent = EventConfigManager.getInstance(this).getEventConfig();
		if (selectedEvent != null) {
			metric.setApplicationId(selectedEvent.getId());
		}
		return metric;
	}
	private void processApiSync(boolean forceSync) {
		File dir = getDeviceCacheDirectory();
		File[] files = getFilesInDir(dir);
		int size = files.length;
		//Sync when forced or once a full batch has accumulated.
		if((forceSync || (size >= MAX_REQUEST_BATCH)) && (ServerApi.getProvider() != null) ) {

			File[] toProcessFiles = getFilesToSync(dir, files);
			List<Metric> metrics = getMetricListFromFiles(toProcessFiles);

			syncMetric(metrics, toProcessFiles);
		}
	}

	private void syncMetric(List<Metric> metrics, File[] processedFiles) {
		if( metrics != null ) {
			MetricJob metricJob = new MetricJob(metrics);
			mApiJobManager.addJobInBackground(metricJob);
			// Files are deleted once the job is queued. Files that failed to parse were left out
			// of the list but are deleted as well.
			deleteSyncedFiles(processedFiles);
		}
	}

	private void deleteSyncedFiles(File[] processedFiles) {
		//remove files we just synced
		for(File f : processedFiles) {
			if(!f.delete()) {
				// A failed delete throws, which stops the recursion before the same files could be
				// queued again.
				throw new RuntimeException("Can't delete files. Analytics will not work");
			}
		}

		//Run another sync cycle, which continues while full batches of
		//MAX_REQUEST_BATCH files remain on disk.
		processApiSync(false);
	}

	private File[] getFilesToSync(File dir, File[] allFiles) {
		// Arrays.asList is backed by allFiles, so sorting the list also reorders that array.
		List<File> fileList = Arrays.asList(allFiles);

		//oldest files will be first in the list.
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Compares absolute path text without regard to case; the names are decimal
				// nanoTime values.
				return lhs.getAbsolutePath().compareToIgnoreCase(rhs.getAbsolutePath());
			}
		});

		//If there is less than a full Batch, we only want to try to sync those.
		int numfilesToSync = Math.min(MAX_REQUEST_BATCH, fileList.size());
		File toBatchFiles[] = new File[numfilesToSync];

		for (int i = 0; i < numfilesToSync; i++) {
			toBatchFiles[i] = fileList.get(i);
		}

		return toBatchFiles;
	}

	private File getDeviceCacheDirectory() {
		// All metric files live in a "Welretor" folder under the app cache directory, and a
		// failure to create it throws.
		File file = new File(getCacheDir(), "Welretor");
		if (!file.exists()) {
			boolean dirMade = file.mkdir();
			if (!dirMade) {
				throw new RuntimeException("Could not make keen cache directory at: "
						+ file.getAbsolutePath());
			}
		}
		return file;
	}

	private List<Metric> getMetricListFromFiles(File[] files) {
		List<Metric> metricList = new ArrayList<Metric>();
		for (File file : files) {
			Metric metric = getMetricFromFile(file);
			if (metric != null) {
				metricList.add(metric);
			}
		}
		return metricList;
	}

	private Metric getMetricFromFile(File file) {
		Metric metric = null;
		try {
			FileReader fileReader = new FileReader(file);
			JsonReader jsonReader = new JsonReader(fileReader);
			try {
				// Parse and I/O errors are logged and return null, which getMetricListFromFiles
				// drops from the batch.
				metric = sGsonSerializer.fromJson(jsonReader, new TypeToken<Metric>(){}.getType());
			} finally {
				fileReader.close();
				jsonReader.close();
			}
		} catch (FileNotFoundException e) {
			DDLog.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			DDLog.e(TAG, e.getMessage(), e);
		} catch( JsonSyntaxException e ) {
			DDLog.e(TAG, e.getMessage(), e);
		}
		return metric;
	}

	private File[] getFilesInDir(File dir) {
		// Only regular files are returned, so subdirectories never count toward the batch.
		return dir.listFiles(new NonDirFileFilter());
	}

////////////////////////////// PRIVATE CLASSES //////////////////////////////

	/**
	 * Accepts only regular files, skipping directories.
	 */
	static class NonDirFileFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return pathname.isFile();
		}
	}
}
