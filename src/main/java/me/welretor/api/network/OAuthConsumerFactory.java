/*
 * Builds a signpost OAuth consumer keyed by the bundle id and secret, then adds a user token
 * chosen by the signing method. Token values are read from StateManager on each create() call, so
 * each consumer reflects the login state at that moment.
 */
package me.welretor.api.network;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.SigningMethod;
import me.welretor.api.model.GlobalUser;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

/**
 * Helper class that constructs OAuthConsumers based on the SigningMethod
 */
public class OAuthConsumerFactory {

  private SigningMethod mSigningMethod;
  private String mBundleId;
  private String mBundleSecrete;

  public OAuthConsumerFactory(SigningMethod signingMethod, String bundleId, String bundleSecrete) {
    mSigningMethod = signingMethod;
    mBundleId = bundleId;
    mBundleSecrete = bundleSecrete;
  }

  public OAuthConsumer create() {
    OAuthConsumer consumer = new DefaultOAuthConsumer(
        mBundleId,
        mBundleSecrete);

    String oauthToken = null;
    String secret = null;
    switch (mSigningMethod) {

      // The token is set only when a user id is stored, even if the password token is null.
      // Otherwise the consumer signs with the bundle credentials alone.
      case USER_PASSWORD_TOKEN:
        oauthToken = StateManager.getUserId(WelreTorApplication.getInstance());
        secret = StateManager.getPasswordToken(WelreTorApplication.getInstance());
        if (oauthToken != null) {
          consumer.setTokenWithSecret(oauthToken, secret);
        }
        break;
      case GLOBAL_USER_PASSWORD_TOKEN:
        GlobalUser globalUser = StateManager.getGlobalUser(WelreTorApplication.getInstance());
        if (globalUser != null) {
          consumer.setTokenWithSecret(globalUser.getId(), globalUser.getPasswordToken());
        }
        break;
      // Any other signing method leaves the consumer without a token.
      default:
    }
    return consumer;
  }

}
