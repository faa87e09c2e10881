/*
 * Checks that the Robolectric runtime boots the app's own Application subclass, that its static
 * instance is that same object with an object graph built, and that injection fills a job's fields
 * from that graph.
 */
package me.welretor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import me.welretor.job.BookMarkerJob;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelreTorApplicationTest {

    @Test
    public void startsWithItsObjectGraphAndInjectsTheAppsClasses() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WelreTorApplication);
        WelreTorApplication app = WelreTorApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertNotNull(app.getObjectGraph());

        // CacheModule's CacheManager is one singleton for every injected job.
        BookMarkerJob first = new BookMarkerJob("12");
        BookMarkerJob second = new BookMarkerJob("13");
        app.inject(first);
        app.inject(second);
        // The field is private, so it is read by reflection; assertSame on two jobs with different
        // ids shows that both got one shared instance rather than one each.
        Field cacheManager = field(BookMarkerJob.class, "mCacheManager");
        assertNotNull(cacheManager.get(first));
        assertSame(cacheManager.get(first), cacheManager.get(second));
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
