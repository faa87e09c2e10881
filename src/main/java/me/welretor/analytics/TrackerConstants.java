/*
 * Defines only public static final String constants, the labels for analytics tracking: event
 * types, session and user actions, checkpoints, screen, card and button impressions, and metadata
 * keys and values, grouped by the block comments. It has no methods and no mutable state, so
 * callers need no set-up and no call order. Most values are the words of the constant's name,
 * lowercased and joined with no separator; the comments below point out where a value departs from
 * that or where two constants share one string. Each value is a compile-time constant, so javac
 * copies it into every class that reads it, and a changed value reaches those classes only once
 * they are recompiled.
 */
package me.welretor.analytics;

/**
 * The annotation asks tools that honor the "unused" token not to warn about constants that nothing
 * references, so a constant with no callers raises no warning.
 */
@SuppressWarnings("unused")
public class TrackerConstants {

    //TYPES
    public static final String STATE = "state";

    //ACTIONS
    public static final String START_SESSION = "startsession";
    /**
     * Example of the usual form: END_SESSION has the words END and SESSION, so its value is
     * "endsession", and START_SESSION above gives "startsession".
     */
    public static final String END_SESSION = "endsession";
    /**
     * Constants whose names end in _BUTTON_USER_ACTION mostly drop the _USER_ACTION part from the
     * value, which then ends in "button", as "cancelpostbutton" here.
     */
    public static final String CANCEL_POST_BUTTON_USER_ACTION = "cancelpostbutton";
    public static final String NEW_POST_BUTTON_USER_ACTION = "newpostbutton";


    //METADATA KEYS
    public static final String NETWORK_METADATA_KEY = "network";
    /**
     * The keys in this block are plain words; two of them, "in" and "out", are only two letters
     * long, so any lookup that matches by string must match them exactly.
     */
    public static final String ACTION_METADATA_KEY = "action";
    public static final String TEXT_METADATA_KEY = "text";
    public static final String STATUS_UPDATE_METADATA_KEY = "statusupdateid";
    public static final String SCANNED_DATA_METADATA_KEY = "scanneddata";
    public static final String IN_METADATA_KEY = "in";
    public static final String OUT_METADATA_KEY = "out";
    public static final String PLUS_METADATA_KEY = "plus";
    /**
     * PROFILE has no _METADATA_KEY suffix in its name, though it sits among the metadata keys;
     * refer to it by the name as written.
     */
    public static final String PROFILE = "profile";
    public static final String EVENTTIME_METADATA_KEY = "eventtime";

    //METADATA VALUES
    public static final String NEW_PROFILE_METADATA_KEY ="newprofile";
    public static final String SESSIONS = "sessions";
    public static final String PROFILE_PICTURE_BUTTON_USER_ACTION = "profilepicturebutton";
    public static final String PROFILE_ABOUT_BUTTON_USER_ACTION = "profileaboutbutton";
    public static final String PROFILE_ACTIVITY_BUTTON_USER_ACTION = "profileactivitybutton";
    public static final String SUBMIT_PROFILE_BUTTON_USER_ACTION = "submitprofilebutton";


    public static final String REFRESH_BUTTON_USER_ACTION = "refreshbutton";
    public static final String NEW_POST = "newpost";
    public static final String SUBMIT_POST_BUTTON_USER_ACTION = "submitpostbutton";

    /**
     * The value is "startsendmessage", with no "button" suffix, and it equals
     * START_SEND_MESSAGE_BUTTON_USER_ACTION further down, so equals() is true between them and
     * Java won't compile both as case labels of one string switch.
     */
    public static final String SEND_MESSAGE_BUTTON_USER_ACTION = "startsendmessage";
    public static final String SUBMIT_SEND_MESSAGE_BUTTON_USER_ACTION = "submitsendmessage";

    public static final String MESSAGE = "message";
    /**
     * The string "type" is also the value of TYPE_METADATA_KEY, so a reader cannot tell from the
     * string which of the two constants produced it.
     */
    public static final String MESSAGE_TYPE = "type";
    public static final String UPLOAD_PHOTO_BUTTON_USER_ACTION = "uploadphotobutton";
    public static final String SURVEYS_TO_COMPLETE = "surveystocomplete";
    public static final String SURVEYS = "surveys";
    public static final String NUM_SURVEYS = "numsurveys";
    /**
     * Shares the string "agenda" with GLOBAL_AGENDA_BOOKMARKS_METADATA; both constants refer to
     * the same interned object, so even == between them is true.
     */
    public static final String AGENDA_METADATA = "agenda";
    public static final String ABOUT = "about";

