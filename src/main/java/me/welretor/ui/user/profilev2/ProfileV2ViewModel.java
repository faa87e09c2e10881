/*
 * Serializable result of the profile loader. status takes one of the RequestState values, and the
 * list fields stay null until the loader fills them.
 */
package me.welretor.ui.user.profilev2;

import android.support.annotation.IntDef;

import java.io.Serializable;
import java.util.List;

import me.welretor.api.model.Badge;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserGroup;

public class ProfileV2ViewModel implements Serializable {
    @RequestState
    public int status;
    ProfileV2ViewModel(@RequestState int requestState, String userId) {
        status = requestState;
        this.userId = userId;
    }

    ProfileV2ViewModel() {

    }
    public String userId;
    public User user;
    public List<User> following;
    public List<User> followers;
    public List<UserGroup> userGroupList;
    /**
     * Allowed values for status, checked by the RequestState annotation below.
     */
    public static final int LOADED = 1, ERROR = 2, NOT_FOUND = 3;

    @IntDef({LOADED, ERROR, NOT_FOUND})
    @interface RequestState{}
    public List<Badge> allBadges;
}
