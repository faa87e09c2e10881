/*
 * Collects the module instances from which the application's Dagger object graph is built.
 */
package me.welretor.module;

import android.content.Context;

public class Modules {

    private Modules() {
    }

    /**
     * Returns the four modules in a fresh array on each call; only NetworkModule and CacheModule
     * receive the context.
     */
    public static Object[] list(Context context) {
        return new Object[]{
                new ApiModule(),
                new AppModule(),
                new NetworkModule(context),
                new CacheModule(context)
        };
    }

}