    /**
     * Shares the string "followers" with the FOLLOWERS constant further down.
     */
    public static final String FOLLOWERS_METADATA_KEY = "followers";
    public static final String FOLLOW_BUTTON_USER_ACTION = "followbutton";
    /**
     * Same value "followbutton" as FOLLOW_BUTTON_USER_ACTION just above, so the two constants
     * can't be told apart once turned into strings.
     */
    public static final String FOLLOW_USER_BUTTON_USER_ACTION = "followbutton";
    public static final String MENTION_BUTTON_USER_ACTION = "mentionbutton";
    public static final String HASHTAG_BUTTON_USER_ACTION = "hashtagbutton";
    public static final String BOOKMARK_BUTTON_USER_ACTION = "bookmarkbutton";
    /**
     * The name lacks the _USER_ACTION suffix, but the value keeps the usual form and ends in
     * "button".
     */
    public static final String  START_COMMENT_BUTTON = "startcommentbutton";
    public static final String SUBMIT_COMMENT_BUTTON_USER_ACTION = "submitcommentbutton";
    public static final String START_SURVEY_BUTTON_USER_ACTION = "startsurveybutton";

    public static final String FOLLOWINGS_METADATA_KEY = "followings";
    public static final String USERID = "userid";
    /**
     * Shares the string "badges" with the BADGES constant further down.
     */
    public static final String BADGES_METADATA_KEY = "badges";
    public static final String SOURCE = "source";
    public static final String TARGET_ID = "targetid";

    public static final String EMPTY_METADATA_KEY = "empty";
    public static final String BADGES_TOTAL_METADATA_KEY = "badgestotal";
    /**
     * Together with BADGES_TOTAL_METADATA_KEY this makes a pair of keys, "badgestotal" and
     * "badgescompleted", that differ only after the shared "badges" prefix.
     */
    public static final String BADGES_COMPLETED_METADATA_KEY = "badgescompleted";

    public static final String GROUPS_METADATA_KEY = "groups";
    public static final String FACEBOOK_METADATA_KEY ="facebook";
    public static final String TWITTER_METADATA_KEY = "twitter";
    public static final String LINKEDIN_METADATA_KEY = "linkedin";

    public static final String LIST = "list";
    public static final String ITEM = "item";
    /**
     * ITEM_METADATA and ITEM both hold "item", so equals() and == both return true between them.
     */
    public static final String ITEM_METADATA = "item";

    public static final String BUTTON_TYPE_METADATA_KEY = "buttontype";

    public static final String LOGOUT_BUTTON_USER_ACTION = "logoutbutton";
    public static final String SIDE_MENU_BUTTON_USER_ACTION = "menubutton";
    public static final String SIDE_MENU_SLIDE_USER_ACTION = "menuslide";
    public static final String SIDE_MENU_CANCEL_USER_ACTION = "menucancel";

    //CHECKPOINTS
    public static final String CHECK_INTO_LIST = "checkintolist";
    /**
     * BEACONS_STATE is the plural "beacons" while BEACON below is the singular "beacon"; a single
     * letter separates the two strings.
     */
    public static final String BEACONS_STATE = "beacons";
    public static final String BEACON = "beacon";
    public static final String BEACON_NOTIFICATION_USER_ACTION = "beaconnotification";
    public static final String BLUETOOTH_MESSAGES = "bluetoothmessages";
    public static final String BLUETOOTH_STATE = "bluetooth";
    public static final String SEAMLESS_LOGIN_SUCCESS_CHECKPOINT = "seamlessloginsuccess";
    public static final String POST_SUCCESS_CHECKPOINT = "postsuccess";
    public static final String SCAN_SUCCESSFUL_CHECKPOINT = "scansuccessful";
    public static final String PROFILE_COMPLETE_CHECKPOINT = "profilecomplete";
    public static final String UPLOAD_PHOTO_CHECKPOINT = "uploadphoto";
    /**
     * The name is spelled SUCESS, and the value includes the word "to", which is not in the name:
     * "addsocialnetworktoprofilesuccess".
     */
    public static final String ADD_SOCIAL_NETWORK_PROFILE_SUCESS_CHECKPOINT = "addsocialnetworktoprofilesuccess";
    public static final String  LINK_EVENT_SUCCESS_CHECKPOINT = "linkeventsuccess";
    public static final String  GLOBAL_LOGIN_SUCCESS_CHECKPOINT = "globalloginsuccess";

