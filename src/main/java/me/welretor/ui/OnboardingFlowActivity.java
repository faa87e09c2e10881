/*
 * Routes the user through onboarding without showing a screen of its own. getOnboardingState reads
 * the stored user, global user, username and selected event and picks the next step.
 * launchNextActivity then starts the matching sign-in, profile or event screen for a result, or
 * downloads config. Each OK result, and each finished config download, sends control back through
 * that same evaluation, so the flow advances one step per returned screen. A canceled result
 * instead steps back to an earlier screen or closes the flow.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.SignInChooseAccountActivity;
import me.welretor.SignInEventPickerActivity;
import me.welretor.SigninEnterEmailActivity;
import me.welretor.SigninEnterPasswordActivity;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.v2.User;
import me.welretor.db.dao.DDProvider;
import me.welretor.image.Utils;
import me.welretor.util.ConfigAndAssetsDownloader;

import org.apache.commons.lang3.StringUtils;

public class OnboardingFlowActivity extends FragmentActivity implements ConfigAndAssetsDownloader.ConfigAndAssetsDownloadListener{

	/**
	 * The static count caps config downloads across instances until onDestroy resets it. Once it
	 * reaches 5 the flow gives up instead of downloading again.
	 */
	private static final int STUCK_IN_LOOP_COUNT = 5;
	private static int count = 0;

	/**
	 * Request codes let onActivityResult tell which screen returned.
	 */
	private static final int CHOOSE_ACCOUNT_ACTIVITY = 0;
	private static final int CHOOSE_EVENT_ACTIVITY = 2;
	private static final int ENTER_PASSWORD_ACTIVITY = 1;
	private static final int PROFILE_FILLER_ACTIVITY = 3;
	private static final int SSO_LOGIN_ACTIVITY = 4;
	private static final int ENTER_EMAIL_ADDRESS_ACTIVITY = 5;

	private enum OnboardingState{
		UNKNOWN,
		DOWNLOAD_CONFIG,
		MAIN_ACTIVITY, 
		FILL_PROFILE, 
		CHOOSE_EVENT, 
		CHOOSE_ACCOUNT, 
		SSO_LOGIN,
		ENTER_PASSWORD
	};

	public static Intent createIntent(Context context){
		return new Intent(context, OnboardingFlowActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchNextActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void launchNextActivity(){
		OnboardingState state = getOnboardingState();
		switch(state){
		case DOWNLOAD_CONFIG:
			// Once the cap is hit, the user is flagged as logged out and shown an error. The
			// activity then restarts itself with FLAG_ACTIVITY_CLEAR_TOP and finishes.
			synchronized (this) {
				if(count<STUCK_IN_LOOP_COUNT) {
					ConfigAndAssetsDownloader.downloadConfig(this, this);
					count++;
				} else {
					//Stuck in a loop so show error msg and go to login screen
					WelreTorApplication.getInstance().setLoggedOut(true);
					Toast.makeText(this,
							this.getString(R.string.unknown_error_message),
							Toast.LENGTH_SHORT).show();
					Intent intent = OnboardingFlowActivity.createIntent(this);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
			break;
		case MAIN_ACTIVITY:
			startMainActivity();
			break;
		case FILL_PROFILE:
			Metric.Builder.create()
			.setMetricType(Metric.METRIC_TYPE_CHECKPOINT)
			.setIdentifier("globalloginstart")
			.track();
			startProfileFillerActivity();
			break;
		case CHOOSE_EVENT:
			Metric.Builder.create()
			.setMetricType(Metric.METRIC_TYPE_CHECKPOINT)
			.setIdentifier("globalloginsuccess")
			.track();
			startEventChooserActivity();
			break;
		case CHOOSE_ACCOUNT:
			Metric.Builder.create()
			.setMetricType(Metric.METRIC_TYPE_CHECKPOINT)
			.setIdentifier("globalloginstart")
			.track();
			startAccountChooserActivity();
			break;
		case SSO_LOGIN:
			startSSOLoginActivity();
			break;
		case ENTER_PASSWORD:
			startPasswordActivity();
			break;
		// An UNKNOWN state wipes stored event data, shows an error, and evaluates again.
		default:
			wipeData();
			Toast.makeText(this, R.string.an_unknown_error_occurred_please_log_in_again_, Toast.LENGTH_SHORT).show();
			launchNextActivity();
			break;
		}
	}

	private void wipeData(){
		// Deletes every row under the event updater URI, since null selection arguments match all
		// rows.
		getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
		WelreTorApplication.getInstance().setLoggedOut(false);
	}

	private OnboardingState getOnboardingState() {
		User user = StateManager.getUser(this);
		GlobalUser globalUser = StateManager.getGlobalUser(this);
		String username = StateManager.getUsername(this);
		Admin selectedEvent = EventConfigManager.getInstance(this).getEventConfig();
		// Checks run in priority order, and the first match wins. For example, a user whose
		// profile is set up but who has no event id falls through to CHOOSE_EVENT. The event
		// config is read without a null check, and a blank id means no event is chosen. A global
		// user with no user but with an event id matches nothing and stays UNKNOWN.
		OnboardingState state = OnboardingState.UNKNOWN;
		//Download config is always the first check
		if(ConfigAndAssetsDownloader.shouldDownloadConfig(this)) {
			state = OnboardingState.DOWNLOAD_CONFIG;
		}else if(user != null && user.isProfileSetup() && !StringUtils.isBlank(selectedEvent.getId())){
			state = OnboardingState.MAIN_ACTIVITY;
		}else if(user != null && !user.isProfileSetup()){
			state = OnboardingState.FILL_PROFILE;
		}else{
			if((globalUser != null || user != null) && StringUtils.isBlank(selectedEvent.getId())){
				state = OnboardingState.CHOOSE_EVENT;
			}else{
				if(globalUser == null && StringUtils.isBlank(username)){
					if(!isSSOEnabled()) {
						state = OnboardingState.CHOOSE_ACCOUNT;
					} else {
						state = OnboardingState.SSO_LOGIN;
					}
				}else if(globalUser == null && !StringUtils.isBlank(username)){
					state = OnboardingState.ENTER_PASSWORD;
				}
			}
		}

		return state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result simply re-evaluates state, so each screen only needs to persist its
		// outcome before returning.
		if(resultCode == RESULT_OK){
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			launchNextActivity();
		}else if(resultCode == RESULT_CANCELED) {
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			// Backing out of event choice or password entry returns to sign-in, using SSO if that
			// is enabled. Backing out of the profile goes back to event choice. Backing out of any
			// other screen closes onboarding. Result codes other than OK and canceled are ignored.
			if(requestCode == CHOOSE_EVENT_ACTIVITY || requestCode == ENTER_PASSWORD_ACTIVITY) {
				if(!isSSOEnabled()) {
					startAccountChooserActivity();
				} else {
					startSSOLoginActivity();
				}
			} else if(requestCode == PROFILE_FILLER_ACTIVITY) {
				startEventChooserActivity();
			} else {
				finish();
			}
		}
	}

	private void startProfileFillerActivity(){
		Intent intent = new Intent(this, ProfileFillerActivity.class);
		startActivityForResult(intent, PROFILE_FILLER_ACTIVITY);
	}

	private void startAccountChooserActivity(){
		if(accountChooserEnabled()){
			Intent intent = new Intent(this, SignInChooseAccountActivity.class);
			startActivityForResult(intent, CHOOSE_ACCOUNT_ACTIVITY);
		}else{
			Intent intent = new Intent(this, SigninEnterEmailActivity.class);
			startActivityForResult(intent, ENTER_EMAIL_ADDRESS_ACTIVITY);
		}
	}

	//check to see if the app should use the account chooser rather than just email and password
	private boolean accountChooserEnabled(){
		// All three resource flags must agree. Enabling the privacy checkbox or username login
		// forces the email screen.
		return getResources().getBoolean(R.bool.account_chooser_enabled) &&
				!getResources().getBoolean(R.bool.privacy_policy_checkbox_enabled) &&
				!getResources().getBoolean(R.bool.use_username);
	}

	private void startPasswordActivity(){
		Intent intent = new Intent(this, SigninEnterPasswordActivity.class);
		startActivityForResult(intent, ENTER_PASSWORD_ACTIVITY);
	}

	private void startEventChooserActivity(){
		Intent intent = new Intent(this, SignInEventPickerActivity.class);
		startActivityForResult(intent, CHOOSE_EVENT_ACTIVITY);
	}

	private void startSSOLoginActivity() {
		Intent intent = new Intent(this, SSOLoginActivity.class);
		startActivityForResult(intent, SSO_LOGIN_ACTIVITY);
	}

	private void startMainActivity(){
		// Starts beacon scanning before the main screen. Finishing removes onboarding from the
		// back stack.
		WelreTorApplication.getInstance().startBeaconScanning();
		Utils.startMainActivity(this);
		finish();
	}

	@Override
	public void onConfigDownloadSuccess() {
		launchNextActivity();
	}

	@Override
	public void onConfigDownloadError() {
		//TODO handle this
	}

	private boolean isSSOEnabled() {
		return this.getResources().getBoolean(R.bool.sso_login_enabled);
	}

	@Override
	protected void onDestroy() {
		count = 0;
		super.onDestroy();
	}
}
