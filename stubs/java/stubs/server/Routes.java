/*
 * STAND-IN: the routes of the stand-in event API server (see EventServer): only those the app's
 * services call, answering from and writing to the in-memory EventStore.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.server.EventServer.Call;
import stubs.server.EventServer.Reply;

/** Paths are relative to /v2/. Replies carry a list where the app's parser keeps element 0. */
class Routes {

    /** Points a post (check-in) wins. */
    private static final int POST_POINTS = 10;

    private final EventStore s;

    Routes(EventStore store) {
        s = store;
    }

    Reply route(Call c) {
        String first = c.seg(0) == null ? "" : c.seg(0).toLowerCase();
        if (first.equals("globalusers")) {
            return globalUsers(c);
        } else if (first.equals("users")) {
            return users(c);
        } else if (first.equals("usergroups")) {
            return userGroups(c);
        } else if (first.equals("leadcapture")) {
            return leads(c);
        } else if (first.equals("utility")) {
            return utility(c);
        } else if (first.equals("activities") || first.equals("checkins")) {
            return feed(c);
        } else if (first.equals("hashtags") && c.path.size() == 1) {
            return search(c, "Hashtags", "Name");
        } else if (first.equals("hashtags")) {
            return feed(c);
        } else if (first.equals("mentions")) {
            return mentions(c);
        } else if (first.equals("items")) {
            return items(c);
        } else if (first.equals("polls")) {
            return polls(c);
        } else if (first.equals("surveys")) {
            return surveys(c);
        } else if (first.equals("admin")) {
            return sync(c);
        } else if (first.equals("bundles")) {
            return bundleConfig(c);
        }
        return notFound(c);
    }

    private static Reply notFound(Call c) {
        return Reply.error(404, "No route for " + c.method + " " + EventServer.join(c.path), 404);
    }

    private static JsonArray one(JsonObject object) {
        JsonArray array = new JsonArray();
        if (object != null) {
            array.add(object);
        }
        return array;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private JsonObject stamp(JsonObject object, String prefix) {
        if (EventStore.text(object, "Id") == null) {
            object.addProperty("Id", s.newId(prefix));
        }
        object.addProperty("Updated", Dates.now());
        object.addProperty("IsDisabled", false);
        return object;
    }

    private String me(Call c, String id) {
        return id == null || "me".equalsIgnoreCase(id) ? c.callerId : id;
    }

    private JsonObject user(String id) {
        return s.byId("Users", id);
    }

    // ------------------------------------------------------------------ app configuration

    /** GET bundles/{bundleId}/config: the bundle's cloud configuration object (seed "Configs"). */
    private Reply bundleConfig(Call c) {
        if (c.is("GET", "bundles", "*", "config")) {
            List<JsonObject> found = s.where("Configs", "BundleId", c.seg(1));
            return found.isEmpty() ? Reply.error(404, "Unknown bundle.", 404) : Reply.ok(found.get(0));
        }
        return notFound(c);
    }

    // ------------------------------------------------------------------ sign-in

    private Reply globalUsers(Call c) {
        if (c.is("POST", "globalusers", "login")) {
            String email = EventStore.text(c.bodyObject(), "EmailAddress");
            String password = EventStore.text(c.bodyObject(), "Password");
            if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
                return Reply.error(400, "Email address and password are required.", 400);
            }
            JsonObject found = null;
            for (JsonObject candidate : objects(s.collection("Users"))) {
                if (email.trim().equalsIgnoreCase(EventStore.text(candidate, "EmailAddress"))) {
                    found = candidate;
                }
            }
            if (found == null) {
                found = new JsonObject();
                found.addProperty("EmailAddress", email.trim());
                found.addProperty("FirstName", email.trim().split("@")[0]);
                found.addProperty("LastName", "");
                stamp(found, "u");
                s.collection("Users").add(found);
            }
            JsonObject globalUser = new JsonObject();
            globalUser.addProperty("Id", EventStore.text(found, "Id"));
            globalUser.addProperty("EmailAddress", EventStore.text(found, "EmailAddress"));
            globalUser.addProperty("PasswordToken", "token-" + EventStore.text(found, "Id"));
            return Reply.ok(one(globalUser));
        }
        if (c.is("GET", "globalusers", "me", "applications")) {
            return Reply.ok(one(s.event()));
        }
        return notFound(c);
    }

