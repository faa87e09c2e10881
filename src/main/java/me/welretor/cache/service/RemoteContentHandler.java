/*
 * Converts API model objects into batches of ContentProviderOperation inserts and deletes for the
 * app's tables; nothing is applied here. Each method builds a new list, and the list variants join
 * per-item batches in input order, so each item's operations stay together. The activity feed path
 * is nested: parseActivityFeedGroup adds a group row, then calls parseActivityFeed, which stamps
 * the group id on every item and calls parseActivityFeedItem. One static Gson that keeps nulls and
 * uses upper camel case field names is handed to ActivityFeedItem for its content values.
 */
package me.welretor.cache.service;

import android.content.ContentProviderOperation;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.api.model.BeaconMessage;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.activityfeed.ActivityType;
import me.welretor.api.model.v2.Booth;
import me.welretor.api.model.v2.ItemRating;
import me.welretor.api.model.v2.Lead;
import me.welretor.api.model.v2.Poll;
import me.welretor.api.model.v2.Showup;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroup;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserTable;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class RemoteContentHandler {

    /**
     * Built once in the static initializer and shared by all instances; it is only passed to
     * ActivityFeedItem.getContentValues.
     */
    private static Gson gson;

    static {

        gson = new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create();
    }

    private static final String TAG = LogUtils.getTag(RemoteContentHandler.class);


    /**
     * Adds the source user's row first, then the activity row. Any exception is reported and
     * logged but swallowed, so the result holds only the operations added before the failure and
     * may be empty.
     */
    public List<ContentProviderOperation> parseActivityFeedItem(ActivityFeedItem activityFeedItem) throws IOException {

        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        try {
            if (activityFeedItem.getSource() != null) {
                batch.add(ContentProviderOperation.newInsert(UserTable.buildGetByUserId(activityFeedItem.getSource().getId()))
                        .withValues(User.getContentValuesForUser(activityFeedItem.getSource(), false))
                        .build());
            }

            // An item without a group id becomes its own group: activity id 42 with a null group
            // id gets group id 42. This changes the caller's object.
            if (activityFeedItem.getActivityGroupId() == null) {
                activityFeedItem.setActivityGroupId(activityFeedItem.getActivityId());
            }

            batch.add(ContentProviderOperation.newInsert(ActivityTable.CONTENT_URI)
                    .withValues(activityFeedItem.getContentValues(gson))
                    .build());
        } catch (Exception e) {
            CrashReportUtils.reportException(e);
            DDLog.e(TAG, e.getMessage(), e);
        }
        return batch;
    }

    /**
     * Overwrites every item's group id, even one already set. The null fallback in
     * parseActivityFeedItem therefore applies only when activityGroupId itself is null.
     */
    public List<ContentProviderOperation> parseActivityFeed(List<ActivityFeedItem> activityFeed, String activityGroupId) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (ActivityFeedItem activity : activityFeed) {
            activity.setActivityGroupId(activityGroupId);
            batch.addAll(parseActivityFeedItem(activity));
        }
        return batch;
    }

    public List<ContentProviderOperation> parseActivityFeedGroup(List<ActivityFeedGroup> activityFeedGroup, Date modifiedBefore, String groupingId) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        // With a blank groupingId and no modifiedBefore date, both activity tables are cleared
        // before any insert, so the batch replaces their contents. If either is set, rows are only
        // added.
        if (StringUtils.isBlank(groupingId) && modifiedBefore == null) {
            batch.add(ContentProviderOperation.newDelete(ActivityGroupTable.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(ActivityTable.CONTENT_URI).build());
        }
        for (ActivityFeedGroup group : activityFeedGroup) {
            // group.getActivities() must be non-null here, because isEmpty is called before
            // shouldSkipActivityGroup. Only the first activity decides the skip: disabled, or of
            // type UNKNOWN.
            if (group.getActivities().isEmpty() || group.getActivities().get(0).isDisabled() || shouldSkipActivityGroup(group)) {
                continue;
            }
            batch.add(ContentProviderOperation.newInsert(ActivityGroupTable.buildbyActivityGroupId(group.getActivityGroupId()))
                    .withValues(group.getContentValues(groupingId))
                    .build());


            // Items take the group's own id, or groupingId when that id is blank. The group row's
            // URI always uses the group's own id.
            String groupId = group.getActivityGroupId();
            if (StringUtils.isBlank(groupId)) {
                groupId = groupingId;
            }
            batch.addAll(parseActivityFeed(group.getActivities(), groupId));
        }
        return batch;
    }

    /**
     * Returns false for a null or empty activity list; otherwise it checks only the first
     * activity's type.
     */
    protected boolean shouldSkipActivityGroup(ActivityFeedGroup group) {
        return (group.getActivities() != null && !group.getActivities().isEmpty()) ? group.getActivities().get(0).getType() == ActivityType.UNKNOWN : false;
    }

    /**
     * A disabled user yields only a delete of its row. Any other user gets its own rows first,
     * then at most one connection row; isUserFollowedBy wins when both flags are true.
     */
    public List<ContentProviderOperation> parseUser(List<User> users, String groupId, boolean isUserFollowedBy, boolean isUserFollowing, String callingUserId) throws IOException {

        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (User user : users) {
            if (user.isDisabled()) {
                batch.add(ContentProviderOperation.newDelete(UserTable.buildGetByUserId(user.getId())).build());
                continue;
            }

            batch.addAll(parseSingleUser(user, groupId));

            // The connection arguments swap order: for followed-by the calling user comes first,
            // for following the listed user comes first.
            if (isUserFollowedBy) {
                batch.add(
                        ContentProviderOperation
                                .newInsert(UserTable.buildUserFollowedByUri(String.valueOf(callingUserId)))
                                .withValues(User.getContentValuesForConnection(callingUserId, user.getId()))
                                .build()
                );
            } else if (isUserFollowing) {
                batch.add(
                        ContentProviderOperation
                                .newInsert(UserTable.buildUserFollowingUri(String.valueOf(callingUserId)))
                                .withValues(User.getContentValuesForConnection(user.getId(), callingUserId))
                                .build()
                );
            }
        }
        return batch;
    }

    /**
     * Adds one user-group row per id in getUserGroups, then the user row, then a user-group row
     * linking the user to groupId. A user with groups [3, 7] and groupId "g" yields four
     * operations: 3, 7, the user, then g.
     */
    public List<ContentProviderOperation> parseSingleUser(User user, String groupId) {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();


        if (user.getUserGroups() != null) {
            // Integer group ids become strings to match the String groupId used below.
            for (int userGroupId : user.getUserGroups()) {
                batch.add(
                        ContentProviderOperation.newInsert(UserGroupsTable.CONTENT_URI)
                                .withValues(UserGroup.getContentValues(user.getId(), String.valueOf(userGroupId)))
                                .build()
                );
            }
        }

        batch.add(
                ContentProviderOperation
                        .newInsert(UserTable.CONTENT_URI)
                        .withValues(User.getContentValuesForUser(user))
                        .build()
        );

        batch.add(
                ContentProviderOperation.newInsert(UserGroupsTable.CONTENT_URI)
                        .withValues(UserGroup.getContentValues(user.getId(), groupId))
                        .build()
        );


        return batch;
    }

    /**
     * Adds a lead user row before each lead, but only when that user exists and has a non-blank
     * id.
     */
    public List<ContentProviderOperation> parseLeads(List<Lead> leads) throws IOException {

        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (Lead lead : leads) {
            if (lead.getLeadUser() != null && StringUtils.isNotBlank(lead.getLeadUser().getId())) {
                batch.add(
                        ContentProviderOperation
                                .newInsert(UserTable.CONTENT_URI)
                                .withValues(LeadUser.getContentValuesFoLeadrUser(lead.getLeadUser()))
                                .build()
                );
            }
            // Flags are set before getContentValuesForLead, so the stored row records the lead as
            // synced and not syncing. This changes the caller's Lead objects.
            lead.setSynced(true);
            lead.setSyncing(false);
            batch.add(
                    ContentProviderOperation
                            .newInsert(LeadsTable.CONTENT_URI)
                            .withValues(Lead.getContentValuesForLead(lead))
                            .build()
            );

        }
        return batch;
    }

    /**
     * Returns null, not an empty list, for null or empty input, so callers must check for null.
     */
    public List<ContentProviderOperation> parseItemRatings(List<ItemRating> itemRatings) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if (itemRatings == null || itemRatings.isEmpty()) {
            batch = null;
        } else {
            // The delete covers only the first rating's item. Each rating is then inserted
            // together with its source user's row.
            String itemId = itemRatings.get(0).getItem().getId();
            batch.add(ContentProviderOperation.newDelete(ItemRatingsTable.buildRatingsForItemUri(itemId)).build());

            for (ItemRating rating : itemRatings) {
                batch.add(ContentProviderOperation.newInsert(ItemRatingsTable.CONTENT_URI)
                        .withValues(rating.getContentValues())
                        .build());

                batch.add(ContentProviderOperation.newInsert(UserTable.CONTENT_URI)
                        .withValues(User.getContentValuesForUser(rating.getSource()))
                        .build());

            }

        }
        return batch;
    }


    /**
     * One insert per showup, in list order.
     */
    public List<ContentProviderOperation> parseShowups(List<Showup> showups) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (Showup s : showups) {
            batch.add
                    (
                            ContentProviderOperation.newInsert(
                                    ShowupTable.CONTENT_URI)
                                    .withValues(s.getContentValues())
                                    .build()
                    );

        }
        return batch;
    }

    /**
     * Each booth builds its own operations; this method only joins them in list order.
     */
    public List<ContentProviderOperation> parseBooths(List<Booth> booths) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (Booth b : booths) {
            batch.addAll(b.getContentProviderOperation());
        }
        return batch;
    }


    public List<ContentProviderOperation> parsePolls(List<Poll> polls) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        for (Poll poll : polls) {
            batch.addAll(parseSinglePoll(poll));
        }
        return batch;
    }

    /**
     * Copies the poll's operations into a new ArrayList that the caller can extend.
     */
    public List<ContentProviderOperation> parseSinglePoll(Poll poll) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.addAll(poll.getContentProviderOperation());
        return batch;
    }


    /**
     * Copies the beacon message's operations into a new ArrayList, the same way as
     * parseSinglePoll.
     */
    public List<ContentProviderOperation> parseSingleBeaconMessage(BeaconMessage beaconMessage) throws IOException {
        List<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.addAll(beaconMessage.getContentProviderOperation());
        return batch;
    }

}
