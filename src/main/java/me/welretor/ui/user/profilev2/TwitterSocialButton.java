/*
 * Twitter variant of BaseSocialButton. It reads the Twitter user name and connection state from
 * mUser. Connecting opens WebOAuthActivity in Twitter mode. Disconnecting asks for confirmation,
 * deletes the stored Twitter token and redraws the button from the user that is returned. Viewing
 * the profile opens the Twitter URL in an in-app web page.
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

public class TwitterSocialButton extends BaseSocialButton {

    public TwitterSocialButton(Context context) {
        super(context);
    }

    public TwitterSocialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwitterSocialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getUserId() {
        return mUser.getTwitterUserName();
    }

    @Override
    public boolean isConnected() {
        return mUser.isOAuthConnectedToTwitter();
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.ic_twitter;
    }

    /**
     * Nothing changes until the user confirms, and the negative button only closes the dialog. On
     * confirm, the deleteToken callback replaces mUser, and updateView redraws the button from
     * that new user.
     */
    @Override
    public void disconnectAccount() {
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_twitter)
                .setMessage(R.string.settings_logout_confirm_message)
                .setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        BaseSocialProvider.deleteToken(mContext, OAuthPartner.TWITTER, new UpdateUserCallback() {
                            @Override
                            public void userUpdated(User user) {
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
        // The "MODE" extra selects the Twitter flow in WebOAuthActivity.
        Intent intent = new Intent(mContext, WebOAuthActivity.class);
        intent.putExtra("MODE", WebOAuthActivity.MODE_TWITTER);
        mContext.startActivity(intent);
    }

    @Override
    public void viewProfile() {
        String url = Utils.createTwitterProfileUrl(mUser);
        // The profile URL is passed under "ARGS" for WebsiteFragmentActivity to load.
        Intent mTwitterIntent = new Intent(mContext, WebsiteFragmentActivity.class);
        mTwitterIntent.putExtra("ARGS", url);
        mContext.startActivity(mTwitterIntent);
    }

    /**
     * Identifies this network as "twitter" in tracking.
     */
    @Override
    public String getNetworkTrackerConstant() {
        return "twitter";
    }
}
