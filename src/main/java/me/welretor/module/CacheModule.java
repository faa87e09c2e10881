/*
 * Dagger module that supplies a single CacheManager built from the Context it is given, for the
 * application, BookMarkerJob and SocialAutoCompleteTextView.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.WelreTorApplication;
import me.welretor.cache.service.CacheManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.views.SocialAutoCompleteTextView;

@Module(
        injects = {
                WelreTorApplication.class,
                BookMarkerJob.class,
                SocialAutoCompleteTextView.class
        },
        library = true
)
public class CacheModule {

    // Held only to construct the CacheManager.
    Context context;

    public CacheModule(Context context) {
        this.context = context;
    }
    @Provides
    @Singleton
    CacheManager provideCacheManager() {
        // @Singleton on this method means one CacheManager per object graph.
        return new CacheManager(context);
    }
}
