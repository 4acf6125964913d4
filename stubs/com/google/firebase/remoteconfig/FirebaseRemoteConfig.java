// Stand-in for Firebase Remote Config's FirebaseRemoteConfig class (not served by any registry):
// answers from a java.util.Properties file that stands in for the console's data. The file is named by the system
// property "remote.config" (default "remote_config.properties" in the working directory) and is read again at each call.
// An absent file or key gives false, 0 or "".
package com.google.firebase.remoteconfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    /** The one instance. */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** True only for "true" (any case). */
    public boolean getBoolean(String key) {
        return "true".equalsIgnoreCase(getString(key).trim());
    }

    /** 0 when the value does not parse. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    /** "" when the file or key is absent. */
    public String getString(String key) {
        Properties values = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(System.getProperty("remote.config", "remote_config.properties"));
            values.load(in);
        } catch (IOException ex) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return values.getProperty(key, "");
    }
}
