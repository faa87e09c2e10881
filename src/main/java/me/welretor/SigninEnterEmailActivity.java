/*
 * Reads two boolean resources once in onCreate to set the mode. With use_username, the title and
 * hint change and the email-format check is skipped. With the privacy flag, the checkbox is shown
 * and must be ticked. submit checks for blank entry, then email format, then the checkbox, shows
 * the first failing error on its own field, and stores the trimmed entry only when all pass.
 */
package me.welretor;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

/**
 * First sign-in step: the user types the email address (or the username, when use_username is
 * set) and, when privacy_policy_checkbox_enabled is set, accepts the privacy policy. The entry is
 * kept as the username and the screen ends with RESULT_OK; the password comes next.
 */
public class SigninEnterEmailActivity extends ActionBarActivity {

    private EditText mEmailEditText;
    private CheckBox mPrivacyPolicyCheckBox;
    private boolean mUseUsername;
    private boolean mPrivacyPolicyEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_enter_email);
        mUseUsername = getResources().getBoolean(R.bool.use_username);
        mPrivacyPolicyEnabled = getResources().getBoolean(R.bool.privacy_policy_checkbox_enabled);

        mEmailEditText = (EditText) findViewById(R.id.signin_email);
        mPrivacyPolicyCheckBox = (CheckBox) findViewById(R.id.signin_privacy_policy_checkbox);
        // GONE rather than INVISIBLE, so the hidden checkbox takes no space in the layout.
        mPrivacyPolicyCheckBox.setVisibility(mPrivacyPolicyEnabled ? View.VISIBLE : View.GONE);
        if (mUseUsername) {
            ((TextView) findViewById(R.id.signin_email_title)).setText(R.string.signin_enter_username_title);
            mEmailEditText.setHint(R.string.signin_username_hint);
        }
        // A username kept from an earlier attempt pre-fills the field; a blank one leaves the hint
        // showing.
        String username = StateManager.getUsername(this);
        if (StringUtils.isNotBlank(username)) {
            mEmailEditText.setText(username);
        }

        View nextButton = findViewById(R.id.signin_email_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String entry = mEmailEditText.getText().toString().trim();
        if (StringUtils.isBlank(entry)) {
            mEmailEditText.setError(getString(mUseUsername ? R.string.signin_enter_username_error : R.string.signin_enter_email_error));
            return;
        }
        if (!mUseUsername && !Patterns.EMAIL_ADDRESS.matcher(entry).matches()) {
            mEmailEditText.setError(getString(R.string.signin_invalid_email_error));
            return;
        }
        if (mPrivacyPolicyEnabled && !mPrivacyPolicyCheckBox.isChecked()) {
            // Unticked only matters when the checkbox is shown; when it is hidden, this check is
            // skipped entirely.
            mPrivacyPolicyCheckBox.setError(getString(R.string.signin_accept_privacy_policy_error));
            return;
        }
        // The trimmed text is stored, so surrounding spaces never reach the password step or its
        // label.
        StateManager.setUsername(this, entry);
        setResult(RESULT_OK);
        finish();
    }
}
