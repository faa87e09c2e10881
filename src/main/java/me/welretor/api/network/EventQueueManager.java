package me.welretor.api.network;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps a single shared request queue that signs requests with the bundle
 * credentials.
 */
public class EventQueueManager {

  private static final String DEFAULT_CACHE_DIR = "volley";
  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit handed to the disk cache.
   */
  public static final int MAX_CACHE_SIZE_IN_BYTES = 10 * 1024 * 1024;
  /**
   * Default tag for requests added without one; it takes the application class's simple name, not
   * this class's.
   */
  private static final String TAG = WelreTorApplication.class
      .getSimpleName();
  private static Context mApplicationContext;

  private static EventQueueManager mInstance;
  private RequestQueue mRequestQueue;

  private EventQueueManager(Context applicationContext) {
    // Only the application context is kept in the static field, so no activity outlives its screen
    // through it.
    mApplicationContext = applicationContext.getApplicationContext();
    // Builds and starts the queue here, so the null check in getRequestQueue passes on every later
    // call.
    mRequestQueue = getRequestQueue();
    WelreTorApplication.getInstance().getObjectGraph().inject(this);
  }

  /**
   * Synchronized so two callers racing on first use can't build two queues; the context is used
   * only on that first call.
   */
  public static synchronized EventQueueManager getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new EventQueueManager(context);
    }
    return mInstance;
  }

  /**
   * Get the request queue, creating and starting it on first use
   *
   * @return VolleyQueue signed with the application's bundle credentials
   */
  public RequestQueue getRequestQueue() {
    // This check isn't synchronized; it relies on the constructor having already filled the field.
    if (mRequestQueue == null) {
      OAuthStack stack = createOAuthStack();

      File rootCache = new File(mApplicationContext.getCacheDir(),
          DEFAULT_CACHE_DIR);

      Cache cache = new DiskBasedCache(rootCache, MAX_CACHE_SIZE_IN_BYTES);

      Network network = new BasicNetwork(stack);

      mRequestQueue = new RequestQueue(cache, network);

      // Volley dispatches nothing until the queue is started.
      mRequestQueue.start();
    }

    return mRequestQueue;
  }

  private OAuthStack createOAuthStack() {
    // The credentials are read once when the queue is built, so later changes to them don't reach
    // this stack.
    return new OAuthStack(StateManager.getBundleId(mApplicationContext), StateManager.getBundleSecrete(mApplicationContext));
  }

  /**
   * Adds the specified request to the global queue, if tag is specified then it
   * is used else Default TAG is used.
   *
   */
  @SuppressWarnings("unchecked")
  public <T> void addToRequestQueue(NetworkRequester req, String tag) {
    // A null or empty tag falls back to the default, so cancelling by the default tag also stops
    // those requests.
    req.setTag(StringUtils.isEmpty(tag) ? TAG : tag);
    getRequestQueue().add(req);
  }

  /**
   * Cancels all pending requests by the specified TAG, it is important to
   * specify a TAG so that the pending/ongoing requests can be cancelled.
   *
   */
  public void cancelPendingRequests(Object tag) {
    // Does nothing if the queue was never built.
    if (mRequestQueue != null) {
      mRequestQueue.cancelAll(tag);
    }
  }

}
