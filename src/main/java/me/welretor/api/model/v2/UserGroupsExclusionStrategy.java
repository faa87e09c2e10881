package me.welretor.api.model.v2;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Serializes a User as its user groups only: every other field is skipped.
 */
public class UserGroupsExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Keeps exactly one field, User.userGroups. Every field declared by any other class,
        // nested objects included, is skipped.
        return !(f.getDeclaringClass() == User.class && "userGroups".equals(f.getName()));
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No class is skipped outright; all filtering happens per field.
        return false;
    }
}
