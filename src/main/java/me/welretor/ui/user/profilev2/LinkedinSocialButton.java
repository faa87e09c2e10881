/*
 * LinkedIn version of the profile social button, which reads the LinkedIn id and connection flag
 * from the User. Connecting starts WebOAuthActivity in LinkedIn mode. Disconnecting asks for
 * confirmation, deletes the LinkedIn token through BaseSocialProvider and redraws from the user
 * that call returns. Viewing another user's profile opens their LinkedIn URL in the in-app website
 * screen.
 */
package me.welretor.ui.user.profilev2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.WebOAuthActivity;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.image.Utils;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.phone.WebsiteFragmentActivity;

public class LinkedinSocialButton extends BaseSocialButton {

    public LinkedinSocialButton(Context context) {
        this(context, null);
    }

    public LinkedinSocialButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedinSocialButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getUserId() {
      return mUser.getLinkedInId();
    }

    @Override
    public boolean isConnected() {
      return mUser.isOAuthConnectedToLinkedIn();
    }

    @Override
    public int getDrawableRes() {
      return R.drawable.ic_linkedin;
    }

    @Override
    public void disconnectAccount() {
      new AlertDialog.Builder(mContext)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setTitle(R.string.disconnect_linkedin)
          .setMessage(R.string.settings_logout_confirm_message)
          .setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The token is deleted only after the user confirms in the dialog.
              BaseSocialProvider.deleteToken(mContext, OAuthPartner.LINKEDIN, new UpdateUserCallback() {
                @Override
                public void userUpdated(User user) {
                  // The returned user replaces mUser before updateView runs, so the button's
                  // opacity and listener follow the new connection flag rather than the old one.
                  mUser = user;
                  updateView();
                }
              });
            }
          })
          .setNegativeButton(R.string.settings_logout_confirm_no, null)
          .show();
    }

    @Override
    public void connectAccount() {
      // Unlike the Facebook button, there is no callback here; any refresh depends on the next
      // setup call or on ProfileHeroShotView.setLinkedinButtonEnabled.
      Intent intent = new Intent(mContext, WebOAuthActivity.class);
      // The button is not refreshed here after the connection finishes.
      intent.putExtra("MODE", WebOAuthActivity.MODE_LINKEDIN);
      mContext.startActivity(intent);
    }

    @Override
    public void viewProfile() {
      // The same "ARGS" extra and website screen are used as in the Facebook button; only the URL
      // builder differs.
      String url = Utils.createLinkedInProfileUrl(mUser);
      Intent intent = new Intent(mContext, WebsiteFragmentActivity.class);
      intent.putExtra("ARGS", url);
      mContext.startActivity(intent);
    }

    @Override
    public String getNetworkTrackerConstant() {
      return "linkedin";
    }
}
