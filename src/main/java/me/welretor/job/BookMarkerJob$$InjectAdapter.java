package me.welretor.job;

import com.path.android.jobqueue.Job;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.cache.service.CacheManager;

/**
 * A binding from {@code me.welretor.job.BookMarkerJob} to its members.
 */
public final class BookMarkerJob$$InjectAdapter extends Binding<BookMarkerJob>
        implements MembersInjector<BookMarkerJob> {

  private Binding<CacheManager> mCacheManager;
  private Binding<Job> supertype;

  /**
   * The adapter prepends all the injectable fields that are new in this class and
   * then it delegates to the parent's adapter.
   */
  public BookMarkerJob$$InjectAdapter() {
    // Members-only binding keyed "members/me.welretor.job.BookMarkerJob", with no provide key
    // and no singleton scope.
    super(
        null,
        "members/me.welretor.job.BookMarkerJob",
        false,
        BookMarkerJob.class);
  }

  /**
   * Obtains our dependencies.
   *
   * @param linker the current linker.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Looked up by key string, which must match the key CacheManager is bound under or linking
    // fails.
    mCacheManager = (Binding<CacheManager>)
        linker.requestBinding("me.welretor.cache.service.CacheManager", BookMarkerJob.class,
            getClass().getClassLoader());
    // The Job supertype's binding, so inherited members get injected as well.
    supertype = (Binding<Job>)linker.requestBinding("members/com.path.android.jobqueue.Job",
        BookMarkerJob.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Obtains all dependencies of the BookMarkerJob class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mCacheManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject all the fields of the class.
   *
   * @param object the {@code BookMarkerJob} object to inject members to.
   */
  @Override
  public void injectMembers(BookMarkerJob object) {
    // This class's own field is set first, then the parent's members are injected.
    object.mCacheManager = mCacheManager.get();
    supertype.injectMembers(object);
  }

}
