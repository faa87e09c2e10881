/*
 * Holds, for each provider query, the columns to request and, for some queries, named indexes into
 * that array. Readers take values by position, so every index constant must equal its column's
 * place in the array. Each column is written as table.column because several queries join tables
 * that share column names such as image_url, first_name, is_disabled or updated. Fields declared
 * in an interface are implicitly public, static and final, so each array is a single shared
 * instance.
 */
package me.welretor.ui.itemlists;

/**
 * Projections of the provider's queries. The index comments are the positions the readers
 * (cursor constructors, adapters) use, so a column may only be added at the end.
 */
public class UtilCursor {

	/**
	 * Items of any item uri (item/<id>, item/list/<id>, item/filter/<id>, item/ids/..,
	 * item/favorites/item_timing).
	 */
	public interface IItemsQuery {
		/**
		 * 25 columns, 0 to 24. Index 4 (items.name) is the group column that BaseItemsListFragment
		 * returns, and its loaders sort by name.
		 */
		String[] PROJECTION = {
				"items._id", // 0
				"items.id", // 1
				"items.image_url", // 2
				"items.description", // 3
				"items.name", // 4
				"items.list_id", // 5
				"items.start_date", // 6
				"items.end_date", // 7
				"items.location", // 8
				"items.booth_identifier", // 9
				"items.website", // 10
				"items.email", // 11
				"items.phone", // 12
				"items.address", // 13
				"items.latitude", // 14
				"items.longitude", // 15
				"items.average_rating", // 16
				"items.rating_count", // 17
				"items.allow_ratings", // 18
				"items.links", // 19
				"items.display_order", // 20
				"items.updated", // 21
				"items.hashtag", // 22
				"items.metadata", // 23
				"items.subtitle", // 24
		};
	}

	/**
	 * Sessions of the agenda uris (item/agenda/<listId>, item/agenda/ids/..,
	 * item/favorites/item_timing); CalendarContract reads 3, 4, 6, 7 and 8.
	 */
	public interface IAgendaQuery {
		/**
		 * A slimmer item row for agenda views. Its indexes differ from IItemsQuery (name is 3 here
		 * and 4 there), so a cursor built with one projection must not be read with the other's
		 * indexes.
		 */
		String[] PROJECTION = {
				"items._id", // 0
				"items.id", // 1
				"items.list_id", // 2
				"items.name", // 3
				"items.description", // 4
				"items.image_url", // 5
				"items.start_date", // 6
				"items.end_date", // 7
				"items.location", // 8
				"items.subtitle", // 9
				"items.booth_identifier", // 10
				"items.allow_ratings", // 11
		};
		/**
		 * Matches items.name at index 3.
		 */
		int NAME = 3;
	}

	/**
	 * Users of user/<id>, user, user/group/<id>, user/ids/.., user/search/<t>,
	 * user/followed_by/<id>, user/following/<id> and the leaderboards.
	 */
	public interface IUserDetailsQuery {
		/**
		 * Index 0 is the local row id and index 1 the user id; 0 comes first so that cursor
		 * adapters, which require an _id column, can use this projection.
		 */
		String[] PROJECTION = {
				"user._id", // 0
				"user.user_id", // 1
				"user.first_name", // 2
				"user.last_name", // 3
				"user.title", // 4
				"user.company", // 5
				"user.image_url", // 6
				"user.bio", // 7
				"user.email_address", // 8
				"user.phone", // 9
				"user.city", // 10
				"user.facebook_user_id", // 11
				"user.linked_in_id", // 12
				"user.twitter_user_name", // 13
				"user.is_oauth_connected_to_facebook", // 14
				"user.is_oauth_connected_to_twitter", // 15
				"user.is_oauth_connected_to_linkedin", // 16
				"user.wants_message", // 17
				"user.points", // 18
				"user.rank", // 19
				"user.score", // 20
				"user.user_name", // 21
				"user.is_guest", // 22
				"user.is_disabled", // 23
				"user.registration_id", // 24
		};
		/**
		 * Matches user.first_name at index 2.
		 */
		int FIRST_NAME = 2;
	}

	/**
	 * user/mention?search=..: "fullname" is the alias the mention search filters on.
	 */
	public interface IMentionQuery {
		/**
		 * Index 4 is an SQL expression that joins first and last name with a space under the alias
		 * fullname. In SQLite, || with a NULL operand yields NULL, so a user missing either name
		 * gets a null fullname.
		 */
		String[] PROJECTION = {
				"user._id", // 0
				"user.user_id", // 1
				"user.first_name", // 2
				"user.last_name", // 3
				"user.first_name || ' ' || user.last_name AS fullname", // 4
				"user.image_url", // 5
		};
	}