    /**
     * The checkpoints "poststart", "postcancel" and "postnothing" share the "post" prefix with
     * POST_SUCCESS_CHECKPOINT above.
     */
    public static final String  POST_START_CHECKPOINT = "poststart";
    public static final String  POST_CANCEL_CHECKPOINT = "postcancel";
    public static final String  POST_NOTHING_CHECKPOINT = "postnothing";

    //IMPRESSION SCREENS
    public static final String SESSION_CHECKIN_BUTTON_USER_ACTION = "checkinbutton";
    public static final String HEADCOUNT_STATE = "headcount";
    /**
     * ON_STATE and OFF_STATE have the bare values "on" and "off", with no "state" word in the
     * string.
     */
    public static final String ON_STATE = "on";
    public static final String OFF_STATE = "off";

    public static final String DIRECTION_METADATA_KEY = "direction";
    /**
     * LOCAL, REMOTE and WEB are bare words with no suffix in either the name or the value.
     */
    public static final String LOCAL = "local";
    public static final String REMOTE = "remote";
    public static final String METADATA = "metadata";
    public static final String WEB = "web";
    public static final String ITEMID_METADATA_KEY = "itemid";

    public static final String ACCOUNT_PICKER ="accountpicker";
    public static final String ACCOUNT_SELECT_BUTTON = "accountselectbutton";
    public static final String ANOTHER_ACCOUNT_BUTTON ="anotheraccountbutton";
    public static final String GLOBAL_SEARCH = "globalsearch";
    public static final String SCAN_LEAD_BUTTON_USER_ACTION = "scanleadbutton";

    public static final String LEADS = "leads";

    /**
     * NETWORK has the same value "network" as NETWORK_METADATA_KEY at the top of the class.
     */
    public static final String NETWORK = "network";
    public static final String IS_FOLLOWING_METADATA_KEY ="isfollowing";
    public static final String GLOBAL_METADATA = "global";

    public static final String INDEX_METADATA_KEY = "index";
    /**
     * The value "viewall" is also held by VIEW_ALL_BUTTON_TYPE, so a string switch can't list both
     * as case labels.
     */
    public static final String VIEW_ALL_METADATA_KEY = "viewall";
    public static final String SUBJECTID_METADATA_KEY = "subjectid";
    public static final String ROWINDEX_METADATA_KEY = "rowindex";
    public static final String TYPE_METADATA_KEY = "type";
    public static final String UNIQUE_ID_METADATA_KEY = "uniqueid";
    public static final String NUM_ROWS_METADATA_KEY = "numrows";
    public static final String PROFILE_PICTURE_IMPRESSION = "profilepicture";
    public static final String SPEAKER_METADATA = "speaker";
    public static final String EXHIBITOR_METADATA = "exhibitor";

    public static final String CHECKIN_CARD_VIEW = "checkin";
    public static final String UPCOMING_SESSION_CARD_VIEW = "upcomingsession";
    public static final String RATINGS_TO_COMPLETE_CARD_VIEW = "ratingstocomplete";
    /**
     * The value "ratesessioncard" does not follow the name, unlike RATINGS_TO_COMPLETE_CARD_VIEW
     * just above, whose value is "ratingstocomplete"; the two are different strings.
     */
    public static final String RATINGS_TO_COMPLETE = "ratesessioncard";
    /**
     * The string "promotedpost" is also the value of PROMOTED_POST_USER_ACTION further down.
     */
    public static final String PROMOTED_POST_CARD_VIEW = "promotedpost";

    public static final String PROFILE_FILLER = "profilefiller";

    //secondary tracker
    public static final String INTERESTS_CARD_IMPRESSION = "interestscard";
    public static final String FOLLOWING_CARD_IMPRESSION = "followingcard";
    public static final String FOLLOWING_BUTTON_USER_ACTION = "followingbutton";
    /**
     * The value uses the singular "followercard", while the name says FOLLOWERS; the other cards
     * in this block use the name's own words, as in "followingcard" and "badgescard".
     */
    public static final String FOLLOWERS_CARD_IMPRESSION = "followercard";
    public static final String FOLLOWER_BUTTON_USER_ACTION = "followerbutton";
    public static final String BADGES_CARD_IMPRESSION = "badgescard";
    public static final String BADGE_BUTTON_USER_ACTION = "badgebutton";

