package app.util;

import android.net.Uri;
import android.os.Build;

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

    private AppUtils() {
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
