package me.welretor.ui.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.offline.LeadContentProviderAction;
import me.welretor.util.offline.LeadExportService;

/**
 * The leads the user captured, newest first; a lead is captured into the offline queue (uploaded when the network
 * allows) and the list can be exported to an Excel file.
 */
public class LeadListFragmentActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private SimpleCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_list);
        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"lead_scanned_data", "lead_notes"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.lead_list)).setAdapter(mAdapter);
        getSupportLoaderManager().initLoader(0, null, this);
        ServerApi.getAllLeads(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lead_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_capture_lead) {
            showCaptureDialog();
            return true;
        } else if (item.getItemId() == R.id.menu_export_leads) {
            startService(new Intent(this, LeadExportService.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCaptureDialog() {
        View view = getLayoutInflater().inflate(R.layout.lead_capture, null);
        final EditText scannedData = (EditText) view.findViewById(R.id.lead_capture_scanned_data);
        final EditText notes = (EditText) view.findViewById(R.id.lead_capture_notes);
        new AlertDialog.Builder(this)
                .setTitle(R.string.capture_lead)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Lead lead = new Lead();
                        Date now = new Date();
                        lead.setTempId(now.getTime());
                        lead.setScannedData(scannedData.getText().toString());
                        lead.setNotes(notes.getText().toString());
                        lead.setScannedAt(now);
                        lead.setCreated(now);
                        new LeadContentProviderAction(getApplicationContext()).execute(lead);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION, null, null,
                "lead_scanned_at DESC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