    //leads constants
    public static final String LEAD_TIMELINE = "leadtimeline";
    public static final String ADD_LEAD_NOTE_BUTTON_USER_ACTION = "addleadnotebutton";
    /**
     * The value "submitleadnotebutton" holds the words "lead" and "button", which the name
     * SUBMIT_NOTE_USER_ACTION leaves out.
     */
    public static final String SUBMIT_NOTE_USER_ACTION = "submitleadnotebutton";
    public static final String CANCEL_ADD_NOTE_USER_ACTION = "canceladdleadnotebutton";
    public static final String ADD_EVENT_BUTTON_USER_ACTION = "addeventbutton";
    public static final String ADD_EVENT_METADATA_KEY = "addevent";
    public static final String EDIT_LEAD_NOTE_CARD_USER_ACTION = "editleadnotecardbutton";
    public static final String CONFIRM_REMOVE_ITEM_USER_ACTION = "confirmremoveitem";
    public static final String CANCEL_REMOVE_ITEM_USER_ACTION = "cancelremoveitem";
    public static final String CANCEL_PHOTO_UPLOAD_ACTION_USER_ACTION = "canceluploadphotoaction";
    public static final String CANCEL_PROFILE_PHOTO_ACTION_USER_ACTION = "cancelprofilephotoaction";
    public static final String LEAD_PROFILE_PIC_USER_ACTION = "leadprofilepicbutton";
    public static final String CHANGE_PROFILE_PHOTO_BUTTON_USER_ACTION = "changeprofilephotobutton";
    public static final String EDIT_LEAD_NOTE_BUTTON_USER_ACTION =  "editleadnotebutton";
    public static final String REMOVE_ITEM_BUTTON_USER_ACTION  = "removeitembutton";
    public static final String PROFILE_BUTTON_USER_ACTION = "leadprofilebutton";


    /**
     * The values here keep underscores, "exhibitor_filter_group" and "exhibitor_filter", unlike
     * most values in the class.
     */
    public static final String EXHIBITOR_FILTER_GROUP = "exhibitor_filter_group";
    public static final String SELECT_GROUP = "selectgroup";
    public static final String EXHIBITOR_FILTER = "exhibitor_filter";
    /**
     * Same value "selectgroup" as SELECT_GROUP two lines above.
     */
    public static final String SELECT_GROUP_USER_ACTION = "selectgroup";
    public static final String SELECT_ITEM_CHECKPOINT = "selectitem";
    /**
     * The name ends in BUTTON_USER_ACTION, yet the value ends in "textfield", like the other
     * text-entry constants.
     */
    public static final String ENTER_GLOBAL_SEARCH_TEXT_BUTTON_USER_ACTION = "enterglobalsearchtextfield";
    public static final String HAS_IMAGE = "hasimage";
    public static final String SUBMIT_GLOBAL_SEARCH_USER_ACTION = "submitglobalsearch";
    public static final String DESELECT_ACTION = "deselect";
    public static final String SELECT_ACTION = "select";
    public static final String GLOBAL_POLL_CARD_VIEW = "globalpollcard";
    public static final String POLL = "poll";
    public static final String POLL_ID = "pollid";

    public static final String RESET_PASSWORD_BUTTON_USER_ACTION = "resetpasswordbutton";
    public static final String GLOBAL_LOGIN_START_CHECKPOINT= "globalloginstart";
    public static final String SUBMIT_RESET_PASSWORD_BUTTON_USER_ACTION = "submitresetpasswordbutton";
    /**
     * The name ends in USE_ACTION rather than USER_ACTION, and the value adds the word "password",
     * which the name leaves out; refer to the constant by the name as written.
     */
    public static final String CANCEL_RESET_BUTTON_USE_ACTION = "cancelresetpasswordbutton";

    public static final String EDIT_PROFILE_BUTTON_USER_ACTION = "editprofilebutton";

    public static final String SCHEDULED = "scheduled";
    public static final String CANCELED = "canceled";


    public static final String TAP_NOTIFICATIONS_CHICKLET = "notificationsbutton";
    /**
     * Same value "notificationsbutton" as TAP_NOTIFICATIONS_CHICKLET on the line above.
     */
    public static final String NOTIFICATIONS_BUTTON_USER_ACTION = "notificationsbutton";
    public static final String NOTIFICATIONS_CLEAR_ALL_USER_ACTION = "notificationsclearallbutton";
    public static final String MESSAGE_ID = "messageid";
    public static final String ACTIVITIES = "activities";
    public static final String ACTIVITY = "activity";
    public static final String ACTIVITY_ID = "activityid";
    public static final String USERS_TOTAL_METADATA_KEY = "userstotal";

