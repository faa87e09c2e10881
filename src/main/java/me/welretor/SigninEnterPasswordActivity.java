/*
 * Shows the stored username and sends it with the typed password to ServerApi.login. Progress
 * shows and the login button is disabled until the callback. Success stores the returned
 * GlobalUser through StateManager. A server error and no network both go to loginFailed, which
 * re-enables the form and shows the exception message as the field error and in a toast.
 */
package me.welretor;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

import org.apache.commons.lang3.StringUtils;

/**
 * Second sign-in step: the password for the username kept by the email step. The server signs the
 * account in and returns the global user, which is kept; the screen then ends with RESULT_OK.
 * "Not you?" forgets the username and ends with RESULT_CANCELED, which leads back to the email.
 */
public class SigninEnterPasswordActivity extends ActionBarActivity {

    private EditText mPasswordEditText;
    private Button mLoginButton;
    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_enter_password);

        ((TextView) findViewById(R.id.signin_username)).setText(StateManager.getUsername(this));
        mPasswordEditText = (EditText) findViewById(R.id.signin_password);
        mProgress = findViewById(R.id.signin_progress);
        mLoginButton = (Button) findViewById(R.id.signin_login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.signin_not_you).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the username means the email screen opens empty instead of pre-filled
                // with the rejected name.
                StateManager.setUsername(SigninEnterPasswordActivity.this, null);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void submit() {
        // Not trimmed, because spaces can be part of a password; only an empty field is rejected,
        // so a single space is sent as typed.
        String password = mPasswordEditText.getText().toString();
        if (StringUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.signin_enter_password_error));
            return;
        }
        showProgress(true);
        // The username is read again from StateManager, so it is whatever the email step stored
        // rather than the label's text.
        ServerApi.login(StateManager.getUsername(this), password, new NetworkRequestCallBack<GlobalUser>() {
            @Override
            protected void handleResponse(ApiResponse<GlobalUser> apiResponse) {
                StateManager.setGlobalUser(SigninEnterPasswordActivity.this, apiResponse.getValue());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void handleServerError(ResponseException e) {
                loginFailed(e);
            }

            @Override
            protected void handleNoNetwork(ResponseException e) {
                loginFailed(e);
            }
        });
    }

    private void loginFailed(ResponseException e) {
        showProgress(false);
        // The exception's message becomes the format argument of the signin_failed string, so the
        // user sees the server or network reason.
        String message = getString(R.string.signin_failed, e.getMessage());
        mPasswordEditText.setError(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // The button's enabled state is always the opposite of the progress visibility, so one
        // call switches both together.
        mLoginButton.setEnabled(!show);
    }
}
