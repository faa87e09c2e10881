/*
 * Carries one User, set at construction and returned unchanged by getUser.
 */
package me.welretor.events;

import me.welretor.api.model.v2.User;

public class SocialNetworkStateUpdatedEvent {
	
	private User mUser;
	
	public SocialNetworkStateUpdatedEvent(User user){
		mUser=user;
	}
	
	public User getUser(){
		return mUser;
	}

}