    public static final String EVENT_PICKER = "eventpicker";
    public static final String EVENT_SELECT_BUTTON_USER_ACTION = "eventselectbutton";
    public static final String ENTER_EMAIL_TEXT_FIELD_USER_ACTION = "enteremailtextfield";
    public static final String ENTER_COMPANY_TEXT_FIELD_USER_ACTION = "entercompanytextfield";
    public static final String ENTER_LAST_NAME_TEXT_FIELD_USER_ACTION = "enterlastnametextfield";
    public static final String ENTER_FIRST_NAME_TEXT_FIELD_USER_ACTION = "enterfirstnametextfield";
    public static final String UPCOMING_SESSION_BUTTON_USER_ACTION = "upcomingsessionbutton";
    public static final String RATINGS_TO_COMPLETE_BUTTON_USER_ACTION = "ratebutton";
    public static final String NOTIFICATION_BELL_IMPRESSION = "notificationbell";
    public static final String OPTIONS_BUTTON_USER_ACTION = "optionsbutton";
    /**
     * The values "supportoption" and "switcheventoption" carry neither "button" nor the full
     * name's words.
     */
    public static final String SUPPORT_OPTIONS_BUTTON_USER_ACTION = "supportoption";
    public static final String SWITCH_EVENTS_OPTION_BUTTON_USER_ACTION = "switcheventoption";
    public static final String EMAIL_SUPPORT_USER_ACTION = "emailsupport";
    public static final String PRIVACY_POLICY_USER_ACTION = "privacypolicy";
    public static final String PRIVATE_MESSAGING_ENABLED_USER_ACTION = "allowprivatemessagingbutton";
    public static final String FILE_LIST_METADATA = "file";
    /**
     * Shares "agenda" with AGENDA_METADATA; the words BOOKMARKS and GLOBAL in the name don't
     * appear in the string.
     */
    public static final String GLOBAL_AGENDA_BOOKMARKS_METADATA = "agenda";
    public static final String SUBMIT_EMAIL_BUTTON_USER_ACTION = "submitemailbutton";
    public static final String POLLS = "polls";
    public static final String TOGGLED_TO_METADATA_KEY = "toggledto";

    public static final String BOOKMARKS = "bookmarks";
    public static final String FOLLOWING = "following";
    public static final String FOLLOWERS = "followers";
    public static final String USER_GROUP = "usergroups";
    public static final String SELECT_LIST_BUTTON_USER_ACTION = "selectlistbutton";
    public static final String USERS = "users";
    public static final String NOTIFICATIONS = "notifications";
    public static final String CROP = "crop";

    public static final String CONFIRM_REMOVE_PHOTO_USER_ACTION = "confirmremovephoto";
    public static final String CANCEL_REMOVE_PHOTO_USER_ACTION = "cancelremovephoto";
    public static final String REMOVE_PHOTO_USER_ACTION = "removephotobutton";
    /**
     * Same string "promotedpost" as PROMOTED_POST_CARD_VIEW, although one is grouped with card
     * views and this one with user actions.
     */
    public static final String PROMOTED_POST_USER_ACTION = "promotedpost";
    public static final String BADGES = "badges";

    //mobile query
    public static final String CURRENT_RATING = "rating";

    public static final String HASHTAG = "hashtag";
    public static final String HASHTAG_FEED = "hashtagfeed";

    public static final String LIKE_BUTTON = "likebutton";
    public static final String PHOTOFEED = "photofeed";
    public static final String PROFILE_SOCIAL_NETWORK_BUTTON_IMPRESSION = "profilesocialnetworkbutton";
    public static final String SOCIAL_NETWORK_BUTTON_USER_ACTION = "socialnetworkbutton";
    public static final String LEADERBOARD = "leaderboard";

    //secondary tracker
    public static final String SURVEY_QUESTIONS = "survey_question";
    public static final String SURVEY_QUESTION_ID_METADATA_KEY = "surveyquestionid";

    //New Analytics Constants
    public static final String VIEW_METADATA_KEY = "view";
    public static final String IDENTIFIER = "identifier";
    public static final String DEFAULT_BUTTON_TYPE = "default";
    public static final String KEYBOARD_BUTTON_TYPE = "keyboard";
    /**
     * Shares "viewall" with VIEW_ALL_METADATA_KEY.
     */
    public static final String VIEW_ALL_BUTTON_TYPE = "viewall";

