/*
 * Image button that shows one social network on a user profile, with subclasses supplying the
 * network's user id, connection flag, icon, actions and tracking name. setup stores the user and a
 * tracking view name, sets the icon, and then updateView hides the button or picks a branch. On
 * the signed-in user's own profile, the button's opacity shows the connection state and a tap
 * disconnects or connects the account. On another user's profile, a tap opens that user's network
 * profile. Impressions, taps and connect attempts are reported through Metric.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseSocialButton extends ImageButton {
  protected User mUser;
  protected Context mContext;
  private String mViewTrackerConstant;

  public BaseSocialButton(Context context) {
    this(context, null);
  }

  public BaseSocialButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseSocialButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
  }

  /**
   * Initialize widgets and listeners
   */
  public void setup(User user, String viewTrackerConstant) {
    mUser = user;
    mViewTrackerConstant = viewTrackerConstant;
    // The icon must be set before updateView, which may hide the button but never changes the
    // icon.
    setImageResource(getDrawableRes());
    updateView();
  }

  protected void updateView() {
    // A null user or the cloud setting below hides the button, and the setting decides for every
    // network subclass, not only Facebook.
    if (mUser != null && socialNetworksEnabled()) {
      if (Utils.isCurrentUser(mUser, mContext)) {
        currentUserSetup();
      } else {
        otherUserSetup();
      }
    } else {
      setVisibility(GONE);
    }
  }

  private boolean socialNetworksEnabled() {
    // The button shows only when the SOCIAL_NETWORKS setting contains "FacebookPlugin".
    return CloudConfigFileManager.getSetting(mContext, CloudConfigSetting.SOCIAL_NETWORKS)
      .contains("FacebookPlugin");
  }

  private void currentUserSetup() {
    // If Utils.checkAndHandleGuestMode returns true, the button is hidden and no listener is set.
    if (Utils.checkAndHandleGuestMode(mContext)) {
      setVisibility(GONE);
    } else if (isConnected()) {
      setEnabled();
    } else {
      setDisabled();
    }
  }

  private void otherUserSetup() {
    // A blank network id, such as null, "" or "  ", means the other user has no linked account, so
    // there is nothing to open.
    if (StringUtils.isNotBlank(getUserId())) {
      setEnabled();
      trackSocialButtonImpression();
      // This listener has to come after setEnabled, because setEnabled installs a disconnect
      // listener that this one replaces.
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          viewProfile();
          trackSocialButtonTap();
        }
      });
    } else {
      setVisibility(GONE);
    }
  }

  /**
   * Full opacity marks a connected account, and a tap then asks to disconnect it. These are public
   * so that ProfileHeroShotView and session callbacks can force the state; the next setup
   * recomputes it.
   */
  public void setEnabled() {
    setAlpha(1f);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        disconnectAccount();
      }
    });
  }

  /**
   * Half opacity marks a disconnected account. The add metric is sent right after connectAccount
   * returns, not after any connection finishes.
   */
  public void setDisabled() {
    setAlpha(.5f);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        connectAccount();
        trackAddSocialNetwork();
      }
    });
  }

  private void trackAddSocialNetwork() {
    Metric.Builder.create()
      .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
      .addMetadata("view", mViewTrackerConstant)
      .addMetadata("network", getNetworkTrackerConstant())
      .setIdentifier("addsocialnetworktoprofilesuccess")
      .track();
  }

  private void trackSocialButtonImpression() {
    Metric.Builder.create()
      .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
      .addMetadata("view", mViewTrackerConstant)
      .addMetadata("network", getNetworkTrackerConstant())
      .setIdentifier("profilesocialnetworkbutton")
      .track();
  }

  private void trackSocialButtonTap() {
    // The tap metric carries the app user id from mUser.getUserId(), not the network id from
    // getUserId().
    Metric.Builder.create()
      .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
      .addMetadata("view", mViewTrackerConstant)
      .addMetadata("network", getNetworkTrackerConstant())
      .addMetadata("userid", mUser.getUserId())
      .setIdentifier("socialnetworkbutton")
      .track();
  }

  /**
   * This is the profile user's id on the network; when it is blank, the button is hidden on other
   * users' profiles.
   */
  public abstract String getUserId();

  public abstract boolean isConnected();

  public abstract int getDrawableRes();

  public abstract void disconnectAccount();

  public abstract void connectAccount();

  public abstract void viewProfile();

  public abstract String getNetworkTrackerConstant();
}
