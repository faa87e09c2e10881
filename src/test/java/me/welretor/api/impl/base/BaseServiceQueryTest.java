/*
 * Tests BaseService's URL and JSON helpers without any server. appendPageAndCount adds page and
 * count query parameters. appendModifiedSince adds the sync time stored in StateManager for a key,
 * a time that BaseModel.getAndStoreMaxDate sets from the newest Updated in a list. The helpers
 * must agree with ISO8601 so that the milliseconds sent can be parsed back unchanged.
 */
package me.welretor.api.impl.base;

import android.content.Context;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.api.model.v2.BaseModel;
import me.welretor.util.ISO8601;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceQueryTest {

    /**
     * One BaseService instance with no setup serves every test.
     */
    private final BaseService service = new BaseService();

    @Test
    public void appendsPageAndCountLeavingOutMinusOne() {
        // -1 for count or page leaves that parameter out; when both are given, page comes before
        // count.
        assertEquals("u?a=1&page=2&count=20", service.appendPageAndCount("u?a=1", 20, 2));
        assertEquals("u?a=1&count=20", service.appendPageAndCount("u?a=1", 20, -1));
        assertEquals("u?a=1&page=3", service.appendPageAndCount("u?a=1", -1, 3));
        assertEquals("u?a=1", service.appendPageAndCount("u?a=1", -1, -1));
    }

    @Test
    public void modifiedSinceComesFromTheSyncTimeStoredForThatKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No sync time is stored yet for this key, so the URL comes back unchanged.
        assertEquals("booths?x=1", service.appendModifiedSince("booths?x=1", "booths/"));

        // The newest update of a synced list becomes the key's sync time.
        List<BaseModel> booths = new ArrayList<BaseModel>();
        booths.add(model(new Date(1428400000123L)));
        booths.add(model(new Date(1428500000456L)));
        booths.add(model(new Date(1428300000000L)));
        // Stores the largest Updated value of the list under "booths/": 1428500000456 beats
        // 1428400000123 and 1428300000000.
        BaseModel.getAndStoreMaxDate(booths, "booths/");

        String url = service.appendModifiedSince("booths?x=1", "booths/");
        assertTrue(url, url.startsWith("booths?x=1&modifiedSince="));
        String sent = url.substring("booths?x=1&modifiedSince=".length());
        // Parsing the sent value back gives the exact stored millis, so the milliseconds survive
        // formatting.
        assertEquals(1428500000456L, ISO8601.toDate(sent).getTime());
        // A string with an explicit +00:00 offset parses to the same instant, tying the format to
        // the stored time.
        assertEquals(1428500000456L, ISO8601.toDate("2015-04-08T13:33:20.456+00:00").getTime());

        // Other keys keep their own (absent) time; a null date leaves the stored one.
        assertEquals("users?x=1", service.appendModifiedSince("users?x=1", "admin/datasync"));
        // Storing null is ignored, so the URL still carries the earlier time.
        StateManager.setAPISyncTime(context, "booths/", null);
        assertEquals(url, service.appendModifiedSince("booths?x=1", "booths/"));

        // A wipe of the API prefs makes the next sync a full one.
        StateManager.clearAPISharedPref(context);
        // Clearing the API prefs removes every key's sync time, so no modifiedSince is sent.
        assertEquals("booths?x=1", service.appendModifiedSince("booths?x=1", "booths/"));
    }

    @Test
    public void datesAreSentWithTheirSecondsAndOneZone() throws Exception {
        BaseModel booth = model(new Date(1428500000456L));
        // The null-including serializer must write dates the same way as the plain one.
        for (String json : new String[] {service.getV2JsonSerializer().toJson(booth), service.getV2NullJsonSerializer().toJson(booth)}) {
            String sent = new JsonParser().parse(json).getAsJsonObject().get("Updated").getAsString();
            // The sent string is the failure message, so a wrong format shows what was written.
            assertEquals(sent, 1428500000456L, ISO8601.toDate(sent).getTime());
        }
    }

    @Test
    public void twoUndatedModelsSortAsEqual() {
        // With no Updated on either side, the comparator returns 0 instead of failing on null.
        assertEquals(0, new BaseModel.TimingsComparator().compare(model(null), model(null)));
    }

    /**
     * Builds a model whose only field set is Updated.
     */
    private static BaseModel model(Date updated) {
        BaseModel model = new BaseModel();
        model.setUpdated(updated);
        return model;
    }
}