    //exhibitor constants
    public static final String ADD_ITEM_BUTTON_USER_ACTION = "additembutton";
    public static final String LIST_TYPE = "listtype";
    public static final String SELECT_ITEM_BUTTON_USER_ACTION = "selectitembutton";

    //mobilequery - Buttons
    public static final String ITEM_CLICK_BUTTON_USER_ACTION = "itembutton";
    public static final String PROFILE_NETWORK_BUTTON_USER_ACTION = "profilenetworkbutton";

    //mobilequery- list-group
    public static final String LIST_GROUP = "listgroup";
    public static final String LISTID_METADATA_KEY = "listid";
    public static final String GROUP_ID_METADATA_KEY = "groupid";

    //mobilequery-searchbar
    public static final String ENTER_LIST_SEARCH_TEXT_BUTTON_USER_ACTION = "enterlistsearchtextfield";
    public static final String SUBMIT_LIST_SEARCH_USER_ACTION = "submitlistsearch";
    public static final String MAP = "map";


    //MOBILE QUERY ATTENDEE SEARCH MAP
    public static final String ENTER_MAPS_SEARCH_TEXT_BUTTON_USER_ACTION = "entermapsearchtextfield";
    public static final String SUBMIT_MAP_SEARCH_USER_ACTION = "submitmapsearch";

    /**
     * "profilebutton" is a different string from PROFILE_BUTTON_USER_ACTION, whose value is
     * "leadprofilebutton", even though that name is shorter.
     */
    public static final String TAP_PROFILE_BUTTON = "profilebutton";
    public static final String SETTING_BUTTON = "settingbutton";
    public static final String SETTINGS = "settings";
    public static final String SETTINGS_OPTIONS_BUTTON_USER_ACTION = "settingsoption";
    public static final String ENTER_PASSWORD_TEXT_FIELD_USER_ACTION = "enterpasswordtextfield";
    public static final String SUBMIT_PASSWORD_BUTTON_USER_ACTION ="submitpasswordbutton";


    //NEW CONTROLLER CONSTANTS
    public static final String START_POLL_BUTTON_USER_ACTION = "startpollbutton";
    public static final String SUBMIT_POLL_USER_ACTION = "submitpollbutton";
    public static final String VIEW_POLL_RESULTS_USER_ACTION = "viewpollresultsbutton";

    /**
     * RATING and CURRENT_RATING both hold "rating", so code matching on the string treats them as
     * one label.
     */
    public static final String RATING = "rating";

    //Surveys
    public static final String SURVEYID_METADATA_KEY = "surveyid";
    public static final String SURVEY = "survey";

    //New survey constants
    public static final String SURVEY_TO_COMPLETE_BUTTON_USER_ACTION = "surveystocompletebutton";
    public static final String SURVEY_SELECT_BUTTON_USER_ACTION = "surveyselectbutton";
    /**
     * Equal to SEND_MESSAGE_BUTTON_USER_ACTION; both yield "startsendmessage".
     */
    public static final String START_SEND_MESSAGE_BUTTON_USER_ACTION = "startsendmessage";

    public static final String TOGGLE_SURVEY_RESPONSE_CHOICE_BUTTON_USER_ACTION = "togglesurveyresponsechoice";

    public static final String ENTER_SURVEY_RESPONSE_TEXT_FIELD_BUTTON_USER_ACTION = "entersurveyresponsetextfield";
    public static final String ENTER_POST_TEXT_FIELD_BUTTON_USER_ACTION = "enterposttextfield";
    /**
     * The name is spelled TILTLE, while the value spells "entertitletextfield".
     */
    public static final String ENTER_TILTLE_TEXT_FIELD_USER_ACTION = "entertitletextfield";
    /**
     * ENTER_PASSWORD is "enterpassword", a different string from
     * ENTER_PASSWORD_TEXT_FIELD_USER_ACTION's "enterpasswordtextfield"; ENTER_MAIL below likewise
     * gives "enteremail", with the word "email".
     */
    public static final String ENTER_PASSWORD = "enterpassword";
    public static final String ENTER_MAIL = "enteremail";
    public static final String  SURVEY_RESPONSE_ID = "surveyresponseid";

    /**
     * The last survey action; its value, "submitsurveyresponsebutton", follows the usual form.
     */
    public static final String SUBMIT_SURVEY_RESPONSE_BUTTON_USER_ACTION = "submitsurveyresponsebutton";
}
