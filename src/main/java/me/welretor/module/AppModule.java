package me.welretor.module;

import dagger.Module;

/**
 * The app-wide graph that NetworkModule adds to. Its bindings come from the other modules; list
 * here any class outside their injects lists that calls WelreTorApplication.inject(this), and
 * keep AppModule$$ModuleAdapter's INJECTS in step.
 */
@Module(
        injects = {
        },
        library = true
)
public class AppModule {

    // Called by AppModule$$ModuleAdapter.newModule, so it must stay public and take no arguments.
    public AppModule() {
    }
}
