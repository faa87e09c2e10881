/*
 * Represents a file belonging to a list, with a name, URL and display order. A row read from a
 * Cursor becomes a File, and makeContentValues maps it back to the file table's columns.
 * getContentProviderOperation turns it into exactly one provider operation: a delete by file id
 * when disabled, or otherwise an insert of its values.
 */
package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import me.welretor.db.tables.FileTable;

public class File extends BaseModel{

	private static final long serialVersionUID = 3859690733186869833L;
	private String name;
	private String url;
	private int displayOrder;
	private String listId;
	
	/**
	 * Reads columns 1 to 5 by position, so the query's projection must keep that order; column 0,
	 * _class and updated are not read.
	 */
	public File(Cursor c) {
		id = c.getString(1);
		name = c.getString(2);
		url = c.getString(3);
		displayOrder = c.getInt(4);
		listId = c.getString(5);
	}

	public String getListId() {
		return listId;
	}

	public void setListId(String listId) {
		this.listId = listId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String toString(){
		return "File [listId=" + listId + ", name=" + name + ", url=" + url + ", displayOrder=" + displayOrder + ", id=" + id + ", _class=" + _class + ", updated=" + updated + "]";
	}

	 /**
	  * The keys must match the file table's column names; the id comes from the base model.
	  */
	 public ContentValues makeContentValues() {
		    ContentValues cv = new ContentValues();
		    cv.put("file_id", getId());
		    cv.put("file_name", name);
		    cv.put("file_url", url);
		    cv.put("file_list_id", listId);
		    cv.put("file_display_order", displayOrder);
		    return cv;
	 }

	/**
	 * Returns exactly one operation, and args is ignored. A disabled file is deleted by its id,
	 * and any other file is inserted with all its values.
	 */
	@Override
	public ArrayList<ContentProviderOperation> getContentProviderOperation(Object ...args) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		if(this.isDisabled()){
			batch.add(ContentProviderOperation.newDelete(FileTable.buildByFileId(this.id)).build());
		} else{
		   	 batch.add(ContentProviderOperation.newInsert(FileTable.CONTENT_URI).withValues(makeContentValues()).build());
		}
		return batch;

	}


}