    // ------------------------------------------------------------------ users

    private Reply users(Call c) {
        if (c.is("GET", "users")) {
            List<JsonObject> users = objects(s.collection("Users"));
            String q = c.query.get("q");
            if (q != null) {
                List<JsonObject> matches = new ArrayList<JsonObject>();
                for (JsonObject u : users) {
                    String name = EventStore.text(u, "FirstName") + " " + EventStore.text(u, "LastName");
                    if (name.toLowerCase().contains(q.toLowerCase())) {
                        matches.add(u);
                    }
                }
                users = matches;
            }
            if ("Score".equalsIgnoreCase(c.query.get("so"))) {
                Collections.sort(users, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return number(b, "Score") - number(a, "Score");
                    }
                });
            }
            if (c.query.containsKey("count")) {
                int count = Integer.parseInt(c.query.get("count"));
                users = users.subList(0, Math.min(count, users.size()));
            }
            return Reply.ok(array(users));
        }
        String id = me(c, c.seg(1));
        if (c.is("PUT", "users", "me", "registerdevice")) {
            JsonObject device = c.bodyObject();
            device.addProperty("UserId", c.callerId);
            s.collection("Devices").add(stamp(device, "d"));
            return Reply.ok(new JsonPrimitive(true));
        }
        if (c.is("GET", "users", "*")) {
            JsonObject user = user(id);
            return user == null ? Reply.error(404, "User not found.", 404) : Reply.ok(one(user));
        }
        if (c.is("PUT", "users", "*")) {
            JsonObject user = user(id);
            if (user == null) {
                return Reply.error(404, "User not found.", 404);
            }
            for (Map.Entry<String, JsonElement> entry : c.bodyObject().entrySet()) {
                if (!"Id".equals(entry.getKey())) {
                    user.add(entry.getKey(), entry.getValue());
                }
            }
            // A stored Facebook user id is a connected Facebook account.
            if (c.bodyObject().has("FacebookUserId")) {
                user.addProperty("OAuthConnectedToFacebook", !c.bodyObject().get("FacebookUserId").isJsonNull());
            }
            stamp(user, "u");
            return Reply.ok(one(user));
        }
        if (c.is("GET", "users", "*", "followers")) {
            return Reply.ok(array(followUsers(id, "FollowingId", "FollowerId")));
        }
        if (c.is("GET", "users", "*", "following")) {
            return Reply.ok(array(followUsers(id, "FollowerId", "FollowingId")));
        }
        if (c.is("POST", "users", "*", "following")) {
            String target = EventStore.text(c.bodyObject(), "Id");
            if (user(target) == null) {
                return Reply.error(404, "User not found.", 404);
            }
            if (follow(id, target) == null) {
                JsonObject follow = new JsonObject();
                follow.addProperty("FollowerId", id);
                follow.addProperty("FollowingId", target);
                s.collection("Follows").add(stamp(follow, "f"));
            }
            return Reply.ok(one(user(target)));
        }
        if (c.is("DELETE", "users", "*", "following", "*")) {
            JsonObject follow = follow(id, c.seg(3));
            if (follow != null) {
                s.remove("Follows", follow);
            }
            return Reply.ok(one(user(c.seg(3))));
        }
        if (c.is("GET", "users", "*", "badges")) {
            List<JsonObject> badges = new ArrayList<JsonObject>();
            for (JsonObject earned : s.where("UserBadges", "UserId", id)) {
                JsonObject badge = s.byId("Badges", EventStore.text(earned, "BadgeId"));
                if (badge != null) {
                    badges.add(badge);
                }
            }
            return Reply.ok(array(badges));
        }
        if (c.is("POST", "users", "*", "favorites")) {
            String itemId = EventStore.text(c.bodyObject(), "Id");
            JsonObject item = s.byId("Items", itemId);
            if (item == null) {
                return Reply.error(404, "Item not found.", 404);
            }
            if (favorite(id, itemId) == null) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("UserId", id);
                favorite.addProperty("ItemId", itemId);
                favorite.addProperty("ActivityId", c.query.get("activityid"));
                s.collection("Favorites").add(stamp(favorite, "fav"));
            }
            return Reply.ok(one(item));
        }
        if (c.is("DELETE", "users", "*", "favorites", "*")) {
            JsonObject favorite = favorite(id, c.seg(3));
            if (favorite != null) {
                s.remove("Favorites", favorite);
            }
            return Reply.ok(one(s.byId("Items", c.seg(3))));
        }
        if (c.is("POST", "users", "*", "messages")) {
            JsonObject message = c.bodyObject();
            message.addProperty("TargetId", id);
            message.addProperty("Created", Dates.now());
            s.collection("UserMessages").add(stamp(message, "m"));
            return Reply.ok(one(message));
        }
        if ((c.is("POST", "users", "me", "oauthtokens", "*") || c.is("DELETE", "users", "me", "oauthtokens", "*"))) {
            JsonObject token = c.bodyObject();
            token.addProperty("UserId", c.callerId);
            token.addProperty("Partner", c.seg(3));
            token.addProperty("Deleted", c.method.equals("DELETE"));
            s.collection("OAuthTokens").add(stamp(token, "o"));
            // The caller's account shows as connected to the partner while it has a token.
            JsonObject caller = user(c.callerId);
            if (caller != null) {
                String partner = c.seg(3).toLowerCase();
                String flag = partner.contains("twitter") ? "OAuthConnectedToTwitter"
                        : partner.contains("linkedin") ? "OAuthConnectedToLinkedIn" : null;
                if (flag != null) {
                    caller.addProperty(flag, !c.method.equals("DELETE"));
                }
            }
            return Reply.ok(new JsonPrimitive(true));
        }
        if (c.is("GET", "users", "*", "activities")) {
            return feed(c);
        }
        return notFound(c);
    }

    private static int number(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private JsonObject follow(String follower, String following) {
        return link("Follows", "FollowerId", follower, "FollowingId", following);
    }

    private JsonObject favorite(String userId, String itemId) {
        return link("Favorites", "UserId", userId, "ItemId", itemId);
    }

    /** The object of the collection whose ownKey is ownId and otherKey is otherId, or null. */
    private JsonObject link(String collection, String ownKey, String ownId, String otherKey, String otherId) {
        for (JsonObject f : s.where(collection, ownKey, ownId)) {
            if (otherId != null && otherId.equals(EventStore.text(f, otherKey))) {
                return f;
            }
        }
        return null;
    }

    private List<JsonObject> followUsers(String userId, String ownKey, String otherKey) {
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject f : s.where("Follows", ownKey, userId)) {
            JsonObject other = user(EventStore.text(f, otherKey));
            if (other != null) {
                users.add(other);
            }
        }
        return users;
    }

    private Reply userGroups(Call c) {
        if (c.is("GET", "usergroups", "matches", "users")) {
            // people who share a user group with the caller
            JsonObject me = user(c.callerId);
            JsonArray mine = me == null || !me.has("UserGroups") ? new JsonArray() : me.getAsJsonArray("UserGroups");
            List<JsonObject> matches = new ArrayList<JsonObject>();
            for (JsonObject u : objects(s.collection("Users"))) {
                if (u != me && u.has("UserGroups") && shares(mine, u.getAsJsonArray("UserGroups"))) {
                    matches.add(u);
                }
            }
            return Reply.ok(array(matches));
        }
        if (c.is("GET", "usergroups", "*", "users")) {
            List<JsonObject> members = new ArrayList<JsonObject>();
            for (JsonObject u : objects(s.collection("Users"))) {
                if (u.has("UserGroups") && contains(u.getAsJsonArray("UserGroups"), c.seg(1))) {
                    members.add(u);
                }
            }
            return Reply.ok(array(members));
        }
        return notFound(c);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean shares(JsonArray a, JsonArray b) {
        for (JsonElement element : a) {
            if (contains(b, element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ leads, metrics

    private Reply leads(Call c) {
        if (c.is("GET", "leadcapture", "leads")) {
            long since = Dates.millis(c.query.get("modifiedsince"));
            List<JsonObject> leads = new ArrayList<JsonObject>();
            for (JsonObject lead : s.where("Leads", "OwnerId", c.callerId)) {
                if (Dates.millis(EventStore.text(lead, "Updated")) > since) {
                    leads.add(lead);
                }
            }
            return Reply.ok(array(leads));
        }
        if (c.is("POST", "leadcapture", "leads")) {
            JsonObject lead = c.bodyObject();
            lead.remove("Id");
            lead.addProperty("OwnerId", c.callerId);
            s.collection("Leads").add(stamp(lead, "lead"));
            return Reply.ok(one(lead));
        }
        if (c.is("PUT", "leadcapture", "leads", "*")) {
            JsonObject lead = s.byId("Leads", c.seg(2));
            if (lead == null) {
                return Reply.error(404, "Lead not found.", 404);
            }
            for (Map.Entry<String, JsonElement> entry : c.bodyObject().entrySet()) {
                if (!"Id".equals(entry.getKey())) {
                    lead.add(entry.getKey(), entry.getValue());
                }
            }
            return Reply.ok(one(stamp(lead, "lead")));
        }
        return notFound(c);
    }

    private Reply utility(Call c) {
        if (c.is("POST", "utility", "metrics")) {
            JsonElement metrics = c.bodyObject().get("Metrics");
            if (metrics != null && metrics.isJsonArray()) {
                for (JsonElement metric : metrics.getAsJsonArray()) {
                    s.collection("Metrics").add(metric);
                }
            }
            return Reply.ok(new JsonPrimitive(true));
        }
        return notFound(c);
    }

    // ------------------------------------------------------------------ activity feed

    private Reply feed(Call c) {
        String first = c.seg(0).toLowerCase();
        if (c.method.equals("GET") && (c.is("GET", "activities") || c.path.size() == 3)) {
            List<JsonObject> groups = new ArrayList<JsonObject>();
            for (JsonObject group : objects(s.collection("ActivityGroups"))) {
                if (c.is("GET", "activities") || inFeed(group, first, c.seg(1))) {
                    groups.add(group);
                }
            }
            Collections.sort(groups, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(created(b), created(a));
                }
            });
            long before = c.query.containsKey("modifiedbefore") ? Dates.millis(c.query.get("modifiedbefore")) : Long.MAX_VALUE;
            int count = c.query.containsKey("count") ? Integer.parseInt(c.query.get("count")) : EventServer.PAGE_SIZE;
            List<JsonObject> page = new ArrayList<JsonObject>();
            for (JsonObject group : groups) {
                if (created(group) < before && page.size() < count) {
                    page.add(group);
                }
            }
            return Reply.ok(array(page));
        }
        if (c.is("GET", "activities", "*")) {
            return Reply.ok(one(group(c.seg(1))));
        }
        if (c.is("POST", "checkins")) {
            JsonObject post = c.bodyObject();
            JsonObject activity = new JsonObject();
            String id = s.newId("a");
            activity.addProperty("Id", id);
            activity.addProperty("ActivityId", id);
            activity.addProperty("ActivityGroupId", "g" + id);
            // Likes name the check-in by this id (LikeCheckIn.CheckInId); the app keys its likes on it.
            activity.addProperty("MappingId", id);
            activity.addProperty("Type", "Checkin");
            activity.add("Source", user(c.callerId));
            JsonObject item = s.byId("Items", EventStore.text(post, "ItemId"));
            if (item != null) {
                JsonObject target = new JsonObject();
                target.addProperty("Id", EventStore.text(item, "Id"));
                target.addProperty("Name", EventStore.text(item, "Name"));
                target.addProperty("DataType", "Item");
                activity.add("Target", target);
            }
            for (Map.Entry<String, JsonElement> entry : post.entrySet()) {
                if (!activity.has(entry.getKey())) {
                    activity.add(entry.getKey(), entry.getValue());
                }
            }
            activity.addProperty("Created", Dates.now());
            activity.add("Likes", new JsonArray());
            activity.add("Comments", new JsonArray());
            JsonObject group = new JsonObject();
            group.addProperty("ActivityGroupId", "g" + id);
            JsonArray activities = new JsonArray();
            activities.add(activity);
            group.add("Activities", activities);
            s.collection("ActivityGroups").add(group);
            s.collection("Checkins").add(activity);
            Reply reply = Reply.ok(one(activity));
            reply.confirmation = award(c.callerId, POST_POINTS, "Posted an update");
            return reply;
        }
        JsonObject activity = activity(c.seg(1));
        if (activity == null) {
            return Reply.error(404, "Activity not found.", 404);
        }
        if (c.is("DELETE", "checkins", "*")) {
            activity.addProperty("IsDisabled", true);
            return Reply.ok(one(activity));
        }
        if (c.is("POST", "checkins", "*", "flag")) {
            JsonObject flag = new JsonObject();
            flag.addProperty("ActivityId", c.seg(1));
            flag.addProperty("UserId", c.callerId);
            s.collection("Flags").add(stamp(flag, "flag"));
            return Reply.ok(new JsonPrimitive(true));
        }
        if (c.is("POST", "checkins", "*", "likes")) {
            JsonObject like = likeOf(activity, c.callerId);
            if (like == null) {
                like = new JsonObject();
                like.addProperty("CheckInId", c.seg(1));
                like.addProperty("UserId", c.callerId);
                like.add("User", user(c.callerId));
                stamp(like, "l");
                activity.getAsJsonArray("Likes").add(like);
                s.collection("Likes").add(like);
            }
            return Reply.ok(one(like));
        }
        if (c.is("DELETE", "checkins", "*", "likes")) {
            JsonObject like = likeOf(activity, c.callerId);
            if (like != null) {
                removeFrom(activity.getAsJsonArray("Likes"), like);
                s.remove("Likes", like);
            }
            return Reply.ok(null);
        }
        if (c.is("POST", "checkins", "*", "comments")) {
            JsonObject comment = c.bodyObject();
            comment.remove("Id");
            comment.addProperty("CheckInId", c.seg(1));
            comment.addProperty("UserId", c.callerId);
            comment.add("User", user(c.callerId));
            comment.addProperty("Created", Dates.now());
            stamp(comment, "c");
            array(activity, "Comments").add(comment);
            s.collection("Comments").add(comment);
            return Reply.ok(one(comment));
        }
        if (c.is("DELETE", "checkins", "*", "comments", "*")) {
            JsonObject comment = s.byId("Comments", c.seg(3));
            if (comment != null) {
                removeFrom(array(activity, "Comments"), comment);
                s.remove("Comments", comment);
            }
            return Reply.ok(null);
        }
        return notFound(c);
    }

    /** Adds the points to the user's score; the reply's confirmation: the award, the new score and the leader's. */
    private JsonObject award(String userId, int points, String reason) {
        JsonObject user = user(userId);
        if (user == null) {
            return null;
        }
        int score = number(user, "Score") + points;
        user.addProperty("Score", score);
        user.addProperty("Points", number(user, "Points") + points);
        int leaderScore = 0;
        for (JsonObject other : objects(s.collection("Users"))) {
            leaderScore = Math.max(leaderScore, number(other, "Score"));
        }
        JsonObject award = new JsonObject();
        award.addProperty("Points", points);
        award.addProperty("Reason", reason);
        JsonArray awards = new JsonArray();
        awards.add(award);
        JsonObject confirmation = new JsonObject();
        confirmation.add("PointAwards", awards);
        confirmation.addProperty("Score", score);
        confirmation.addProperty("LeaderScore", leaderScore);
        confirmation.addProperty("IsLeader", score == leaderScore);
        return confirmation;
    }

    private static JsonArray array(JsonObject object, String key) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    private static void removeFrom(JsonArray array, JsonObject object) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == object || (EventStore.text(object, "Id") != null
                    && EventStore.text(object, "Id").equals(EventStore.text(array.get(i).getAsJsonObject(), "Id")))) {
                array.remove(i);
                return;
            }
        }
    }

    private static JsonObject likeOf(JsonObject activity, String userId) {
        for (JsonElement element : array(activity, "Likes")) {
            if (userId != null && userId.equals(EventStore.text(element.getAsJsonObject(), "UserId"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static long created(JsonObject group) {
        long newest = 0;
        for (JsonElement activity : array(group, "Activities")) {
            newest = Math.max(newest, Dates.millis(EventStore.text(activity.getAsJsonObject(), "Created")));
        }
        return newest;
    }

    /** users/{id}: by or about the user; items/{id}: about the item; hashtags/{tag}: mentions it. */
    private static boolean inFeed(JsonObject group, String kind, String id) {
        for (JsonElement element : array(group, "Activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (kind.equals("users")) {
                JsonObject source = activity.has("Source") && activity.get("Source").isJsonObject()
                        ? activity.getAsJsonObject("Source") : null;
                if (id.equals(EventStore.text(source, "Id"))) {
                    return true;
                }
            } else if (kind.equals("items")) {
                JsonObject target = activity.has("Target") && activity.get("Target").isJsonObject()
                        ? activity.getAsJsonObject("Target") : null;
                if (id.equals(EventStore.text(target, "Id"))) {
                    return true;
                }
            } else if (kind.equals("hashtags")) {
                String notes = EventStore.text(activity, "Notes");
                if (notes != null && notes.toLowerCase().contains("#" + id.toLowerCase().replace("#", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject group(String groupId) {
        for (JsonObject group : objects(s.collection("ActivityGroups"))) {
            if (groupId.equals(EventStore.text(group, "ActivityGroupId"))) {
                return group;
            }
        }
        return null;
    }

    private JsonObject activity(String activityId) {
        for (JsonObject group : objects(s.collection("ActivityGroups"))) {
            for (JsonElement element : array(group, "Activities")) {
                if (activityId != null && activityId.equals(EventStore.text(element.getAsJsonObject(), "ActivityId"))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ autocomplete

    private Reply search(Call c, String collection, String key) {
        String q = c.query.get("q") == null ? "" : c.query.get("q").toLowerCase().replace("#", "").replace("@", "");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject object : objects(s.collection(collection))) {
            String value = EventStore.text(object, key);
            if (value != null && value.toLowerCase().replace("#", "").startsWith(q)) {
                found.add(object);
            }
        }
        return Reply.ok(array(found));
    }

    /** People whose first or last name starts with the filter. */
    private Reply mentions(Call c) {
        String q = c.query.get("q") == null ? "" : c.query.get("q").toLowerCase().replace("@", "");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject u : objects(s.collection("Users"))) {
            String first = String.valueOf(EventStore.text(u, "FirstName")).toLowerCase();
            String last = String.valueOf(EventStore.text(u, "LastName")).toLowerCase();
            if (first.startsWith(q) || last.startsWith(q) || (first + " " + last).startsWith(q)) {
                JsonObject mention = new JsonObject();
                mention.addProperty("Id", EventStore.text(u, "Id"));
                mention.addProperty("FirstName", EventStore.text(u, "FirstName"));
                mention.addProperty("LastName", EventStore.text(u, "LastName"));
                mention.addProperty("ImageUrl", EventStore.text(u, "ImageUrl"));
                found.add(mention);
            }
        }
        return Reply.ok(array(found));
    }

    // ------------------------------------------------------------------ items, polls, surveys

    private Reply items(Call c) {
        if (c.path.size() == 3 && c.seg(2).equalsIgnoreCase("activities")) {
            return feed(c);
        }
        JsonObject item = s.byId("Items", c.seg(1));
        if (item == null) {
            return Reply.error(404, "Item not found.", 404);
        }
        if (c.is("GET", "items", "*", "polls")) {
            return Reply.ok(array(s.where("Polls", "ItemId", c.seg(1))));
        }
        if (c.is("POST", "items", "*", "messages")) {
            JsonObject message = c.bodyObject();
            message.addProperty("ItemId", c.seg(1));
            message.addProperty("SenderId", c.callerId);
            message.addProperty("Created", Dates.now());
            message.addProperty("Id", s.newId("im"));
            s.collection("ItemMessages").add(message);
            return Reply.ok(one(message));
        }
        if (c.is("GET", "items", "*", "ratings") || c.is("GET", "items", "*", "showups")) {
            return Reply.ok(array(s.where(c.seg(2).equalsIgnoreCase("ratings") ? "Ratings" : "Showups", "ItemId", c.seg(1))));
        }
        if (c.is("POST", "items", "*", "ratings")) {
            JsonObject rating = null;
            for (JsonObject existing : s.where("Ratings", "ItemId", c.seg(1))) {
                if (c.callerId != null && c.callerId.equals(EventStore.text(existing, "UserId"))) {
                    rating = existing;
                }
            }
            if (rating == null) {
                rating = new JsonObject();
                s.collection("Ratings").add(rating);
            }
            rating.add("Rating", c.bodyObject().get("Rating"));
            rating.add("Comments", c.bodyObject().get("Comments"));
            rating.addProperty("ItemId", c.seg(1));
            rating.addProperty("UserId", c.callerId);
            rating.addProperty("ActivityId", c.query.get("activityid"));
            rating.add("Source", user(c.callerId));
            JsonObject target = new JsonObject();
            target.addProperty("Id", c.seg(1));
            target.addProperty("Name", EventStore.text(item, "Name"));
            rating.add("Target", target);
            // As the server does: the item's average and count follow the ratings it holds, and the next sync carries them.
            List<JsonObject> ratings = s.where("Ratings", "ItemId", c.seg(1));
            double sum = 0;
            for (JsonObject each : ratings) {
                sum += each.get("Rating").getAsDouble();
            }
            item.addProperty("AverageRating", sum / ratings.size());
            item.addProperty("RatingCount", ratings.size());
            item.addProperty("Updated", Dates.now());
            return Reply.ok(one(stamp(rating, "r")));
        }
        if (c.is("POST", "items", "*", "showups") || c.is("POST", "items", "*", "softshowups")) {
            boolean soft = c.seg(2).equalsIgnoreCase("softshowups");
            JsonObject showup = new JsonObject();
            showup.addProperty("ItemId", c.seg(1));
            showup.addProperty("UserId", c.callerId);
            showup.add("Item", item);
            showup.add("User", user(c.callerId));
            stamp(showup, "s");
            s.collection(soft ? "SoftShowups" : "Showups").add(showup);
            return soft ? Reply.ok(new JsonPrimitive(true)) : Reply.ok(one(showup));
        }
        if (c.is("POST", "items", "*", "leads")) {
            JsonObject lead = c.bodyObject();
            lead.addProperty("ItemId", c.seg(1));
            lead.add("LeadUser", user(c.callerId));
            s.collection("Leads").add(stamp(lead, "lead"));
            return Reply.ok(one(lead));
        }
        if (c.is("DELETE", "items", "*", "leads")) {
            List<JsonObject> removed = new ArrayList<JsonObject>();
            for (JsonObject lead : s.where("Leads", "ItemId", c.seg(1))) {
                if (c.callerId != null && c.callerId.equals(EventStore.text(lead.getAsJsonObject("LeadUser"), "Id"))) {
                    s.remove("Leads", lead);
                    removed.add(lead);
                }
            }
            return Reply.ok(array(removed));
        }
        return notFound(c);
    }

    private Reply polls(Call c) {
        if (c.is("GET", "polls")) {
            List<JsonObject> global = new ArrayList<JsonObject>();
            for (JsonObject poll : objects(s.collection("Polls"))) {
                if (EventStore.text(poll, "ItemId") == null) {
                    global.add(poll);
                }
            }
            return Reply.ok(array(global));
        }
        if (c.is("POST", "polls", "*", "responses")) {
            JsonObject poll = s.byId("Polls", c.seg(1));
            if (poll == null) {
                return Reply.error(404, "Poll not found.", 404);
            }
            String optionId = EventStore.text(c.bodyObject(), "OptionId");
            JsonObject vote = new JsonObject();
            vote.addProperty("PollId", c.seg(1));
            vote.addProperty("OptionId", optionId);
            vote.addProperty("UserId", c.callerId);
            s.collection("PollResponses").add(stamp(vote, "v"));
            if (!poll.has("Responses") || !poll.get("Responses").isJsonObject()) {
                poll.add("Responses", new JsonObject());
            }
            JsonObject responses = poll.getAsJsonObject("Responses");
            responses.addProperty("Count", number(responses, "Count") + 1);
            JsonObject counted = null;
            for (JsonElement option : array(responses, "Options")) {
                if (optionId != null && optionId.equals(EventStore.text(option.getAsJsonObject(), "OptionId"))) {
                    counted = option.getAsJsonObject();
                }
            }
            if (counted == null) {
                counted = new JsonObject();
                counted.addProperty("OptionId", optionId);
                array(responses, "Options").add(counted);
            }
            counted.addProperty("Count", number(counted, "Count") + 1);
            if (user(c.callerId) != null) {
                array(responses, "RecentUsers").add(user(c.callerId));
            }
            stamp(poll, "p");
            return Reply.ok(one(poll));
        }
        return notFound(c);
    }

    private Reply surveys(Call c) {
        if (c.is("POST", "surveys", "*", "questions", "*", "responses")) {
            JsonObject response = c.bodyObject();
            response.addProperty("SurveyId", c.seg(1));
            response.addProperty("QuestionId", c.seg(3));
            response.addProperty("UserId", c.callerId);
            response.addProperty("ActivityId", c.query.get("activityid"));
            s.collection("SurveyResponses").add(stamp(response, "sr"));
            return Reply.ok(one(response));
        }
        return notFound(c);
    }

    // ------------------------------------------------------------------ data and user sync

    static final String[] DATA_DUMP_KEYS = {"Lists", "UserGroups", "Items", "ItemRelationships", "ItemFiles", "Files",
            "Filters", "FilterGroups", "Polls", "Surveys", "Badges", "Booths", "BeaconMessages", "MapLevels"};

    private Reply sync(Call c) {
        long since = Dates.millis(c.query.get("modifiedsince"));
        if (c.is("GET", "admin", "datasync")) {
            JsonObject dump = new JsonObject();
            for (String key : DATA_DUMP_KEYS) {
                JsonArray changed = new JsonArray();
                for (JsonElement element : s.collection(key)) {
                    if (since == 0 || Dates.millis(EventStore.text(element.getAsJsonObject(), "Updated")) > since) {
                        changed.add(element);
                    }
                }
                dump.add(key, changed);
            }
            return Reply.ok(dump);
        }
        if (c.is("GET", "admin", "usersync", "*")) {
            String userId = me(c, c.seg(2));
            JsonObject dump = new JsonObject();
            dump.add("Likes", changed(s.where("Likes", "UserId", userId), since));
            dump.add("Followers", links(s.where("Follows", "FollowingId", userId), "User", "Users", "FollowerId", since));
            dump.add("Following", links(s.where("Follows", "FollowerId", userId), "User", "Users", "FollowingId", since));
            dump.add("Ratings", changed(s.where("Ratings", "UserId", userId), since));
            dump.add("Favorites", links(s.where("Favorites", "UserId", userId), "Item", "Items", "ItemId", since));
            dump.add("Notifications", changed(s.where("Notifications", "UserId", userId), since));
            dump.add("ShowUps", changed(s.where("Showups", "UserId", userId), since));
            dump.add("SurveyQuestionResponses", changed(s.where("SurveyResponses", "UserId", userId), since));
            JsonObject user = user(userId);
            JsonArray groups = new JsonArray();
            if (user != null && user.has("UserGroups")) {
                for (JsonElement groupId : user.getAsJsonArray("UserGroups")) {
                    JsonObject group = s.byId("UserGroups", groupId.getAsString());
                    if (group != null) {
                        groups.add(group);
                    }
                }
            }
            dump.add("UserGroups", groups);
            dump.add("PollResponses", changed(s.where("PollResponses", "UserId", userId), since));
            return Reply.ok(dump);
        }
        return notFound(c);
    }

    private static JsonArray changed(List<JsonObject> objects, long since) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            if (Dates.millis(EventStore.text(object, "Updated")) > since) {
                array.add(object);
            }
        }
        return array;
    }

    /** The links changed since then, each a copy holding under {@code field} the object its otherKey names. */
    private JsonArray links(List<JsonObject> links, String field, String collection, String otherKey, long since) {
        JsonArray array = new JsonArray();
        for (JsonElement element : changed(links, since)) {
            JsonObject link = EventStore.copy(element.getAsJsonObject());
            link.add(field, s.byId(collection, EventStore.text(link, otherKey)));
            array.add(link);
        }
        return array;
    }
}
