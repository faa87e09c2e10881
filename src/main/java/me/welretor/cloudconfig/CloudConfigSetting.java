/*
 * Lists the cloud configuration settings, each tied to the key string that getConfigKey returns.
 */
package me.welretor.cloudconfig;

public enum CloudConfigSetting {

	ENABLE_SEARCH_ALL_USERS("EnableSearchAllUsers"),
	DISABLE_ITEM_ADDITIONS("DisableItemAdditions"),
	PRIVACY_POLICY_URL("PrivacyPolicyURL"),
	SHOW_USER_BADGES("ShowUserBadges"),
	START_APP_URL("StartAppUrl"),
	FAVORITES_ENABLED("FavoritesEnabled"),
	REGISTER_WITH_SOCIAL_NETWORKS("RegisterWithSocialNetworks"),
	REGISTRATION_ENABLED("RegistrationEnabled"),
	ENABLE_PEOPLE_MATCHING("EnablePeopleMatching"),
	EMAIL_INVITE_BODY("EmailInviteBody"),
	EMAIL_INVITE_TITLE("EmailInviteTitle"),
	SOCIAL_NETWORKS("SocialNetworks"),
	SUPPORT_EMAIL("SupportEmail"),
	ENABLE_RATINGS("EnableRatings"),
	ENABLE_MY_AGENDA("EnableMyAgenda"),
	REQUIRED_FIELDS_FOR_REGISTRATION("RequiredFieldsForRegistration"),
	REQUIRED_FIELDS_FOR_SETTINGS("RequiredFieldsForSettings"),
	MESSAGING_ENABLED("MessagingEnabled"),
	SHOW_CHECKIN_LEADERBOARD("ShowCheckInLeaderboard"),
	EXHIBITOR_REQUEST_INFORMATION_ENABLED("ExhibitorRequestInformationEnabled"),
	EXHIBITOR_MESSAGING_ENABLED("ExhibitorMessagingEnabled"),
	BADGE_SCAN_PARSE_EXPRESSION("BadgeScanParseExpression"),
	BADGE_SCAN_PARSE_GROUPS("BadgeScanParseGroups"),
	/**
	 * The constant name and its key differ here and in the next two entries ("UseOldMaps",
	 * "UseMyAgendaAsAgenda", "NewUserProfileEnabled"), so a lookup must use getConfigKey and not
	 * name().
	 */
	USE_OLD_MAP("UseOldMaps"),
	USE_AGENDA_FOR_MYAGENDA("UseMyAgendaAsAgenda"),
	NEW_PROFILE_ENABLED("NewUserProfileEnabled"),
	EXHIBITOR_ADVERTISING_ENABLED("ExhibitorAdvertisingEnabled");

	/**
	 * Fixed once by the constructor for each constant and never changed.
	 */
	private final String configKey;

	private CloudConfigSetting(final String configKey) {
		this.configKey = configKey;
	}

	/**
	 * Returns the key exactly as written in the constant's declaration, in the same case; name()
	 * gives the upper-case Java name instead.
	 */
	public String getConfigKey() {
		return configKey;
	}
}
