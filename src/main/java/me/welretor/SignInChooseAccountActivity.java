/*
 * Builds the list from AccountManager's Google-type accounts once at creation; a tap stores the
 * tapped address through StateManager. The other path runs SigninEnterEmailActivity for a result,
 * and only a RESULT_OK from it finishes this screen as well. Any other result from the email
 * screen returns the user to this chooser.
 */
package me.welretor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * First sign-in step when the account chooser is enabled: the device's Google account addresses
 * are offered; picking one keeps it as the username and ends with RESULT_OK. "Use another
 * account" opens the email screen and passes its result on.
 */
public class SignInChooseAccountActivity extends ActionBarActivity {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final int ENTER_EMAIL_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_choose_account);

        // The same list backs the adapter and the click listener, so a tapped position indexes
        // straight into the matching address.
        final List<String> emails = new ArrayList<String>();
        // With no Google accounts on the device, the list is empty and only the other-account
        // button is usable.
        for (Account account : AccountManager.get(this).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            emails.add(account.name);
        }
        ListView accounts = (ListView) findViewById(R.id.signin_accounts);
        accounts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emails));
        accounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StateManager.setUsername(SignInChooseAccountActivity.this, emails.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.signin_other_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SignInChooseAccountActivity.this, SigninEnterEmailActivity.class),
                        ENTER_EMAIL_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The email screen has already stored the username, so this only forwards success; a
        // cancel leaves this chooser open.
        if (requestCode == ENTER_EMAIL_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
