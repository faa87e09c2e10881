package me.welretor.ui.dialog;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * A manifest of {@code @Inject} annotated constructors, fields and methods.
 */
public final class SendMessageDialog$$InjectAdapter extends Binding<SendMessageDialog>
    implements Provider<SendMessageDialog>, MembersInjector<SendMessageDialog> {
  /**
   * Resolved in attach; null until the linker has run, so injectMembers cannot be called before
   * then.
   */
  private Binding<ApiJobManager> mApiJobManager;

  public SendMessageDialog$$InjectAdapter() {
    // Registers under both the provider key and the members key, unscoped, so each request gets a
    // new dialog.
    super(
        "me.welretor.ui.dialog.SendMessageDialog", 
        "members/me.welretor.ui.dialog.SendMessageDialog", 
        NOT_SINGLETON, 
        SendMessageDialog.class);
  }

  /**
   * Link the fields we depend on and get references to instances.
   *
   * @param linker container of the fields we depend on
   */
  @Override 
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mApiJobManager = (Binding<ApiJobManager>) linker.requestBinding(
        "me.welretor.job.ApiJobManager", SendMessageDialog.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the field binding is listed as a members dependency; the dialog has no injected
    // constructor arguments.
    injectMembersBindings.add(mApiJobManager);
  }

  @Override 
  public SendMessageDialog get() {
    // Builds with the no-argument constructor, so the result has no item arguments; callers
    // normally use createInstance and inject instead.
    SendMessageDialog result = new SendMessageDialog();
    injectMembers(result);
    return result;
  }

  @Override 
  public void injectMembers(SendMessageDialog object) {
    object.mApiJobManager = mApiJobManager.get();
  }

}
