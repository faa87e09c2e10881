/*
 * Follows a lead from capture to export across a network outage. With no active network and the
 * stub server stopped, a lead is captured through the capture dialog. The test waits until the
 * upload has failed with NO_NETWORK and the lead sits in the provider unsynced and not syncing.
 * The server and a Wi-Fi connection are then restored and a connectivity broadcast is sent, after
 * which the lead must reach the server and be marked synced. Last, the export menu starts
 * LeadExportService, run by hand, which must write one .xls workbook whose Leads sheet holds a
 * header row and the lead.
 */
package me.welretor.util.offline;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import jxl.Sheet;
import jxl.Workbook;
import me.welretor.R;
import me.welretor.api.ApiTestSupport;
import me.welretor.db.tables.LeadsTable;
import me.welretor.events.ApiSyncEvent;
import me.welretor.events.ApiSyncStatus;
import me.welretor.ui.phone.LeadListFragmentActivity;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadQueueTest {

    @Test
    public void aLeadCapturedOfflineIsUploadedOnceTheNetworkIsBackAndExported() throws Exception {
        Context context = ApiTestSupport.signedIn("502");
        final Application app = (Application) context.getApplicationContext();
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is how the connectivity manager reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The server is also stopped, so the lead can reach it only after the restart below.
        EventServer.stop();

        LeadListFragmentActivity leads = Robolectric.buildActivity(LeadListFragmentActivity.class).setup().get();
        shadowOf(leads).clickMenuItem(R.id.menu_capture_lead);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.lead_capture_scanned_data)).setText("badge-0042");
        ((EditText) dialog.findViewById(R.id.lead_capture_notes)).setText("Wants a demo");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The holder keeps the upload service instance across polls, so one instance handles every
        // start during the offline phase.
        final CacheBoundService[] offline = new CacheBoundService[1];
        await("the upload to fail for want of a network", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedUploads(app, offline);
                ApiSyncEvent state = EventBus.getDefault().getStickyEvent(ApiSyncEvent.class);
                // All conditions must hold. A service has run, the sticky sync event reads
                // NO_NETWORK, and exactly one row for the badge is neither synced nor syncing,
                // which leaves it ready for a retry.
                return offline[0] != null && state != null && state.getStatus() == ApiSyncStatus.NO_NETWORK
                        && leads(app, "lead_synced = 0 and lead_is_syncing = 0 and lead_scanned_data = 'badge-0042'") == 1;
            }
        });

        EventServer.start();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Setting the shadow's network info sends no broadcast, so the connectivity change is
        // announced by hand.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A separate holder, so the online uploads run on a newly created service instance.
        final CacheBoundService[] online = new CacheBoundService[1];
        await("the lead on the server and marked synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedUploads(app, online);
                // The server must hold exactly one lead, so an upload that duplicated it would
                // fail this check.
                return EventServer.store().collection("Leads").size() == 1 && leads(app, "lead_synced = 1") == 1;
            }
        });
        assertEquals("badge-0042", EventServer.store().collection("Leads").get(0).getAsJsonObject().get("ScannedData").getAsString());

        // External storage is marked as mounted before the export is requested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(leads).clickMenuItem(R.id.menu_export_leads);
        Intent export;
        // getNextStartedService returns null once the queue is empty, so this loop relies on the
        // export start already being queued.
        do {
            // (a last upload start may be queued ahead of it)
            export = shadowOf(app).getNextStartedService();
        } while (!LeadExportService.class.getName().equals(export.getComponent().getClassName()));
        // The service is created and then its intent is handled directly, on the test thread.
        Robolectric.buildIntentService(LeadExportService.class, export).create().get().onHandleIntent(export);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Leads/").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".xls"));
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet("Leads");
        // There are two rows: the header and the single lead.
        assertEquals(2, sheet.getRows());
        // Cells are addressed column first, then row. Column 1 holds the scanned data and column 9
        // the notes.
        assertEquals("Scanned Data", sheet.getCell(1, 0).getContents());
        assertEquals("badge-0042", sheet.getCell(1, 1).getContents());
        assertEquals("Wants a demo", sheet.getCell(9, 1).getContents());
    }

    private static int leads(Application app, String selection) {
        // Only the id column is fetched, since the number of matching rows is all that is used.
        Cursor cursor = app.getContentResolver().query(LeadsTable.CONTENT_URI, new String[]{"lead._id"}, selection, null, null);
        // The cursor is closed even if getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * What the system does with the upload service the app starts: one running service handles the starts, on a
     * device offline, and after the network is back a newly started one.
     */
    public static void runStartedUploads(Application app, CacheBoundService[] running) {
        Intent intent;
        // Drains every started service recorded so far; starts of other services are consumed and
        // ignored.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CacheBoundService.class.getName().equals(intent.getComponent().getClassName())) {
                // The service is created on the first upload start and reused for later starts
                // that use the same holder.
                if (running[0] == null) {
                    running[0] = Robolectric.buildIntentService(CacheBoundService.class, intent).create().get();
                }
                running[0].onHandleIntent(intent);
            }
        }
    }
}
