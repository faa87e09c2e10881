/*
 * Holds the signed-in user's server state as lists that have no setters; each getter hands out its
 * list through nonNull. When a list is missing, the getter stores the new empty list in its field,
 * so later calls return that same instance and anything a caller adds to it stays in the dump.
 */
package me.welretor.api.model.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the server keeps for the signed-in user (admin/usersync/{userId}): likes, follows,
 * ratings, favourites, notifications, show-ups, survey answers, interest groups and poll answers.
 * Every list getter returns a list (empty when the server sent none).
 */
public class UserDump extends BaseModel {

    private static final long serialVersionUID = 1L;

    private List<LikeCheckIn> likes;
    private List<FollowLink> followers;
    private List<FollowLink> following;
    private List<ItemRating> ratings;
    private List<ItemFavorite> favorites;
    private List<Notification> notifications;
    private List<Showup> showUps;
    private List<SurveyQuestionResponse> surveyQuestionResponses;
    private List<UserGroup> userGroups;
    private List<UserPollResponse> pollResponses;

    public List<LikeCheckIn> getLikes() {
        return likes = nonNull(likes);
    }

    public List<FollowLink> getFollowers() {
        return followers = nonNull(followers);
    }

    public List<FollowLink> getFollowing() {
        return following = nonNull(following);
    }

    public List<ItemRating> getRatings() {
        return ratings = nonNull(ratings);
    }

    public List<ItemFavorite> getFavorites() {
        return favorites = nonNull(favorites);
    }

    public List<Notification> getNotifications() {
        return notifications = nonNull(notifications);
    }

    public List<Showup> getShowUps() {
        return showUps = nonNull(showUps);
    }

    public List<SurveyQuestionResponse> getSurveyQuestionResponses() {
        return surveyQuestionResponses = nonNull(surveyQuestionResponses);
    }

    public List<UserGroup> getUserGroups() {
        return userGroups = nonNull(userGroups);
    }

    public List<UserPollResponse> getPollResponses() {
        return pollResponses = nonNull(pollResponses);
    }

    /**
     * Returns the given list itself when present, without copying; e.g. a null likes field becomes
     * a new ArrayList on the first getLikes() and stays that instance afterwards.
     */
    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
