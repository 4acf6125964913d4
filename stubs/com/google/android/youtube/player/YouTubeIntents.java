// Stand-in for the YouTube Android Player API's YouTubeIntents class (the YouTube Android Player API is not served by any registry).
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YouTubeIntents {
    /** Opens the channel page in the YouTube app. */
    public static Intent createChannelIntent(Context context, String channelId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId));
        intent.setPackage("com.google.android.youtube");
        return intent;
    }
}
