// Stand-in for the YouTube Android Player API's YouTubeIntents class (obfuscated f.c.b.e.a; the YouTube Android Player API is not served by any registry).
package f.c.b.e;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class a {
    /** createChannelIntent: opens the channel page in the YouTube app. */
    public static Intent y(Context context, String channelId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId));
        intent.setPackage("com.google.android.youtube");
        return intent;
    }
}
