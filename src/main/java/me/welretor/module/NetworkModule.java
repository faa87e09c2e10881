/*
 * Dagger module that supplies the app's job manager and event queue manager, both as singletons
 * fetched through getInstance with the stored context. It declares addsTo AppModule, so it builds
 * on the bindings of AppModule. It lists library true and the classes whose members can be
 * injected from it.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.action.Reviewer;
import me.welretor.analytics.DDTrackerService;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequester;
import me.welretor.job.ApiJobManager;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.ProfileFragment;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.dialog.SendMessageDialog;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;
import me.welretor.ui.map.MapsBoothHeaderView;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;
import me.welretor.ui.user.profilev2.ProfileHeroShotView;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView;

@Module(
        addsTo = AppModule.class,
        injects = {
                NetworkRequester.class,
                EventQueueManager.class,
                BaseService.class,
                HashtagFeedFragmentActivity.class,
                AgendaCursorAdapter.class,
                ContextualButtonManager.class,
                ApiRequest.class,
                CheckinInfoView.class,
                GalleryImageFragment.class,
                CheckinCommentsFragment.class,
                ProfileFragment.class,
                BaseUserListFragment.class,
                FollowingActivityInfoView.class,
                CUsersListFragment.class,
                ConnectionsListFragmnet.class,
                ItemInfoFragment.class,
                Reviewer.class,
                SendMessageDialog.class,
                MapsBoothHeaderView.class,
                CommentDialogFragment.class,
                DDTrackerService.class,
                LeaderBoardFragment.class,
                SpeakerDetailsFragment.class,
                ProfileHeroShotView.class,
                ProfileV2Fragment.class
        },
        library = true
)
public class NetworkModule {

    // Passed on unchanged to both getInstance calls.
    private final Context appContext;

    // Package-private, so only code in this package, such as Modules.list, can create it.
    NetworkModule(Context context){
        this.appContext = context;
    }


    @Provides
    @Singleton
    ApiJobManager provideJobManager() {
       // @Singleton keeps the first result for the graph, so later injections get the same
       // ApiJobManager without calling getInstance again.
       return ApiJobManager.getInstance(appContext);
    }

    @Provides
    @Singleton
    EventQueueManager provideNetworkQueue() {
        // Same as provideJobManager, but for EventQueueManager.
        return EventQueueManager.getInstance(appContext);
    }


}
