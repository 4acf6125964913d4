/*
 * Holds one video of a YouTube feed as a Room row, with feedId pointing to a FeedItem id. The
 * constructor without rowId leaves it 0, which Room's autoGenerate treats as unset and fills on
 * insert. The constructor with rowId keeps a stored row's key.
 */
package core.app.common.data.entity;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A video of a YouTube feed (FeedItem id in feedId). */
@Entity(tableName = "video_entries", indices = {@Index(value = {"feedId", "videoId"})})
public class VideoEntry {
    @PrimaryKey(autoGenerate = true)
    public int rowId;
    // The (feedId, videoId) index is not unique, so this entity allows two rows for one video of a
    // feed.
    public int feedId;
    public String videoId;
    public String title;
    public String channelTitle;
    // Both fields are set from constructor arguments; neither is derived from the other here.
    public String publishedAt;
    public long publishedMillis;
    public String duration;
    public String viewCount;
    public String thumbnailUrl;

    public VideoEntry() {
    }

    @Ignore
    public VideoEntry(int feedId, String videoId, String title, String channelTitle, String publishedAt,
                      long publishedMillis, String duration, String viewCount, String thumbnailUrl) {
        this.feedId = feedId;
        this.videoId = videoId;
        this.title = title;
        this.channelTitle = channelTitle;
        this.publishedAt = publishedAt;
        this.publishedMillis = publishedMillis;
        this.duration = duration;
        this.viewCount = viewCount;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Ignore
    public VideoEntry(int rowId, int feedId, String videoId, String title, String channelTitle, String publishedAt,
                      long publishedMillis, String duration, String viewCount, String thumbnailUrl) {
        this(feedId, videoId, title, channelTitle, publishedAt, publishedMillis, duration, viewCount, thumbnailUrl);
        this.rowId = rowId;
    }
}
