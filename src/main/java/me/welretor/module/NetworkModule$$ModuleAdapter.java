/*
 * Registers NetworkModule with the Dagger object graph. INJECTS lists the 25 classes whose members
 * may be injected from this module. getBindings adds two bindings, one for ApiJobManager and one
 * for EventQueueManager, and each binding's get method forwards to the matching provider method on
 * the module instance passed in. Both bindings are singletons, so each provider method is called
 * at most once per graph.
 */
package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import me.welretor.api.network.EventQueueManager;
import me.welretor.job.ApiJobManager;

/**
 * A manifest of {@code @Provides} methods for {@link NetworkModule}.
 */
@SuppressWarnings("unused")
public final class NetworkModule$$ModuleAdapter extends ModuleAdapter<NetworkModule> {
  /**
   * Each key is "members/" followed by a class's full name, one for each class in the module's
   * injects list and in the same order.
   */
  private static final String[] INJECTS = { "members/me.welretor.api.network.NetworkRequester", "members/me.welretor.api.network.EventQueueManager", "members/me.welretor.api.impl.base.BaseService", "members/me.welretor.ui.activityfeed.HashtagFeedFragmentActivity", "members/me.welretor.ui.agenda.AgendaCursorAdapter", "members/me.welretor.ui.agenda.details.ContextualButtonManager", "members/me.welretor.api.impl.base.ApiRequest", "members/me.welretor.views.activityfeed.CheckinInfoView", "members/me.welretor.ui.image.GalleryImageFragment", "members/me.welretor.ui.CheckinCommentsFragment", "members/me.welretor.ui.ProfileFragment", "members/me.welretor.ui.BaseUserListFragment", "members/me.welretor.views.activityfeed.FollowingActivityInfoView", "members/me.welretor.ui.itemlists.CUsersListFragment", "members/me.welretor.ui.itemlists.ConnectionsListFragmnet", "members/me.welretor.ui.ItemInfoFragment", "members/me.welretor.action.Reviewer", "members/me.welretor.ui.dialog.SendMessageDialog", "members/me.welretor.ui.map.MapsBoothHeaderView", "members/me.welretor.ui.dialog.CommentDialogFragment", "members/me.welretor.analytics.DDTrackerService", "members/me.welretor.ui.LeaderBoardFragment", "members/me.welretor.ui.speaker.details.SpeakerDetailsFragment", "members/me.welretor.ui.user.profilev2.ProfileHeroShotView", "members/me.welretor.ui.user.profilev2.ProfileV2Fragment", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public NetworkModule$$ModuleAdapter() {
    // The flags give overrides false, complete true and library true; the module's addsTo is not
    // passed in here.
    super(NetworkModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, NetworkModule module) {
    // The key string is the full class name of the bound type; injection points typed
    // ApiJobManager resolve to this binding.
    map.contributeProvidesBinding("me.welretor.job.ApiJobManager", new ProvideJobManagerProvidesAdapter(module));
    map.contributeProvidesBinding("me.welretor.api.network.EventQueueManager", new ProvideNetworkQueueProvidesAdapter(module));
  }

  /**
   * Provides method for {@link NetworkModule#provideNetworkQueue()}.
   */
  public static final class ProvideNetworkQueueProvidesAdapter extends ProvidesBinding<EventQueueManager> implements Provider<EventQueueManager> {
    private final NetworkModule module;

    public ProvideNetworkQueueProvidesAdapter(NetworkModule module) {
      // The second argument, true, marks the binding as a singleton, which matches @Singleton on
      // provideNetworkQueue.
      super("me.welretor.api.network.EventQueueManager", true, "me.welretor.module.NetworkModule", "provideNetworkQueue");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EventQueueManager get() {
      // Once the binding is a singleton, the graph caches what this returns, so
      // EventQueueManager.getInstance is reached through the module only once per graph.
      return module.provideNetworkQueue();
    }
  }

  /**
   * Provides method for {@link NetworkModule#provideJobManager()}.
   */
  public static final class ProvideJobManagerProvidesAdapter extends ProvidesBinding<ApiJobManager> implements Provider<ApiJobManager> {
    private final NetworkModule module;

    public ProvideJobManagerProvidesAdapter(NetworkModule module) {
      // Same setup as the queue binding, keyed by ApiJobManager and naming provideJobManager.
      super("me.welretor.job.ApiJobManager", true, "me.welretor.module.NetworkModule", "provideJobManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ApiJobManager get() {
      // Forwards to the module, which returns ApiJobManager.getInstance for the stored context.
      return module.provideJobManager();
    }
  }
}
