/*
 * Fetches the account's events with ServerApi.getEvents when created and shows their names.
 * mEvents holds the Admin objects in the same order as the adapter, so a tapped position finds its
 * event. Selecting stores the event through EventConfigManager before calling getCurrentUser. On
 * success, the event user and the global user's password token are stored; on failure, the
 * selection is cleared again. showMessage is the common exit for errors: it hides progress, puts
 * the text in the empty view and shows a toast.
 */
package me.welretor;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Lists the events open to the signed-in account. Picking one makes it the selected event, signs
 * the account into it (the event's user is kept) and ends with RESULT_OK.
 */
public class SignInEventPickerActivity extends ActionBarActivity {

    private ListView mEventList;
    private TextView mEmptyText;
    private View mProgress;
    /**
     * Cleared and refilled on each load in step with the adapter's names, so list positions and
     * indexes here always match.
     */
    private final List<Admin> mEvents = new ArrayList<Admin>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_event_picker);
        mEventList = (ListView) findViewById(R.id.event_picker_list);
        mEmptyText = (TextView) findViewById(R.id.event_picker_empty);
        mProgress = findViewById(R.id.event_picker_progress);
        mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectEvent(mEvents.get(position));
            }
        });
        // Runs on every onCreate, so a recreated screen fetches the list again.
        loadEvents();
    }

    private void loadEvents() {
        mProgress.setVisibility(View.VISIBLE);
        ServerApi.getEvents(new NetworkRequestCallBack<List<Admin>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Admin>> apiResponse) {
                mProgress.setVisibility(View.GONE);
                mEvents.clear();
                // A null value is treated as an empty list, which leads to the no-events message
                // below.
                if (apiResponse.getValue() != null) {
                    mEvents.addAll(apiResponse.getValue());
                }
                List<String> names = new ArrayList<String>();
                for (Admin event : mEvents) {
                    names.add(event.getName());
                }
                // A new adapter on each load replaces any rows shown before.
                mEventList.setAdapter(new ArrayAdapter<String>(SignInEventPickerActivity.this,
                        android.R.layout.simple_list_item_1, names));
                if (mEvents.isEmpty()) {
                    showMessage(R.string.signin_no_events);
                }
            }

            @Override
            protected void handleServerError(ResponseException e) {
                showMessage(R.string.signin_events_error);
            }

            @Override
            protected void handleNoNetwork(ResponseException e) {
                showMessage(R.string.no_network_connection);
            }
        });
    }

    private void selectEvent(Admin event) {
        mProgress.setVisibility(View.VISIBLE);
        // Disabled so a second tap cannot start another selection while this one is running.
        mEventList.setEnabled(false);
        // Stored before the request, so the event is already selected when getCurrentUser is
        // called.
        EventConfigManager.getInstance(this).setEventConfig(event);
        ServerApi.getCurrentUser(new NetworkRequestCallBack<User>() {
            @Override
            protected void handleResponse(ApiResponse<User> apiResponse) {
                // The event user has the account's id and signs with the account's token.
                GlobalUser globalUser = StateManager.getGlobalUser(SignInEventPickerActivity.this);
                StateManager.setUser(SignInEventPickerActivity.this, apiResponse.getValue());
                // The token comes from the global user read before setUser; together with the user
                // id that setUser stores, it is what isLoggedIn checks.
                StateManager.setPasswordToken(SignInEventPickerActivity.this, globalUser.getPasswordToken());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void handleServerError(ResponseException e) {
                eventSignInFailed(R.string.signin_events_error);
            }

            @Override
            protected void handleNoNetwork(ResponseException e) {
                eventSignInFailed(R.string.no_network_connection);
            }
        });
    }

    private void eventSignInFailed(int messageResId) {
        // Leaves no half-chosen event behind: the flow would take it as chosen.
        EventConfigManager.getInstance(this).setEventConfig(null);
        mEventList.setEnabled(true);
        showMessage(messageResId);
    }

    private void showMessage(int messageResId) {
        // Hiding progress here means every error path, in loading and in selecting, ends the
        // in-flight state.
        mProgress.setVisibility(View.GONE);
        mEmptyText.setText(messageResId);
        mEmptyText.setVisibility(View.VISIBLE);
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }
}