	/**
	 * group, group/not_hardcoded, group/no_your_matches: 1 group id, 2 group name.
	 */
	public interface IGroupsQuery {
		String[] PROJECTION = {
				"group_app._id", // 0
				"group_app.group_id", // 1
				"group_app.group_name", // 2
		};
	}

	/**
	 * hashtag/search/<t>: 1 the tag without "#".
	 */
	public interface IHashtagQuery {
		String[] PROJECTION = {
				"hashtag._id", // 0
				"hashtag.name", // 1
				"hashtag.use_count", // 2
		};
	}

	/**
	 * activity, activity/<id>, activity/activity_group/<id> (activity joined to its source
	 * user). "data" is the activity as JSON.
	 */
	public interface IActivityQuery {
		/**
		 * Columns 7 to 11 come from the joined user row, so a reader gets the source user's name,
		 * picture, title and company without a second query.
		 */
		String[] PROJECTION = {
				"activity._id", // 0
				"activity.activity_id", // 1
				"activity.activity_group_id", // 2
				"activity.source_user_id", // 3
				"activity.type", // 4
				"activity.created", // 5
				"activity.data", // 6
				"user.first_name", // 7
				"user.last_name", // 8
				"user.image_url", // 9
				"user.title", // 10
				"user.company", // 11
		};
	}

	/**
	 * activity_group, activity_group/user/<id>; "updated" is read by name.
	 */
	public interface IActivityGroupsQuery {
		String[] PROJECTION = {
				"activity_group._id", // 0
				"activity_group.activity_group_id", // 1
				"activity_group.grouping_id", // 2
				"activity_group.updated", // 3
				"activity_group.data", // 4
		};
	}

	/**
	 * badge, badge/<id>.
	 */
	public interface IBadgesQuery {
		String[] PROJECTION = {
				"badges._id", // 0
				"badges.badge_id", // 1
				"badges.name", // 2
				"badges.description", // 3
				"badges.image_url", // 4
				"badges.points", // 5
				"badges.disabled_image_url", // 6
		};
	}

	/**
	 * beacon_messages[?beaconMessageMajorId=&beaconMessageMinorId=], beacon_messages/<id>.
	 */
	public interface IBeaconMessagesQuery {
		/**
		 * Indexes 3 and 4 hold the major and minor ids that the optional query parameters match.
		 */
		String[] PROJECTION = {
				"beacon_messages._id", // 0
				"beacon_messages.beacon_message_id", // 1
				"beacon_messages.beacon_id", // 2
				"beacon_messages.major_id", // 3
				"beacon_messages.minor_id", // 4
				"beacon_messages.title", // 5
				"beacon_messages.body", // 6
				"beacon_messages.action_button_link", // 7
				"beacon_messages.type", // 8
				"beacon_messages.seconds_to_trigger", // 9
		};
	}

	/**
	 * file/list/<id>: the order File(Cursor) reads (1 id, 2 name, 3 url, 4 display order, 5
	 * list id).
	 */
	public interface IFileQuery {
		String[] PROJECTION = {
				"file._id", // 0
				"file.file_id", // 1
				"file.file_name", // 2
				"file.file_url", // 3
				"file.file_display_order", // 4
				"file.file_list_id", // 5
		};
	}

	/**
	 * filter/filter_item_count/<groupId>[/search/<t>]: 0 filter name, 1 filter id, 2 the number
	 * of items carrying the filter.
	 */
	public interface IFilterGroupItemCountQuery {
		/**
		 * COUNT(DISTINCT ...) counts an item once even when it carries the filter through more
		 * than one reference row. The query must group by filter to get one count per filter. _id
		 * comes last, at 3, after the three columns that readers use.
		 */
		String[] PROJECTION = {
				"filter.filter_name", // 0
				"filter.filter_id", // 1
				"COUNT(DISTINCT filter_reference.item_id) AS item_count", // 2
				"filter._id", // 3
		};
	}

	/**
	 * filter/list/<listId>: the filters and filter groups of a list.
	 */
	public interface IFilterQuery {
		/**
		 * Rows mix plain filters and filter groups. filter_is_group at index 5 tells them apart,
		 * and ExhibitorTabsFragment treats the value 1 as a group.
		 */
		String[] PROJECTION = {
				"filter._id", // 0
				"filter.filter_id", // 1
				"filter.list_id", // 2
				"filter.filter_group_id", // 3
				"filter.filter_name", // 4
				"filter.filter_is_group", // 5
				"filter.filter_is_selected", // 6
		};
		/**
		 * These four constants must match the array above: 1 filter_id, 4 filter_name, 5
		 * filter_is_group, 6 filter_is_selected.
		 */
		int FILTER_ID = 1;
		int FILTER_NAME = 4;
		int IS_GROUP = 5;
		int IS_SELECTED = 6;
	}

