/*
 * Facebook version of the profile social button, which drives a FacebookSessionManager built for
 * each button with the button itself as its callback. Connecting opens a read session, and
 * disconnecting asks for confirmation before closing the session. The manager calls back into
 * updateFacebookUserId to store the Facebook id on the user, and into updateUIState to switch the
 * button between its connected and disconnected looks. The host must pass activity results through
 * onActivityResult and call unRegisterFBCallback when it is finished with the button.
 */
package me.welretor.ui.user.profilev2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.phone.WebsiteFragmentActivity;

public class FacebookSocialButton extends BaseSocialButton implements FacebookSessionManager.FacebookCallback {

  private FacebookSessionManager mFacebookSM;

  public FacebookSocialButton(Context context) {
    this(context, null);
  }

  public FacebookSocialButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FacebookSocialButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // The manager is created in the constructor, so it exists before setup and before any callback
    // can arrive.
    mFacebookSM = new FacebookSessionManager(context, this);
  }

  @Override
  public String getUserId() {
    return mUser.getFacebookUserId();
  }

  @Override
  public boolean isConnected() {
    return mUser.isOAuthConnectedToFacebook();
  }

  @Override
  public int getDrawableRes() {
    return R.drawable.ic_facebook;
  }

  @Override
  public void disconnectAccount() {
    // Nothing changes unless the user confirms; the negative button passes a null listener and
    // only dismisses the dialog.
    new AlertDialog.Builder(mContext)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(R.string.disconnect_facebook)
      .setMessage(R.string.settings_logout_confirm_message)
      .setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // After the close, the look changes only through updateUIState, which is called when the
          // manager reports READ_PERM_REVOKED.
          mFacebookSM.closeSession(true);
        }
      })
      .setNegativeButton(R.string.settings_logout_confirm_no, null)
      .show();
  }

  @Override
  public void connectAccount() {
    mFacebookSM.openSessionForRead();
  }

  @Override
  public void updateFacebookUserId(String facebookUserId) {
    BaseSocialProvider socialProvider = new BaseSocialProvider() {
      @Override
      public void updateUser(String key, String value, Context context, UpdateUserCallback delegate) {
        super.updateUser(key, value, context, delegate);
      }
    };
    socialProvider.updateUser("FacebookUserId", facebookUserId, mContext, null);
  }

  @Override
  public void updateUIState(FacebookSessionManager.FacebookState facebookState) {
    // Only the two read-permission states change the button; any other state leaves its look and
    // listener as they were.
    if (facebookState == FacebookSessionManager.FacebookState.READ_PERM_GRANTED) {
      setEnabled();
    } else if (facebookState == FacebookSessionManager.FacebookState.READ_PERM_REVOKED) {
      setDisabled();
    }
  }

  /**
   * This releases the manager's hold on this callback, so it should be called when the hosting
   * screen goes away.
   */
  public void unRegisterFBCallback() {
    mFacebookSM.clearFacebookSM();
  }

  /**
   * Forwards activity results to the Facebook session manager.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mFacebookSM.updateSessionData(requestCode, resultCode, data);
  }

  @Override
  public void viewProfile() {
    // The URL is built from mUser and opened in the in-app website screen, passed as the "ARGS"
    // extra.
    String url = Utils.createFacebookProfileUrl(mUser);
    Intent mFbIntent = new Intent(mContext, WebsiteFragmentActivity.class);
    mFbIntent.putExtra("ARGS", url);
    mContext.startActivity(mFbIntent);
  }

  @Override
  public String getNetworkTrackerConstant() {
    return "facebook";
  }
}
