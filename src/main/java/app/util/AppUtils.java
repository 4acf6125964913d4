package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.SelmeNia.app.R;

import core.app.common.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import org.json.JSONObject;

public final class AppUtils {

    /** Videos per page of a YouTube channel or playlist listing. */
    public static final int YOUTUBE_MAX_RESULTS = 20;

    /** The keys of the share bundle (createShareBundle, shareApp, AppInviteDialog). */
    public static final String SHARE_DEEP_LINKING_URL = "deep_linking_url";
    public static final String SHARE_SUBJECT = "subject";
    public static final String SHARE_MESSAGE = "message";
    public static final String SHARE_URL = "url";
    public static final String SHARE_IMAGE_URL = "image_url";

    private AppUtils() {
    }

    /** Opens the url with a VIEW intent; an empty url opens nothing. */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sets the theme stored as "theme_app" ("0" light, "1" dark); noActionBar for activities
     * that set their own toolbar. Call before super.onCreate.
     */
    public static void applyTheme(Activity activity, boolean noActionBar) {
        boolean dark = "1".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("theme_app", "0"));
        if (dark) {
            activity.setTheme(noActionBar ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_Dark);
        } else {
            activity.setTheme(noActionBar ? R.style.AppTheme_NoActionBar : R.style.AppTheme);
        }
    }

    /** Back in the app, the new-article notifications have done their work: they are removed. */
    public static void handleResume(Activity activity) {
        NotificationBuilder notifications = new NotificationBuilder(activity);
        // one new article (FeedPeriodicSyncWorker posts it as 1001), and several
        notifications.cancel(1001);
        notifications.cancel(NotificationBuilder.NEW_POSTS_ID);
    }

    /**
     * Tints the item's icon with the text colour of the action bar's theme (the activity's
     * theme without an action bar). An item without an icon is left as it is.
     */
    public static void tintMenuItem(Activity activity, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon == null) {
            return;
        }
        Context themed = activity;
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                themed = actionBar.getThemedContext();
            }
        }
        TypedArray attributes = themed.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = attributes.getColor(0, Color.WHITE);
        attributes.recycle();
        Drawable wrapped = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(wrapped, color);
        item.setIcon(wrapped);
    }

    /** The values of a share, under the SHARE_ keys. */
    public static Bundle createShareBundle(String deepLinkingUrl, String subject, String message, String url, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(SHARE_DEEP_LINKING_URL, deepLinkingUrl);
        bundle.putString(SHARE_SUBJECT, subject);
        bundle.putString(SHARE_MESSAGE, message);
        bundle.putString(SHARE_URL, url);
        bundle.putString(SHARE_IMAGE_URL, imageUrl);
        return bundle;
    }

    /**
     * Offers the share bundle's subject and text (message, then url) to the apps that send
     * plain text. Without a url, the app's Play Store page is shared.
     */
    public static void shareApp(Activity activity, Bundle bundle) {
        String subject = bundle == null ? "" : bundle.getString(SHARE_SUBJECT, "");
        String message = bundle == null ? "" : bundle.getString(SHARE_MESSAGE, "");
        String url = bundle == null ? "" : bundle.getString(SHARE_URL, "");
        if (TextUtils.isEmpty(url)) {
            url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        String text = TextUtils.isEmpty(message) ? url : message + "\n" + url;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** The whole stream as UTF-8 text. The stream is read to its end but not closed. */
    public static String streamToString(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The source's search path with the url-encoded query appended. */
    public static String buildSearchUrl(String query, String searchPath) {
        return searchPath + Uri.encode(query);
    }

    /** The source's JSON search path with the url-encoded query appended. */
    public static String buildJsonSearchUrl(String query, String jsonSearchPath) {
        return jsonSearchPath + Uri.encode(query);
    }

    public static boolean isApiAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isApiAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** YouTube Data API v3: the snippets of the channels with these comma-separated ids. */
    public static String buildChannelsUrl(String ids) {
        return AppSettings.getYoutubeApiUrl() + "channels?part=snippet&id=" + ids + apiKey();
    }

    /** The snippets of the playlists with these comma-separated ids. */
    public static String buildPlaylistsUrl(String ids) {
        return AppSettings.getYoutubeApiUrl() + "playlists?part=snippet&id=" + ids + apiKey();
    }

    /** One page of a channel's video ids, newest first; the page of pageToken when withToken. */
    public static String buildChannelVideosUrl(String channelId, String pageToken, boolean withToken) {
        return AppSettings.getYoutubeApiUrl() + "search?part=id&channelId=" + channelId + "&type=video&order=date"
                + "&maxResults=" + YOUTUBE_MAX_RESULTS + apiKey() + (withToken ? "&pageToken=" + pageToken : "");
    }

    /** One page of a playlist's video ids; the page of pageToken when withToken. */
    public static String buildPlaylistVideosUrl(String playlistId, String pageToken, boolean withToken) {
        return AppSettings.getYoutubeApiUrl() + "playlistItems?part=contentDetails&playlistId=" + playlistId
                + "&maxResults=" + YOUTUBE_MAX_RESULTS + apiKey() + (withToken ? "&pageToken=" + pageToken : "");
    }

    /** Snippet, duration and statistics of the videos with these comma-separated ids. */
    public static String buildVideosUrl(String ids) {
        return AppSettings.getYoutubeApiUrl() + "videos?part=snippet,contentDetails,statistics&id=" + ids + apiKey();
    }

    private static String apiKey() {
        return "&key=" + AppSettings.getYoutubeApiKey();
    }

    /** The best of the snippet's thumbnails (high, medium, default), else the video's hqdefault image. */
    public static String getThumbnailUrl(JSONObject snippet, String videoId) {
        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
        for (String size : new String[]{"high", "medium", "default"}) {
            JSONObject thumbnail = thumbnails != null ? thumbnails.optJSONObject(size) : null;
            if (thumbnail != null && !thumbnail.optString("url").isEmpty()) {
                return thumbnail.optString("url");
            }
        }
        return "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";
    }

    /** A count text in the formatter's grouping, e.g. "1234567" as 1,234,567. */
    public static String formatCount(DecimalFormat formatter, String count) {
        return formatter.format(Long.parseLong(count.trim()));
    }
}
