/*
 * Gson exclusion rule that drops only the allowMessaging field declared on User, leaving every
 * other field and class in the serialized or parsed JSON.
 */
package me.welretor.api.model.v2;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class UserPrivateMessagingExclusionStrategy implements ExclusionStrategy{
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return (f.getDeclaringClass() == User.class && "allowMessaging".equals(f.getName()));
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
