package me.welretor.api.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import me.welretor.api.model.v2.BaseModel;
import me.welretor.api.model.v2.Lead;

/**
 * Keeps a lead's local bookkeeping out of the JSON sent to the server: the temp id, the sync
 * flags, the retry schedule, and BaseModel's sync state.
 */
public class LeadExclusionStratergy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // The declaring class must be exactly Lead, so a field of the same name in a subclass or
        // another class is still sent.
        if (f.getDeclaringClass() == Lead.class) {
            String name = f.getName();
            return "tempId".equals(name) || "synced".equals(name) || "syncing".equals(name)
                    || "tryNextStamp".equals(name) || "numberOFRetries".equals(name);
        }
        // Only syncState is dropped from BaseModel's fields; the id and the rest are still sent.
        return f.getDeclaringClass() == BaseModel.class && "syncState".equals(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // No whole class is skipped, only the named fields.
        return false;
    }
}
