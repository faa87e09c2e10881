/*
 * Models a comment on a check-in, with its author id and User, text, creation time, display order
 * and metadata tags. Its sync state lives only in memory: both sync methods are overridden to skip
 * ApiSyncStateManager, so the no-argument wrappers can pass a null context and action. Two static
 * helpers turn a list of comments into JSON and back with a caller-supplied Gson.
 */
package me.welretor.api.model.v2;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

import me.welretor.api.model.ObjectUtils;
import me.welretor.api.model.activityfeed.MetadataTag;
import me.welretor.events.ApiSyncStatus;

public class CheckinComment extends BaseModel{
	private static final long serialVersionUID = 1L;
	private String userId;
	private String checkInId;
	private String comments;
	private Date created;
	private User user;
	private int displayOrder;
	private List<MetadataTag> metadataTags;

	public CheckinComment(){
		// Tags start as null, not as an empty list, so readers must check for null.
		metadataTags = null;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public void setCheckInId(String checkInId){
		this.checkInId = checkInId;
	}

	public String getCheckInId(){
		return checkInId;
	}

	public void setComments(String comments){
		this.comments = comments;
	}

	public String getComments(){
		return comments;
	}

	public void setCreated(Date dateCreated){
		this.created = dateCreated;
	}

	public Date getCreated(){
		return created;
	}

	public void setUser(User user){
		this.user = user;
	}

	public User getUser(){
		return user;
	}

	public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }

	public int getDisplayOrder() { return displayOrder; }

	public List<MetadataTag> getMetadataTags() {
		return metadataTags;
	}

	public void setMetadataTags(List<MetadataTag> metadataTags) {
		this.metadataTags = metadataTags;
	}

	/**
	 * Passing nulls is harmless here because the overriding updateSyncState only sets the field.
	 */
	public void setSyncState(ApiSyncStatus syncStatus){
		updateSyncState(null, syncStatus, null);
	}

	public ApiSyncStatus getSyncState(){
		return getSyncState(null, null);
	}

	/**
	 * Keeps the state in memory only; context and type are ignored and nothing is persisted.
	 */
	@Override
	public void updateSyncState(Context context, ApiSyncStatus syncState, UserAction type) {
		this.syncState = syncState;
	}

	/**
	 * Returns the cached field without consulting ApiSyncStateManager; context and type are
	 * ignored.
	 */
	@Override
	public ApiSyncStatus getSyncState(Context context, UserAction type) {
		return syncState;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the base hash, so _class and updated also affect the result.
		int result = super.hashCode();
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		result = prime * result + ((checkInId == null) ? 0 : checkInId.hashCode());
		result = prime * result + ((comments == null) ? 0 : comments.hashCode());
		result = prime * result + ((created == null) ? 0 : created.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		result = prime * result + displayOrder;
		// Tags are hashed as a whole list; a null list contributes 0.
		result = prime * result + ((metadataTags == null) ? 0 : metadataTags.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj){return true;}
		// Rejects null as well, since instanceof is false for null.
		if(!(obj instanceof CheckinComment)) return false;
		if(!super.equals(obj)) return false;
		CheckinComment rhs = (CheckinComment) obj;
		return (ObjectUtils.isEqual(userId, rhs.userId) && ObjectUtils.isEqual(displayOrder,  rhs.displayOrder)
		&& ObjectUtils.isEqual(checkInId, rhs.checkInId) && ObjectUtils.isEqual(comments,  rhs.comments) && ObjectUtils.isEqual(created, rhs.created)
		&& ObjectUtils.isEqual(user, rhs.user));
	}

	/**
	 * Leaves out the metadata tags and the base fields id, _class and updated.
	 */
	public String toString(){
		StringBuilder b = new StringBuilder();
		b.append("CheckinComment");
		b.append(" [");
		b.append(" displayOrder='").append(displayOrder).append("'");
		b.append(" userId='").append(userId).append("'");
		b.append(" checkinId='").append(checkInId).append("'");
		b.append(" comments='").append(comments).append("'");
		b.append(" created='").append(created).append("'");
		b.append(" user='").append(user).append("'");
		b.append(" ]");

		return b.toString();
	}

	public static String createCommentListJson(List<CheckinComment> mvList, Gson fact){
		return fact.toJson(mvList);
	}

	/**
	 * The anonymous TypeToken subclass captures the full generic type, so Gson builds
	 * CheckinComment elements instead of generic maps.
	 */
	public static List<CheckinComment> createCommentList(String mvJsonString, Gson fact){
		java.lang.reflect.Type listType = new TypeToken<List<CheckinComment>>() {}.getType();
		return fact.fromJson(mvJsonString, listType);
	}
}
