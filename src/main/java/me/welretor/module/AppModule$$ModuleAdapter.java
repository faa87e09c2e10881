package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for {@link AppModule}.
 */
@SuppressWarnings("unused")
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * Must stay in the same set as AppModule's injects list; entries have the form "members/" plus the
   * class name.
   */
  private static final String[] INJECTS = {  };
  /**
   * No static fields are injected, and this module includes no other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public AppModule$$ModuleAdapter() {
    // The flags mirror the @Module annotation: no overrides, complete, library = true.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, AppModule module) {
    // AppModule has no @Provides methods.
  }

  /**
   * Dagger calls this when the module instance is not passed in explicitly; it needs AppModule's
   * public no-argument constructor.
   */
  @Override
  protected AppModule newModule() {
    return new AppModule();
  }
}
