/*
 * Holds one parsed snapshot of the event's data as plain lists, with no logic of its own. Callers
 * read each list through its getter and turn the entries into database work, for example through
 * the per-model getContentProviderOperation batches.
 */
package me.welretor.api.model.v2;

import java.util.List;

import me.welretor.api.model.Badge;
import me.welretor.api.model.BeaconMessage;
import me.welretor.api.model.Filter;
import me.welretor.api.model.Survey;

/**
 * The event's data (admin/datasync): lists, interest groups, items, their relationships and
 * files, files, filters and filter groups, polls, surveys, badges, booths, beacon messages and map
 * levels. A list the server did not send is null.
 */
public class DataDump extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Each getter returns the field itself, not a copy, so a caller that changes a returned list
     * changes this dump.
     */
    private List<ListConfig> lists;
    private List<UserGroup> userGroups;
    /**
     * Items arrive separately from their relationships and files, which are in itemRelationships
     * and itemFiles, so a caller needs all three lists for the full picture of an item.
     */
    private List<Item> items;
    private List<ItemRelationship> itemRelationships;
    private List<ItemFile> itemFiles;
    private List<File> files;
    /**
     * Plain filters and filter groups are separate lists here, though a FilterGroup is a Filter
     * stored in the same table, marked only by filter_is_group.
     */
    private List<Filter> filters;
    private List<FilterGroup> filterGroups;
    private List<Poll> polls;
    private List<Survey> surveys;
    private List<Badge> badges;
    private List<Booth> booths;
    private List<BeaconMessage> beaconMessages;
    private List<MapLevel> mapLevels;

    public List<ListConfig> getLists() {
        return lists;
    }

    public List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<ItemRelationship> getItemRelationships() {
        return itemRelationships;
    }

    public List<ItemFile> getItemFiles() {
        return itemFiles;
    }

    public List<File> getFiles() {
        return files;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<FilterGroup> getFilterGroups() {
        return filterGroups;
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public List<Booth> getBooths() {
        return booths;
    }

    public List<BeaconMessage> getBeaconMessages() {
        return beaconMessages;
    }

    public List<MapLevel> getMapLevels() {
        return mapLevels;
    }
}
