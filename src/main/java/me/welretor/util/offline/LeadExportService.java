/*
 * Exports the stored leads, newest scan first, to an Excel workbook in a Leads folder under the
 * public Downloads directory. onHandleIntent queries the leads table, writes a header row and one
 * row per lead, and updates a foreground progress notification after each row. On success the
 * progress notification is removed and a separate notification opens the file; on a write failure
 * a toast is shown on the main thread instead. Nothing happens when external storage is not
 * writable.
 */
package me.welretor.util.offline;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import me.welretor.R;
import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.StorageUtils;

public class LeadExportService extends IntentService {

    private static final String STORAGE_DIR = "/Leads/";
    private static final int NOTIFICATION_ID = 1000;
    private static final String SERVICE_TAG = "ExportLeadService";
    private static final String LEADS = "LEADS";
    private static final int _EXPORT_COMPLETED_NOTIFICATION_ID = 1001;
    /**
     * Read by updateNotification; it is still zero in the first update, which runs before the
     * cursor count is taken.
     */
    private int mRowsCount;

    public LeadExportService() {
		super(SERVICE_TAG);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
        final ContentResolver cr = getContentResolver();
			if (StorageUtils.isExternalStorageWriteAvailable()) {
				// mkdir creates only the Leads folder itself; when that folder already exists the
				// call has no effect.
				File pathFile =
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
								+ STORAGE_DIR);
                try {
                    pathFile.mkdir();
                    Cursor cursor =
                            cr.query(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION, null, null,
                                    "lead_scanned_at DESC ");
                    // A new file for each export, named by the current time in seconds.
                    File file = new File(pathFile, createLeadFileName());
                    WritableWorkbook workbook = Workbook.createWorkbook(file);
                    WritableSheet sheet = workbook.createSheet("Leads", 0);
                    // The first update puts the service in the foreground before any rows are
                    // written.
                    updateNotification(0);
                    createTitleRowInWorkSheet(sheet);
                    // Row 0 holds the titles, so lead rows start at 1.
                    int y = 1;
                    // This is the progress maximum. The rows written so far are passed to
                    // progress, so it ends at the count.
                    mRowsCount = cursor.getCount();
                    while (cursor.moveToNext()) {
                        Lead lead = new Lead(cursor);
                        int x = 0;
                        // Columns follow the header order from createTitleRowInWorkSheet:
                        // identifier, scanned data, user id, first and last name, title, company,
                        // image URL, email, notes, creation time.
                        createAndAddLabel(x, y, lead.getLeadUser().getIdentifier(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getScannedData(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getLeadUser().getId(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getLeadUser().getFirstName(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getLeadUser().getLastName(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getLeadUser().getTitle(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getLeadUser().getCompany(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getLeadUser().getImageUrl(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getLeadUser().getEmailAddress(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getNotes(), sheet);
                        x++;
                        createAndAddLabel(x, y, lead.getCreated().toString(), sheet);
                        y++;
                        // y - 1 is the number of lead rows written; with 3 leads the progress
                        // reads 1/3, 2/3, then 3/3.
                        updateNotification(y - 1);
                    }
                    cursor.close();
                    // The sheet reaches the file only through write(); close then releases the
                    // workbook.
                    workbook.write();
                    workbook.close();
                    // The progress notification is removed before the completion notification is
                    // posted under its own id, so the completion one stays after the service ends.
                    stopForeground(true);
                    makeCompletedNotification(file);

                } catch (RowsExceededException e) {
                    showErrorMessageAndQuit(getString(R.string.failed_to_export_leads));
                    DDLog.e("LeadsExportService", e.getMessage(), e);
                } catch (WriteException e) {
                    showErrorMessageAndQuit(getString(R.string.failed_to_export_leads));
                    DDLog.e("LeadsExportService", e.getMessage(), e);
                } catch (IOException e) {
                    showErrorMessageAndQuit(getString(R.string.failed_to_export_leads));
                    DDLog.e("LeadsExportService", e.getMessage(), e);
                }

			}

	}

    /**
     * onHandleIntent runs on a worker thread, so the toast is posted to the main looper; the
     * foreground notification is then removed.
     */
    private void showErrorMessageAndQuit(final String msg) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(LeadExportService.this.getApplicationContext(), msg,
                        Toast.LENGTH_SHORT).show();
            }
        });

        stopForeground(true);

    }

    /**
     * The tap intent views the file with the Excel MIME type; FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from outside an activity.
     */
    private void makeCompletedNotification(File file) {

        Intent fileIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        fileIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getBaseContext(), 0,
                        fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.setContentTitle(getString(R.string.leads_exported)).setColor(UIUtils.getPrimaryColor(getApplicationContext()))
                .setContentText(file.getName()).setSmallIcon(R.drawable.notifications_icon)
                .setTicker(getString(R.string.leads_exported)).setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(_EXPORT_COMPLETED_NOTIFICATION_ID, notification);

    }

    /**
     * Header labels in row 0; their column order must match the per-lead columns written in
     * onHandleIntent.
     */
    private void createTitleRowInWorkSheet(WritableSheet sheet) throws RowsExceededException,
            WriteException {

        createAndAddLabel(0, 0, "Identifier", sheet);
        createAndAddLabel(1, 0, "Scanned Data", sheet);
        createAndAddLabel(2, 0, "Lead User Id", sheet);
        createAndAddLabel(3, 0, "First Name", sheet);
        createAndAddLabel(4, 0, "Last Name", sheet);
        createAndAddLabel(5, 0, "Title", sheet);
        createAndAddLabel(6, 0, "Company", sheet);
        createAndAddLabel(7, 0, "Image", sheet);
        createAndAddLabel(8, 0, "Email", sheet);
        createAndAddLabel(9, 0, "Notes", sheet);
        createAndAddLabel(10, 0, "Date Scanned", sheet);

    }

    /**
     * Adds a text cell at column x, row y.
     */
    private void createAndAddLabel(int x, int y, String data, WritableSheet sheet)
            throws RowsExceededException, WriteException {

        Label label = new Label(x, y, data);
        sheet.addCell(label);

    }

    /**
     * Example: a clock of 1234567890 ms gives LEADS1234567.xls.
     */
    private String createLeadFileName() {

        return LEADS + (System.currentTimeMillis()/1000) + ".xls";
    }

    /**
     * Builds a new notification on each call and reposts it through startForeground with the same
     * id, which replaces the previous one; a tap opens the lead list. The determinate bar shows
     * rowsUploaded out of mRowsCount.
     */
    private void updateNotification(int rowsUploaded) {

        Intent leadListIntent =
                new Intent(getApplicationContext(), LeadListFragmentActivity.class);
        PendingIntent intent =
                PendingIntent.getActivity(getBaseContext(), 0,
                        leadListIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext());
        builder.setContentTitle(getString(R.string.exporting_leads))
                .setContentText(
                        getString(R.string.exporting_leads_progress_text, rowsUploaded, mRowsCount))
                .setSmallIcon(R.drawable.notifications_icon)
                .setProgress(mRowsCount, rowsUploaded, false)
                .setTicker(getString(R.string.exporting_leads)).setContentIntent(intent);
        Notification notification = builder.build();
        startForeground(NOTIFICATION_ID, notification);

    }
}
