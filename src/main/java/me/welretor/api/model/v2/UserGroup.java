package me.welretor.api.model.v2;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import me.welretor.db.tables.GroupTable;

/**
 * Group model that maps to the group table and tracks a UI-only checked flag, which is never
 * written to content values.
 */
public class UserGroup extends BaseModel {
	

	private static final long serialVersionUID = 1L;

	/** The name. */
	private String name;

	private boolean checked;
	public UserGroup() {

	}
	
	/**
	 * Create a user group from the data provided from a cursor
	 * @param cursor
	 */
	public UserGroup(Cursor cursor) {
		// Reads by fixed position: column 1 is the id and column 2 the name, so the projection
		// must keep that order.
		name = cursor.getString(2);
		setId(cursor.getString(1));
	}
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Is Checked
	 */
	public boolean isChecked(){
		return checked;
	}
	
	/**
	 * Set isChecked
	 * @param checked
	 */
	public void setChecked(boolean checked){
		this.checked = checked;
	}

	/**
	 * Get group content values for the group table
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("group_id", getId());
		cv.put("group_name", name);
		return cv;
	}
	
	/**
	 * Get content values for the group user table
	 * @param userId
	 * @param groupId
	 */
	public static ContentValues getContentValues(String userId, String groupId){
		ContentValues cv = new ContentValues();
		cv.put("group_id", groupId);
		cv.put("group_user_id", userId);
		return cv;
	}

	/**
	 * A disabled group produces a delete for its URI; any other produces an insert with the
	 * group-table values. The batch always holds exactly one operation.
	 */
	@Override
	public ArrayList<ContentProviderOperation> getContentProviderOperation(Object ...params) {
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		if(isDisabled()) {
			batch.add(ContentProviderOperation.newDelete(GroupTable.buildGroupByIdURI(getId())).build());
		} else {
			batch.add(ContentProviderOperation.newInsert(GroupTable.buildGroupByIdURI(getId())).withValues(getContentValues()).build());
		}
			
		return batch;
	}
}
