/*
 * Declares the network calls for the activity feed: loading feed groups, creating and deleting
 * check-ins, likes and comments, flagging a check-in, and uploading an image. Every method returns
 * void and hands its result or failure to the NetworkRequestCallBack it is given. Calls that act
 * on existing content take the target's id first and the callback last.
 */
package me.welretor.api.model.v2.services;

import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.IBaseService;
import me.welretor.api.model.activityfeed.ActivityFeedGroup;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.CheckinComment;
import me.welretor.api.model.v2.Image;
import me.welretor.api.model.v2.LikeCheckIn;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestCallBack;

public interface ActivityFeedV2Service extends IBaseService {
	
	/**
	 * The Date bounds which groups are fetched; the same pattern is repeated below for a user, an
	 * item and a hashtag.
	 */
	void getActivityGroups(Date date,			NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback);
	
	void getActivity(String id,					NetworkRequestCallBack<ActivityFeedGroup> aCallback);
	
	void getActivitiesForUser(String userId, Date date, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback);
	
	void getActivitiesForItem(String itemId, Date date, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback);
	
	void getActivitiesForHashtag(String tag, Date date, NetworkRequestCallBack<List<ActivityFeedGroup>> aCallback);
	
	void createCheckin(CheckinPost post, 		NetworkRequestCallBack<ActivityFeedItem> aCallback);
	
	void deleteCheckin(String id, 				NetworkRequestCallBack<ActivityFeedItem> aCallback);
	
	void flagCheckin(String checkinId, 			NetworkRequestCallBack<Boolean> aCallback);
	
	void createLike(String id, 					NetworkRequestCallBack<LikeCheckIn> aCallback);
	
	/**
	 * Void callbacks report only success or failure, with no result body.
	 */
	void deleteLike(String id,					NetworkRequestCallBack<Void> aCallback);
	
	void createComment(String id, CheckinComment comment, NetworkRequestCallBack<CheckinComment> aCallback);
	
	void deleteComment(String id, String commentId, NetworkRequestCallBack<Void> aCallback);

	/**
	 * The image goes as a raw byte array, and the callback receives the Image the server returns.
	 */
	void uploadImage(String id, byte[] image, 	NetworkRequestCallBack<Image> aCallback);

}
