/*
 * Pre-fills the form from the stored event user, checks the two name fields locally, and sends all
 * four trimmed fields as one map to ServerApi.updateUser. While the request runs, the progress
 * view shows and the save button is disabled. On a server error or no network, the button comes
 * back and a toast appears, leaving the typed values in place for a retry.
 */
package me.welretor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang3.StringUtils;

/**
 * The user's profile form: first and last name (required), title and company. Saving sends the
 * fields to the server, keeps the returned user and ends with RESULT_OK. The sign-in flow starts
 * it for a profile that is not set up yet; the profile screen starts it to edit.
 */
public class ProfileFillerActivity extends ActionBarActivity {

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mTitle;
    private EditText mCompany;
    private Button mSaveButton;
    private View mProgress;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileFillerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_filler);
        mFirstName = (EditText) findViewById(R.id.profile_first_name);
        mLastName = (EditText) findViewById(R.id.profile_last_name);
        mTitle = (EditText) findViewById(R.id.profile_title);
        mCompany = (EditText) findViewById(R.id.profile_company);
        mProgress = findViewById(R.id.profile_progress);

        User user = StateManager.getUser(this);
        // Pre-fills only on a fresh start; after recreation the EditTexts restore what the user
        // had typed, which the stored values would otherwise overwrite.
        if (user != null && savedInstanceState == null) {
            mFirstName.setText(user.getFirstName());
            mLastName.setText(user.getLastName());
            mTitle.setText(user.getTitle());
            mCompany.setText(user.getCompany());
        }

        mSaveButton = (Button) findViewById(R.id.profile_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Names are trimmed before checking and sending, so a name made only of spaces counts as
        // blank.
        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        if (StringUtils.isBlank(firstName)) {
            mFirstName.setError(getString(R.string.profile_name_required));
            return;
        }
        // Checks stop at the first failure: with both names empty, only the first-name field shows
        // its error.
        if (StringUtils.isBlank(lastName)) {
            mLastName.setError(getString(R.string.profile_name_required));
            return;
        }
        // Title and company are always put in the map, as empty strings when their fields are
        // blank.
        HashMap<String, String> userDelta = new HashMap<String, String>();
        userDelta.put("FirstName", firstName);
        userDelta.put("LastName", lastName);
        userDelta.put("Title", mTitle.getText().toString().trim());
        userDelta.put("Company", mCompany.getText().toString().trim());

        mProgress.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second tap from starting another updateUser call while one
        // is in flight.
        mSaveButton.setEnabled(false);
        ServerApi.updateUser(userDelta, new NetworkRequestCallBack<User>() {
            @Override
            protected void handleResponse(ApiResponse<User> apiResponse) {
                // The user returned by the server, not the typed fields, becomes the stored user.
                StateManager.setUser(ProfileFillerActivity.this, apiResponse.getValue());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void handleServerError(ResponseException e) {
                saveFailed();
            }

            @Override
            protected void handleNoNetwork(ResponseException e) {
                saveFailed();
            }
        });
    }

    private void saveFailed() {
        // Undoes the in-flight state set in save, so the form can be submitted again.
        mProgress.setVisibility(View.GONE);
        mSaveButton.setEnabled(true);
        Toast.makeText(this, R.string.profile_save_failed, Toast.LENGTH_SHORT).show();
    }
}
