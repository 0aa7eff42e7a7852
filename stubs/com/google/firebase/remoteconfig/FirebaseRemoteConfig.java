// Stands in for com.google.firebase:firebase-config (FirebaseRemoteConfig): a local stand-in, not the Firebase library.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the defaults it is given and the values of the last activated fetch. A fetch reads a JSON
 * object (key -> string value) from the file named by the system property "remoteconfig.file" or,
 * failing that, the environment variable REMOTECONFIG_FILE. With neither set the fetch completes
 * successfully with no values. Listeners on the returned tasks run on the main thread, as with the
 * real library.
 */
public class FirebaseRemoteConfig {

    public static final String FILE_PROPERTY = "remoteconfig.file";
    public static final String FILE_ENV = "REMOTECONFIG_FILE";

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0D;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static FirebaseRemoteConfig instance;
    private static final ExecutorService FETCH_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remoteconfig-fetch");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (this) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
                Object value = entry.getValue();
                if (value != null) {
                    defaults.put(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Resolves to true when the fetched values replaced different active values, false when the
     * fetch brought nothing new (or no file is configured); fails when the named file cannot be
     * read as a JSON object.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(FETCH_EXECUTOR, () -> {
            Map<String, String> fetched = readConfiguredFile();
            if (fetched == null) {
                return false;
            }
            synchronized (this) {
                boolean changed = !fetched.equals(active);
                active.clear();
                active.putAll(fetched);
                return changed;
            }
        });
    }

    public String getString(String key) {
        String value = rawValue(key, false);
        if (value != null) return value;
        value = rawValue(key, true);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public boolean getBoolean(String key) {
        Boolean value = asBoolean(rawValue(key, false));
        if (value != null) return value;
        value = asBoolean(rawValue(key, true));
        return value != null ? value : DEFAULT_VALUE_FOR_BOOLEAN;
    }

    public long getLong(String key) {
        Long value = asLong(rawValue(key, false));
        if (value != null) return value;
        value = asLong(rawValue(key, true));
        return value != null ? value : DEFAULT_VALUE_FOR_LONG;
    }

    public double getDouble(String key) {
        Double value = asDouble(rawValue(key, false));
        if (value != null) return value;
        value = asDouble(rawValue(key, true));
        return value != null ? value : DEFAULT_VALUE_FOR_DOUBLE;
    }

    private synchronized String rawValue(String key, boolean fromDefaults) {
        return fromDefaults ? defaults.get(key) : active.get(key);
    }

    private static Map<String, String> readConfiguredFile() throws FirebaseException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            path = System.getenv(FILE_ENV);
        }
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement element = entry.getValue();
                if (element == null || element.isJsonNull()) continue;
                // Strings are taken as they are; an object or array value is kept as its JSON text.
                values.put(entry.getKey(), element.isJsonPrimitive() ? element.getAsString() : element.toString());
            }
            return values;
        } catch (Exception e) {
            throw new FirebaseException("Remote config file could not be read: " + path, e);
        }
    }

    private static Boolean asBoolean(String value) {
        if (value == null) return null;
        String v = value.trim().toLowerCase();
        switch (v) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            case "0": case "false": case "f": case "no": case "n": case "off": case "":
                return false;
            default:
                return null;
        }
    }

    private static Long asLong(String value) {
        if (value == null) return null;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double asDouble(String value) {
        if (value == null) return null;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
