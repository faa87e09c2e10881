/*
 * Represents a file attached to an item, with a name, URL, owning item id and display order. It
 * can be built empty and filled through setters, or read from a Cursor row by column position.
 * makeContentValues maps it to the item-file table's columns, and getContentProviderOperation
 * emits a single delete when it is disabled, or otherwise a single insert.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import me.welretor.db.tables.ItemFileTable;

public class ItemFile extends BaseModel implements Serializable{

	private static final long serialVersionUID = -5134729260538091524L;
	private String name;
	private String url;
	private String itemId;
	private int displayOrder;
	
	/**
	 * Leaves every field unset, so values come only from the setters.
	 */
	public ItemFile(){}
	
	/**
	 * Reads columns 1 to 5 by position, with the item id last, so the query's projection must
	 * match this order; column 0 is not read.
	 */
	public ItemFile(Cursor c) {
		id = c.getString(1);
		name = c.getString(2);
		url = c.getString(3);
		displayOrder = c.getInt(4);
		itemId = c.getString(5);
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * Stores the argument as the item id.
	 */
	public void setItemId(String sessionId) {
		this.itemId = sessionId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Leaves out the file's own id and the base fields.
	 */
	public String toString(){
		return "ItemFiles [itemId=" + itemId + ", name=" + name + ", url=" + url + ", displayOrder=" + displayOrder + "]";
	}

	 /**
	  * The id is written under item_file_id, and the other keys must match the item-file table's
	  * columns.
	  */
	 public ContentValues makeContentValues() {
		    ContentValues cv = new ContentValues();
		    cv.put("item_file_id", getId());
		    cv.put("item_file_name", name);
		    cv.put("item_file_url", url);
		    cv.put("item_file_item_id", itemId);
		    cv.put("item_file_display_order", displayOrder);
		    return cv;
	 }

	 /**
	  * Produces exactly one operation and ignores args: a delete addressed by this file's id when
	  * disabled, or otherwise an insert of makeContentValues.
	  */
	 @Override
	 public ArrayList<ContentProviderOperation> getContentProviderOperation(Object ...args) {
		 ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		 if(this.isDisabled()){
			 batch.add(ContentProviderOperation.newDelete(ItemFileTable.buildByItemFileId(this.id)).build());
		 } else{
			 batch.add(ContentProviderOperation.newInsert(ItemFileTable.CONTENT_URI).withValues(makeContentValues()).build());
		 }
		 return batch;
	 }
}
