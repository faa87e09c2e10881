/*
 * Links a source item to a target item under a type string, such as a session to a speaker or
 * exhibitor. makeContentValues maps it to the relationship table's columns.
 * getContentProviderOperation returns one delete by relationship id when disabled, or otherwise
 * one insert. Type strings are defined both as class constants and in the nested interface, which
 * shares the first two values and adds an exhibitor-to-speaker type.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import java.util.ArrayList;

import me.welretor.db.tables.ItemRelationshipTable;

public class ItemRelationship extends BaseModel {

	private static final long serialVersionUID = -2555134680144022495L;

	private String sourceItemId;
	private String targetItemId;
	private String type;
	
	public static final String SESSION_TO_SPEAKER = "SessionToSpeaker";
	public static final String SESSION_TO_EXHIBITOR = "SessionToExhibitor";

	public ItemRelationship(){}

	/**
	 * These strings repeat the values of the class constants above, so changing one set without
	 * the other makes them disagree.
	 */
	public interface ItemRelationShipType{

		String SESSION_TO_SPEAKERS = "SessionToSpeaker";
		String SESSION_TO_EXHIBITOR = "SessionToExhibitor";
		String EXHIBITOR_TO_SPEAKER = "ExhibitorToSpeaker";

	}

	public String getSourceItemId() {
		return sourceItemId;
	}

	public void setSourceItemId(String sourceItemId) {
		this.sourceItemId = sourceItemId;
	}

	public String getTargetItemId() {
		return targetItemId;
	}

	public void setTargetItemId(String targetItemId) {
		this.targetItemId = targetItemId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "ItemRelationships [sourceItemId=" + sourceItemId + ", targetItemId=" + targetItemId + ", type=" + type + "]";
	}

	/**
	 * The base id is written under item_relationship_id, next to both item ids and the type.
	 */
	public ContentValues makeContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("item_relationship_id", getId());
		cv.put("source_item_id", sourceItemId);
		cv.put("target_item_id", targetItemId);
		cv.put("item_relationship_type", type);
		return cv;
	}

    /**
     * Produces exactly one operation and ignores args.
     */
    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object ...args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        if(isDisabled()){
            batch.add(ContentProviderOperation.newDelete(ItemRelationshipTable.createByItemRelationshipID(id)).build());
        } else{
            batch.add(ContentProviderOperation.newInsert(ItemRelationshipTable.CONTENT_URI).withValues(makeContentValues()).build());
        }
        return batch;
    }
}
