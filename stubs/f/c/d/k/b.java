// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks class (obfuscated f.c.d.k.b; not served by any registry):
// resolves the deep link from the "link" query parameter of the intent's data uri, with no network, and answers
// through the real play-services Task.
package f.c.d.k;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

public class b {
    private static final b INSTANCE = new b();

    private b() {
    }

    /** getInstance: the one instance. */
    public static b c() {
        return INSTANCE;
    }

    /** getDynamicLink: a Task with the link data, or with null when the intent carries no link. */
    public Task<c_2> b(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = null;
        if (data != null && data.isHierarchical()) {
            link = data.getQueryParameter("link");
        }
        if (link == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new c_2(new DynamicLinkData(link)));
    }
}
