// Stand-in for Firebase Remote Config's FirebaseRemoteConfig class (obfuscated f.c.d.u.g_2; not served by any registry):
// answers from a java.util.Properties file that stands in for the console's data. The file is named by the system
// property "remote.config" (default "remote_config.properties" in the working directory) and is read again at each call.
// An absent file or key gives false, 0 or "".
package f.c.d.u;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class g_2 {
    private static final g_2 INSTANCE = new g_2();

    private g_2() {
    }

    /** getInstance: the one instance. */
    public static g_2 c() {
        return INSTANCE;
    }

    /** getBoolean: true only for "true" (any case). */
    public boolean b(String key) {
        return "true".equalsIgnoreCase(e(key).trim());
    }

    /** getLong: 0 when the value does not parse. */
    public long d(String key) {
        try {
            return Long.parseLong(e(key).trim());
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    /** getString: "" when the file or key is absent. */
    public String e(String key) {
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
