package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for {@link ApiModule}.
 */
@SuppressWarnings("unused")
public final class ApiModule$$ModuleAdapter extends ModuleAdapter<ApiModule> {
  /**
   * Must stay in the same set as ApiModule's injects list; entries have the form "members/" plus the
   * class name.
   */
  private static final String[] INJECTS = {  };
  /**
   * No static fields are injected, and this module includes no other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ApiModule$$ModuleAdapter() {
    // The flags mirror the @Module annotation: no overrides, complete, library = true.
    super(ApiModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, ApiModule module) {
    // ApiModule has no @Provides methods.
  }

  /**
   * Dagger calls this when the module instance is not passed in explicitly; it needs ApiModule's
   * public no-argument constructor.
   */
  @Override
  protected ApiModule newModule() {
    return new ApiModule();
  }
}
