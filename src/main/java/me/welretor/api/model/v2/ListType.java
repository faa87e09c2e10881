package me.welretor.api.model.v2;

import com.google.gson.annotations.SerializedName;

/**
 * What a list of the event holds, and so which screen shows it. The name is stored in
 * list.list_type.
 */
public enum ListType {
    @SerializedName("Agenda")
    AGENDA,
    @SerializedName("Speakers")
    SPEAKERS,
    @SerializedName("Exhibitors")
    EXHIBITORS,
    @SerializedName("People")
    PEOPLE,
    @SerializedName("Files")
    FILES,
    @SerializedName("Web")
    WEB,
    @SerializedName("Map")
    MAP,
    @SerializedName("ActivityFeed")
    ACTIVITY_FEED,
    @SerializedName("Generic")
    GENERIC,
    @SerializedName("Polls")
    POLLS,
    @SerializedName("Leaderboard")
    LEADERBOARD,
    @SerializedName("Leads")
    LEADS
}