	/**
	 * showup/item/<id>, showup/user/<id>.
	 */
	public interface IShowupQuery {
		/**
		 * Every column comes from the showups table, which holds the user's name, title, company
		 * and picture itself, so this query needs no join to user.
		 */
		String[] PROJECTION = {
				"showups._id", // 0
				"showups.showup_id", // 1
				"showups.user_id", // 2
				"showups.session_id", // 3
				"showups.first_name", // 4
				"showups.last_name", // 5
				"showups.title", // 6
				"showups.company", // 7
				"showups.image_url", // 8
				"showups.updated", // 9
		};
		/**
		 * Matches showups.first_name at index 4.
		 */
		int FIRST_NAME = 4;
	}

	/**
	 * surveys, surveys/global, surveys/<id>, surveys/item/<id> (surveys joined to
	 * survey_reference).
	 */
	public interface ISurveysQuery {
		/**
		 * Indexes 3 to 5 come from the joined survey_reference table and the others from surveys,
		 * so a reader gets a survey and its item link, started and complete values in one row.
		 */
		String[] PROJECTION = {
				"surveys._id", // 0
				"surveys.survey_id", // 1
				"surveys.name", // 2
				"survey_reference.item_id", // 3
				"survey_reference.started", // 4
				"survey_reference.complete", // 5
				"surveys.description", // 6
				"surveys.points", // 7
				"surveys.data", // 8
		};
	}

	/**
	 * survey_questions/survey/<id>.
	 */
	public interface ISurveyQuestionsQuery {
		String[] PROJECTION = {
				"survey_questions._id", // 0
				"survey_questions.question_id", // 1
				"survey_questions.survey_id", // 2
				"survey_questions.question_text", // 3
				"survey_questions.question_type", // 4
				"survey_questions.question_options", // 5
				"survey_questions.display_order", // 6
				"survey_questions.is_required", // 7
				"survey_questions.question_description", // 8
				"survey_questions.min_selections", // 9
				"survey_questions.max_selections", // 10
		};
	}

	/**
	 * item_ratings, item_ratings/item/<id>: the order ItemRating(Cursor) reads (rating 1-7,
	 * item 8-12, user 13-32).
	 */
	public interface IItemRatingsQuery {
		/**
		 * Three tables in one row. Adding a column inside any of the ranges shifts every later
		 * index that ItemRating(Cursor) reads: for example, a new rating column at 8 would move
		 * items.id to 9 and every user column up by one.
		 */
		String[] PROJECTION = {
				"item_ratings._id", // 0
				"item_ratings.comments", // 1
				"item_ratings.updated", // 2
				"item_ratings.is_disabled", // 3
				"item_ratings.item_id", // 4
				"item_ratings.rating", // 5
				"item_ratings.rating_id", // 6
				"item_ratings.user_id", // 7
				"items.id", // 8
				"items.image_url", // 9
				"items.name", // 10
				"items.description", // 11
				"items.list_id", // 12
				"user.first_name", // 13
				"user.last_name", // 14
				"user.is_disabled", // 15
				"user.image_url", // 16
				"user.email_address", // 17
				"user.wants_message", // 18
				"user.title", // 19
				"user.company", // 20
				"user.phone", // 21
				"user.city", // 22
				"user.facebook_user_id", // 23
				"user.twitter_user_name", // 24
				"user.is_oauth_connected_to_facebook", // 25
				"user.is_oauth_connected_to_linkedin", // 26
				"user.is_oauth_connected_to_twitter", // 27
				"user.bio", // 28
				"user.registration_id", // 29
				"user.points", // 30
				"user.rank", // 31
				"user.linked_in_id", // 32
		};
	}

	/**
	 * lead, lead/<id>, lead/temp/<id>, lead/all_expect_unsynced (lead joined to the scanned
	 * user's row): the order Lead(Cursor) reads.
	 */
	public interface ILeadsQuery {
		/**
		 * Indexes 0 to 12 are the lead's own columns, including lead_synced, lead_is_syncing,
		 * lead_try_next_time and lead_retries at 9 to 12. Indexes 13 to 19 come from the joined
		 * scanned user.
		 */
		String[] PROJECTION = {
				"lead._id", // 0
				"lead.lead_id", // 1
				"lead.lead_temp_id", // 2
				"lead.lead_capturer_id", // 3
				"lead.lead_user_id", // 4
				"lead.lead_scanned_data", // 5
				"lead.lead_notes", // 6
				"lead.lead_scanned_at", // 7
				"lead.lead_created", // 8
				"lead.lead_synced", // 9
				"lead.lead_is_syncing", // 10
				"lead.lead_try_next_time", // 11
				"lead.lead_retries", // 12
				"user.user_name", // 13 the lead user's identifier
				"user.first_name", // 14
				"user.last_name", // 15
				"user.title", // 16
				"user.company", // 17
				"user.image_url", // 18
				"user.email_address", // 19
		};
	}
}
