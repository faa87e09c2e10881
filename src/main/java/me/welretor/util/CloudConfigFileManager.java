package me.welretor.util;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import me.welretor.EventConfigManager;
import me.welretor.api.model.Admin;
import me.welretor.cloudconfig.CloudConfigSetting;

/**
 * The cloud configuration file: a JSON object of settings, keyed by CloudConfigSetting's config
 * keys (e.g. {"EnableMyAgenda": true, "SocialNetworks": "FacebookPlugin,TwitterPlugin"}), that the
 * config download stores in the app's files.
 */
public class CloudConfigFileManager {

    private static final String TAG = LogUtils.getTag(CloudConfigFileManager.class);
    /**
     * Kept in the app's private files directory.
     */
    private static final String CONFIG_FILE_NAME = "cloud_config.json";

    private CloudConfigFileManager() {
    }

    /**
     * Stores the downloaded configuration; it must be a JSON object.
     */
    public static void saveConfig(Context context, String configJson) throws IOException {
        // Parsing first makes text that is not a JSON object throw an unchecked exception before
        // the file is opened, so the stored file is left untouched.
        new JsonParser().parse(configJson).getAsJsonObject();
        // FileOutputStream replaces the previous file's content. The text is stored exactly as
        // given.
        Writer writer = new OutputStreamWriter(new FileOutputStream(getConfigFile(context)), "UTF-8");
        try {
            writer.write(configJson);
        } finally {
            writer.close();
        }
    }

    /**
     * Any stored file counts, even one that no longer parses.
     */
    public static boolean hasConfig(Context context) {
        return getConfigFile(context).exists();
    }

    /**
     * The setting's value as text, "" when the configuration does not have it.
     */
    public static String getSetting(Context context, CloudConfigSetting setting) {
        // Each call reads the file again. A missing or unreadable file reads as empty, so the
        // setting counts as absent.
        JsonElement value = readConfig(context).get(setting.getConfigKey());
        if (value == null || value.isJsonNull()) {
            return "";
        }
        // Arrays and objects come back as their JSON text rather than a primitive value.
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
        return isSettingEnabled(context, setting, false);
    }

    /**
     * True for true, "true" or 1; defaultValue when the configuration does not have the setting.
     */
    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
        JsonElement value = readConfig(context).get(setting.getConfigKey());
        // Arrays and objects count as absent and give defaultValue.
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return defaultValue;
        }
        // " TRUE " and 1 give true. "yes", 2 and 1.0 ("1.0") give false.
        String text = value.getAsString().trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /**
     * The selected event's configuration (see EventConfigManager).
     */
    public static Admin getEventConfig(Context context) {
        return EventConfigManager.getInstance(context).getEventConfig();
    }

    private static File getConfigFile(Context context) {
        return new File(context.getFilesDir(), CONFIG_FILE_NAME);
    }

    /**
     * Never returns null. A missing, unreadable or malformed file is logged and gives an empty
     * object.
     */
    private static JsonObject readConfig(Context context) {
        File file = getConfigFile(context);
        if (!file.exists()) {
            return new JsonObject();
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                return new JsonParser().parse(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            DDLog.e(TAG, e.getMessage(), e);
        } catch (JsonParseException e) {
            DDLog.e(TAG, e.getMessage(), e);
        } catch (IllegalStateException e) {
            // Thrown by getAsJsonObject when the file holds valid JSON that is not an object.
            DDLog.e(TAG, e.getMessage(), e);
        }
        return new JsonObject();
    }
}
