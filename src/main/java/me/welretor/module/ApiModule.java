package me.welretor.module;

import dagger.Module;

/**
 * Module for the API layer. The job manager and network queue are provided by NetworkModule, so
 * this module provides nothing yet (a second binding of either would break the graph). Keep
 * ApiModule$$ModuleAdapter in step with this annotation.
 */
@Module(
        injects = {
        },
        library = true
)
public class ApiModule {

    // Called by ApiModule$$ModuleAdapter.newModule, so it must stay public and take no arguments.
    public ApiModule() {
    }
}
