/*
 * Profile header showing a user's picture, name, title, company, three social buttons and one
 * action button, drawn on the app's primary color. Construction injects dependencies, inflates the
 * layout and binds the child views. setUser must be called before the view holds any data, because
 * updateViews reads mUser without null checks. The action button is Edit profile for the signed-in
 * user, Send message when messaging is enabled for the app and allowed by the user, and hidden
 * otherwise. A sent message is queued as a MailUserJob, and the Facebook button needs the host to
 * forward onActivityResult and unRegisterFBCallback.
 */
package me.welretor.ui.user.profilev2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.ProfileFillerActivity;
import me.welretor.R;
import me.welretor.action.TextCollector;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.User;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MailUserJob;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class ProfileHeroShotView extends LinearLayout {
  @InjectView(R.id.hero_shot_img)
  CircularPersonView mUserImg;
  @InjectView(R.id.hero_shot_name)
  TextView mName;
  @InjectView(R.id.hero_shot_title)
  TextView mTitle;
  @InjectView(R.id.hero_shot_company)
  TextView mCompany;
  @InjectView(R.id.hero_shot_twitter)
  TwitterSocialButton mTwitter;
  @InjectView(R.id.hero_shot_linkedin)
  LinkedinSocialButton mLinkedin;
  @InjectView(R.id.hero_shot_facebook)
  FacebookSocialButton mFacebook;
  @InjectView(R.id.hero_shot_button)
  ColoredButton mButton;
  /**
   * Because inflate is called with this as its root, this field ends up pointing at this view
   * itself.
   */
  protected View mRootView;
  /**
   * This is filled by the application injector in init and is used only to queue message jobs.
   */
  @Inject
  ApiJobManager mApiJobManager;
  private User mUser;
  private Context mContext;
  /**
   * The top padding is in dp; it is converted to pixels in init and also used by
   * isHeroShotImageVisible through getPaddingTop.
   */
  public static final int PADDING_TOP = 24;

  public ProfileHeroShotView(Context context) {
    this(context, null);
  }

  public ProfileHeroShotView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProfileHeroShotView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    // Injection runs first so that mApiJobManager is set on every instance before any click can
    // mail a user.
    WelreTorApplication.getInstance().inject(this);
    mContext = context;
    mRootView = inflate(mContext, R.layout.profile_view_hero_shot, this);
    // Binding has to follow inflation, because the annotated fields are looked up by id inside the
    // inflated layout.
    ButterKnife.inject(this);
    setOrientation(VERTICAL);
    setPadding(0, UIUtils.convertDPtoPX(PADDING_TOP, mContext), 0, 0);
  }

  /**
   * There is no null check; passing null makes updateViews fail on its first use of mUser.
   */
  public void setUser(User user) {
    mUser = user;
    updateViews();
  }

  protected void updateViews() {
    // Colors are read again on each setUser, so a change in the primary color is picked up on the
    // next redraw.
    mRootView.setBackgroundColor(UIUtils.getPrimaryColor(mContext));

    mUserImg.setData(mUser);
    // The action button is set up early, right after the picture gets its data.
    setupActionButton();

    mUserImg.updateTextCircleBackgroundColor(UIUtils.getDarkerPrimaryColor(mContext, 0.7f));

    // A new listener on each setUser replaces the old one, so clicks always use the current mUser.
    mUserImg.setOnClickListener(new View.OnClickListener() {
      @Override
      @TargetApi(VERSION_CODES.LOLLIPOP)
      public void onClick(View view) {
        // A blank URL or the no-face placeholder image does nothing on tap and sends no metric.
        if (StringUtils.isNotBlank(mUser.getImageUrl()) && !Utils.isUrlNoFaceImage(mUser.getImageUrl())) {
          Intent intent = FullProfileImageFragmentActivity.createIntent(mContext, mUser.getImageUrl());

          if (Utils.isLollipopOrHigher()) {
            // The shared-element transition casts mContext to Activity, so on Lollipop and above
            // this view has to be created with an Activity context.
            ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation((Activity) mContext, mUserImg, mContext.getString(R.string.profile_image_transition));
            mContext.startActivity(intent, options.toBundle());
          } else {
            mContext.startActivity(intent);
          }
          trackProfileImageAction();
        }
      }
    });

    // This impression is sent for any non-blank URL, including the no-face image that the click
    // handler ignores.
    if (StringUtils.isNotBlank(mUser.getImageUrl())) {
      trackUserImageImpression();
    }

    mName.setText(mUser.getName());
    // Blank titles and companies are hidden rather than shown empty, so a user with no title moves
    // the company text up.
    if (StringUtils.isNotBlank(mUser.getTitle())) {
      mTitle.setVisibility(View.VISIBLE);
      mTitle.setText(mUser.getTitle());
    } else {
      mTitle.setVisibility(View.GONE);
    }
    if (StringUtils.isNotBlank(mUser.getCompany())) {
      mCompany.setVisibility(View.VISIBLE);
      mCompany.setText(mUser.getCompany());
    } else {
      mCompany.setVisibility(View.GONE);
    }

    // All three buttons share the "profile" tracking name, and each one decides its own visibility
    // inside setup.
    mTwitter.setup(mUser, "profile");
    mLinkedin.setup(mUser, "profile");
    mFacebook.setup(mUser, "profile");
  }

  /**
   * These override the look that setup chose, as can be seen from the shown code; the next setUser
   * recomputes it from the user.
   */
  public void setTwitterButtonEnabled(boolean enabled) {
    if (enabled) {
      mTwitter.setEnabled();
    } else {
      mTwitter.setDisabled();
    }
  }

  public void setLinkedinButtonEnabled(boolean enabled) {
    if (enabled) {
      mLinkedin.setEnabled();
    } else {
      mLinkedin.setDisabled();
    }
  }

  public void setFacebookButtonEnabled(boolean enabled) {
    if (enabled) {
      mFacebook.setEnabled();
    } else {
      mFacebook.setDisabled();
    }
  }

  private void setupActionButton() {
    // The button is made visible first because the last branch may have hidden it on an earlier
    // user.
    mButton.setVisibility(VISIBLE);
    mButton.setFontFamily("sans-serif-light");
    mButton.setTextSize(16);

    // The own-profile check comes first, so the signed-in user never gets Send message, even when
    // messaging is allowed.
    if (Utils.isCurrentUser(mUser, mContext)) {
      mButton.setData(mContext.getString(R.string.edit_profile), UIUtils.getDarkerPrimaryColor(mContext, 0.7f), new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent editProfileIntent = ProfileFillerActivity.createIntent(mContext);
          mContext.startActivity(editProfileIntent);

          trackEditProfileAction();
        }
      });
      mButton.setDrawableLeft(R.drawable.ic_edit_profile);

    } else if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.MESSAGING_ENABLED) && mUser.isAllowMessaging()) {
      mButton.setData(mContext.getString(R.string.send_message), UIUtils.getDarkerPrimaryColor(mContext, 0.7f), new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // "startsendmessage" is tracked when the dialog opens, and "submitsendmessage" is
          // tracked only when text is collected, before the job is queued.
          new TextCollector(mContext) {
            @Override
            protected void onTextCollected(String shoutMessage) {
              super.onTextCollected(shoutMessage);
              trackSendPrivateMessage();
              mailUser(shoutMessage);
            }
          }
              .show(R.string.profile_mail_shouter_title, R.string.profile_mail_shouter_done,
                  R.string.profile_mail_shouter_cancel);
          trackSendMessageAction();
        }
      });
      mButton.setDrawableLeft(R.drawable.ic_send_message);

    } else {
      mButton.setVisibility(GONE);
    }
  }

  private void mailUser(String mailMessage) {
    // The job is queued in the background with the profile user's id; its result is not observed
    // here.
    mApiJobManager.addJobInBackground(new MailUserJob(mUser.getUserId(), mailMessage));
  }

  public boolean isHeroShotImageVisible() {
    // This is true before layout, while the height is 0, and otherwise while the Y position is
    // below image height plus top padding. With a 200px image and 60px padding, a Y of 250 counts
    // as visible and a Y of 280 does not.
    return mUserImg.getHeight() == 0 || (getY() < mUserImg.getHeight() + getPaddingTop());
  }

  /**
   * Both of these only pass through to the Facebook button, so the host must call them on this
   * header for that button's session to work.
   */
  public void unRegisterFBCallback() {
    mFacebook.unRegisterFBCallback();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mFacebook.onActivityResult(requestCode, resultCode, data);
  }

  private void trackUserImageImpression() {
    Metric.Builder.create()
        .setMetricType(Metric.METRIC_TYPE_IMPRESSION)
        .setIdentifier("profilepicture")
        .addMetadata("userid", mUser.getUserId())
        .addMetadata("view", "profile")
        .track();
  }

  private void trackProfileImageAction() {
    Metric.Builder.create()
        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
        .setIdentifier("profilepicturebutton")
        .addMetadata("userid", mUser.getUserId())
        .addMetadata("view", "profile")
        .track();
  }

  private void trackEditProfileAction() {
    Metric.Builder.create()
        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
        .setIdentifier("editprofilebutton")
        .addMetadata("userid", mUser.getUserId())
        .addMetadata("view", "profile")
        .track();
  }

  private void trackSendMessageAction() {
    Metric.Builder.create()
        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
        .setIdentifier("startsendmessage")
        .addMetadata("userid", mUser.getUserId())
        .addMetadata("view", "profile")
        .track();
  }

  private void trackSendPrivateMessage() {
    Metric.Builder.create()
        .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
        .setIdentifier("submitsendmessage")
        .addMetadata("userid", mUser.getUserId())
        .addMetadata("view", "profile")
        .track();
  }
}
